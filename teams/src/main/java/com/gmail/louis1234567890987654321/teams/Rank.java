/*
 * Defines team ranks, each with a bracketed label and a fixed list of permission nodes; each
 * rank's list contains every node of the rank declared before it, plus more.
 */
package com.gmail.louis1234567890987654321.teams;

public enum Rank {
	
	NEWBIE("[Newbie]", new String[] {"team.home"}),
	ROOKIE("[Rookie]", new String[] {"team.chest", "team.home"}),
	SOLDIER("[Soldier]", new String[] {"team.home", "team.chest", "team.sethome"}),
	LIEUTENANT("[Lieutenant]", new String[] {"team.home", "team.chest", "team.sethome", "team.relationship"}),
	COLONEL("[Colonel]", new String[] {"team.home", "team.chest", "team.sethome", "team.invite", "team.kick", "team.relationship"})
	;

	String rname;
	String[] perms;
	
	Rank(String name, String[] perms) {
		rname = name;
		this.perms = perms;
	}
	
	/**
	 * Case-insensitive linear scan of this rank's nodes; e.g. SOLDIER matches "Team.SetHome" but
	 * not "team.invite", which only COLONEL holds.
	 */
	boolean hasPermission(String permission) {
		for(String s : perms) {
			if(s.equalsIgnoreCase(permission)) return true;
		}
		return false;
	}
	
}
