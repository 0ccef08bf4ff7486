/*
 * Gives outside code one entry point to the plugin's teams: lookups forward to Team and Member
 * static searches or the plugin's team list, limits and prices come from TeamPlugin constants, and
 * createNewTeam validates its input before building and registering a team.
 */
package com.gmail.louis1234567890987654321.teams;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TeamManager {

    public Team[] listTeams() {
        return TeamPlugin.getInstance().listTeams();
    }

    public Team getTeamByName(String name) {
        if (name == null) {
            return null;
        }

        for (Team t : listTeams()) {
            if (name.equalsIgnoreCase(t.getName())) {
                return t;
            }
        }
        return null;
    }

    /**
     * The int is widened to long and matched against each registered team's ID.
     */
    public Team getTeamByID(int id) {
        return Team.getByID(id);
    }

    public Member[] listMembers(Team t) {
        if (t == null) {
            throw new NullPointerException("t==null");
        }

        // A new array, so callers cannot change the team's own list through it, though the Member
        // objects are shared.
        ArrayList<Member> m = t.listMembers();
        return m.toArray(new Member[m.size()]);
    }

    public Member getMemberByName(String name) {
        if (name == null) {
            return null;
        }
        return Member.getByName(name);
    }

    public Member getMemberByUID(UUID id) {
        if (id == null) {
            return null;
        }
        return Member.getByUID(id);
    }

    public Team createNewTeam(String teamName, Player moderator) {
        if (teamName == null) {
            throw new NullPointerException("teamName==null");
        }
        if (moderator == null) {
            throw new NullPointerException("moderator==null");
        }

        // Checks run in this order, each throwing: moderator already in a team, name taken
        // (case-insensitive), non-alphanumeric, over 10 characters ("abcdefghijk" fails).
        if (getMemberByUID(moderator.getUniqueId()) != null) {
            throw new IllegalArgumentException("The moderator already has a team!");
        }

        if (getTeamByName(teamName) != null) {
            throw new IllegalArgumentException("The name is already taken!");
        }
        if (!StringUtils.isAlphaNumberic(teamName)) {
            throw new IllegalArgumentException("Tag must be alphanumberic");
        }
        if (teamName.length() > 10) {
            throw new IllegalArgumentException("Tag must only contain 1-10 chars");
        }

        ArrayList<Member> member = new ArrayList<>();
        // The moderator is stored by lowercased name, which resolves to the player's UUID.
        member.add(new Member(null, true, moderator.getName().toLowerCase()));
        // The Team constructor sets the moderator's team; the current GLOBAL_ID becomes this
        // team's ID and is then bumped for the next team.
        Team t = new Team(teamName, member, TeamPlugin.GLOBAL_ID);
        TeamPlugin.GLOBAL_ID += 1;
        t.memberLastLoginTime = System.currentTimeMillis();
        t.vault = Bukkit.createInventory(null, 54, "YOUR TEAM'S VAULT");
        t.addPlayersOnline();//The moderator creating the team is online
        // Only after this add does Team.getByID find the new team.
        TeamPlugin.getInstance().teams.add(t);
        return t;
    }

    public int getMaxTeamsSize() {
        return TeamPlugin.MAX_TEAMS_SIZE;
    }

    public int getMaxMembersSize() {
        return TeamPlugin.MAX_MEMBERS_SIZE;
    }

    public int getJoiningPrice() {
        return TeamPlugin.JOIN_TEAM_PRICE;
    }

    public int getCreateTeamPrice() {
        return TeamPlugin.CREATE_TEAM_PRICE;
    }
}
