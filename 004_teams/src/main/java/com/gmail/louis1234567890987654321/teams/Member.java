/*
 * Represents one player's place in a team, identified by player name, and keeps every constructed
 * member in a static registry that the name lookups scan. A member is saved as a "name mod" or
 * "name notMod" line and rebuilt from it by load. dispose must be called when a member leaves, so
 * that the lookups stop finding them.
 */
package com.gmail.louis1234567890987654321.teams;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Member {
	private Team t;
	private boolean mod;
	private final String name;
	protected boolean teamChatMode = false;
	/**
	 * The registry spans all teams: the constructor adds to it and dispose removes from it, so
	 * getByName finds a member only until it is disposed.
	 */
	private static ArrayList<Member> total = new ArrayList<>();
	protected Member(Team t, boolean mod,String name) {
		this.t = t;
		this.mod = mod;
		this.name = name;
		total.add(this);
	}
	
	public Team getTeam() {
		return t;
	}
	
	public boolean isMod() {
		return mod;
	}
	
	public String name() {
		return name;
	}
	
	protected void setTeam(Team t) {
		this.t = t;
	}
	
	protected void dispose() {
		for (int i = 0; i < total.size(); ++i) {
			if (total.get(i).equals(this)) {
				total.remove(i);
			}
		}
	}

	public void deleteFromTeam() {
		getTeam().removeMember(this);
		dispose();
	}

	public Player getPlayer() {
		return Bukkit.getPlayer(name);
	}
	
	public boolean isOnline() {
		return getPlayer() != null;
	}

	public boolean isTeamChatMode() {
		return teamChatMode;
	}
	
	public void setChatMode(boolean teamChatMode) {
		this.teamChatMode = teamChatMode;
	}

	protected String save() {
		String mod = "notMod";
		if (isMod()) {
			mod = "mod";
		}
		return name + " " + mod;
	}

	protected static Member getByName(String name) {
		for (Member m : total) {
			if (m.name.equalsIgnoreCase(name)) return m;
		}
		return null;
	}

	/**
	 * Prefix match ignoring case, in registration order: with members "Abc" then "abd", the prefix
	 * "ab" returns "Abc".
	 */
	protected static Member getBySName(String name) {
		for (Member m : total) {
			if (m.name.toLowerCase().startsWith(name.toLowerCase())) return m;
		}
		return null;
	}

	protected static Member load(Team t, String line) {
		String[] s = line.split(" ");
		String name = s[0];
		// Any second token other than "mod" (in any case), including "notMod", gives a
		// non-moderator.
		boolean mod = s[1].equalsIgnoreCase("mod");
		Member m = new Member(t,mod,name);
		return m;
	}

	protected void setMod(boolean b) {
		mod = b;
	}
}
