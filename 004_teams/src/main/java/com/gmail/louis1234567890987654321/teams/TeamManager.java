/*
 * Looks up teams and members and creates new teams, all through the team list held by the plugin
 * instance. Lookups return null for a null or unknown name, while listing members of a null team
 * throws. Creating a team checks the moderator and the name before building anything. It then
 * builds a one-member team with a fresh 54-slot vault and adds it to the plugin's list only as the
 * last step.
 */
package com.gmail.louis1234567890987654321.teams;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Utility for managing the teams.
 * These modify all teams, including offline teams... carefully!!!
 */
public class TeamManager
{
	/**Returns all teams, online and offline.*/
	public Team[] listTeams()
	{
		// Each call asks the plugin instance again, so callers see teams added since their last
		// call.
		return TeamPlugin.getInstance().listTeams();
	}
	
	/**
	 * Linear scan that matches names case-insensitively and returns the first hit, or null for a
	 * null or unmatched name.
	 */
	public Team getTeamByName(String name)
	{
		if(name == null) return null;
		for(Team t : listTeams())
		{
			if(name.equalsIgnoreCase(t.getName()))
			{
				return t;
			}
		}
		return null;
	}

	public Member[] listMembers(Team t)
	{
		// A null team is a caller error here, unlike the lookups, which answer null.
		if(t == null) throw new NullPointerException("t==null");
		ArrayList<Member> m = t.listMembers();
		return m.toArray(new Member[m.size()]);
	}
	
	public Member getMemberByName(String name)
	{
		if(name == null) return null;
		// The null check runs first, so Member.getByName is never called with null.
		return Member.getByName(name);
	}

	/**Create a new team with a moderator Player being a member.*/
	public Team createNewTeam(String teamName, Player moderator)
	{
		if(teamName == null) throw new NullPointerException("teamName==null");
		if(moderator == null) throw new NullPointerException("moderator==null");
		// Checks run in a fixed order, so only the first failure is reported: moderator already a
		// member, then name taken, then non-alphanumeric, then over 10 characters (for example
		// "abcdefghijk" with 11 fails only the length check).
		if(getMemberByName(moderator.getName()) != null) throw new IllegalArgumentException("The moderator already has a team!");
		if(getTeamByName(teamName) != null) throw new IllegalArgumentException("The name is already taken!");
		if(!StringUtils.isAlphaNumberic(teamName)) throw new IllegalArgumentException("Tag must be alphanumberic");
		if(teamName.length()>10) throw new IllegalArgumentException("Tag must only contain 1-10 chars");
		ArrayList<Member> member = new ArrayList<Member>();
		// The moderator is stored by lower-cased name with the second argument true; getTeamByName
		// compares case-insensitively, so team names keep their given case.
		member.add(new Member(null, true, moderator.getName().toLowerCase()));
		Team t= new Team(teamName, member);
		t.memberLastLoginTime = System.currentTimeMillis();
		// 9*6 gives 54 slots with the same title that Vault.loadFromFile uses, so new and reloaded
		// vaults match.
		Inventory i = Bukkit.createInventory(null, 9*6, "YOUR TEAM'S VAULT");
		t.i=i;
		t.addPlayersOnline();
		// The team joins the plugin's list only after every check and setup step has passed.
		TeamPlugin.getInstance().teams.add(t);
		return t;
	}
}
