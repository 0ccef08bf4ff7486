/*
 * Holds one team's members, vault inventory, home location, kill count and last login time, and
 * persists them in a folder named after the team under the plugin folder. load reads members.txt,
 * home.txt, lastlogin.txt and kills.txt back, and save wipes the folder and rewrites it.
 * Membership changes go through addMember, removeMember and promote, which keep the static Member
 * registry in step. Removing a moderator, or calling disband, drops the whole team from
 * TeamPlugin's team list and deletes its folder. Lookups by exact or prefix name scan that same
 * shared list.
 */
package com.gmail.louis1234567890987654321.teams;

import com.gmail.louis1234567890987654321.teams.inventory.Vault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Team {
	private String name; //Mutable!!! A disk save must be made or the data may be lost due to STORING the name as a FILE/FOLDER Name.
	private final ArrayList<Member> members;
	/**
	 * Only the most recent invite is kept, so a new invite replaces the previous player.
	 */
	private Player p; //Used for inviting
	protected Inventory i;
	private Location home;
	/**
	 * A counter changed only through addPlayersOnline and subPlayersOnline; it is not worked out
	 * from the members' online status.
	 */
	private int playersOnline = 0;
	protected long memberLastLoginTime;
	private short kills;
	/**
	 * The given list is kept as the team's own list, and each member in it is pointed back at this
	 * team.
	 */
	protected Team(String name, ArrayList<Member> members) {
		this.name = name;
		this.members = members;
		for (Member m : members) m.setTeam(this);
	}
	
	/**
	 * Rebuilds a team from its folder, and the folder name becomes the team name. If members.txt
	 * is missing or unreadable, the whole load returns null. A missing or malformed home.txt
	 * leaves home null. A missing lastlogin.txt counts as a login now, and a missing kills.txt
	 * leaves kills at 0.
	 */
	protected static Team load(File f) {
		String name = f.getName();
		File membersF = new File(f.getAbsolutePath() + "/members.txt");
		File homeF = new File(f.getAbsolutePath() + "/home.txt");
		File killsF = new File(f.getAbsolutePath() + "/kills.txt");
		File llF = new File(f.getAbsolutePath() + "/lastlogin.txt");
		ArrayList<Member> members = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(membersF)))) {
			String member;
			while ((member = reader.readLine()) != null) {
				// Members are created with no team here; the Team constructor sets it just below.
				Member m = Member.load(null, member);
				members.add(m);
			}
			reader.close();
			
		} catch (IOException e) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Error loading members: " + membersF.getAbsolutePath(), e);
			return null;
		}
		Team t = new Team(name, members);
		t.i = Vault.loadFromFile(f);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(homeF)))) {
			// home.txt holds the world UUID, then x, y and z, one per line, in the order save
			// writes them. Yaw and pitch are not stored.
			t.home = new Location(Bukkit.getWorld(UUID.fromString(reader.readLine())),
					Double.parseDouble(reader.readLine()),Double.parseDouble(reader.readLine()),Double.parseDouble(reader.readLine()));
		} catch (IOException e) {
			t.home = null;
		} catch (Exception e) {
			t.home = null;
		}
		if (!llF.isFile()) {
			t.memberLastLoginTime = System.currentTimeMillis();
		} else 
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(llF)))) {
			t.memberLastLoginTime = Long.parseLong(reader.readLine());
			reader.close();
		} catch (IOException e) {};
		if (killsF.isFile()) try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(killsF)))) {
			t.kills = Short.parseShort(reader.readLine());
			reader.close();
		} catch (IOException e) {};
		return t;
	}
	
	/**
	 * Resolves the folder for the current name and returns null unless its canonical parent is
	 * exactly the plugin folder. For example, "a/b" resolves under pluginFolder/a, so it gives
	 * null.
	 */
	private File teamFolder() {
		File f = new File(TeamPlugin.pluginFolder.getAbsolutePath() + "/" + name);
		try {
			File base = TeamPlugin.pluginFolder.getAbsoluteFile().getCanonicalFile();
			File parent = f.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(base)) return null;
		} catch (IOException e) {
			return null;
		}
		return f;
	}

	protected void save() {
		File f = teamFolder();
		if (f == null) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Invalid team folder name: " + name);
			return;
		}
		// The folder is wiped and recreated so that files from an earlier save do not linger. For
		// example, a home.txt left over after home was cleared is removed.
		FileUtils.delete(f);
		f.mkdir();
		File membersF = new File(f.getAbsolutePath() + "/members.txt");
		File homeF = new File(f.getAbsolutePath() + "/home.txt");
		File killsF = new File(f.getAbsolutePath() + "/kills.txt");
		File llF = new File(f.getAbsolutePath() + "/lastlogin.txt");
		// Time to save members
		try (PrintWriter writer = new PrintWriter(membersF)) {
			for (Member m : members) {
				writer.println(m.save());
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Error saving file: " + membersF.getAbsolutePath(), e);
		}
		Vault.saveToFile(f, i);
		// When there is no home, no home.txt is written, so a later load leaves home null.
		if (home != null) try (PrintWriter writer = new PrintWriter(homeF)) {
			writer.println(home.getWorld().getUID().toString());
			writer.println(home.getX());
			writer.println(home.getY());
			writer.println(home.getZ());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Error saving file: " + homeF.getAbsolutePath(), e);
		}
		try (PrintWriter writer = new PrintWriter(llF)) {
			writer.println(memberLastLoginTime);
		} catch (IOException e) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Error saving file: " + llF.getAbsolutePath(), e);
		}
		if (killsF.exists()) FileUtils.delete(killsF);
		try {
			killsF.createNewFile();
		} catch (IOException ex) {

		}
		// kills is written as a decimal short, which load reads back with Short.parseShort.
		try (PrintWriter writer = new PrintWriter(killsF)) {
			writer.println(kills);
			writer.flush();
			writer.close();
		} catch (FileNotFoundException ex) {}
	}

	public String getName() {
		return name;
	}

	protected ArrayList<Member> listMembers() {
		return members;
	}
	/**
	 * An exception is thrown when the player already has a team.
	 * @param p
	 */
	public void addMember(Player p) {
		if (p == null) throw new NullPointerException("The member cannot be null!");
		// The registry spans all teams, so a player already in any team, matched by name ignoring
		// case, is refused.
		if (Member.getByName(p.getName()) != null) throw new IllegalArgumentException("The member already has a team!");
		Member mm = new Member(this, false,p.getName());
		members.add(mm);
		mm.setTeam(this);
		
	}
	
	/**
	 * Adds the member to the list with no registry check and without setting the member's team;
	 * the caller must do both.
	 */
	protected void unsafe_addMember(Member m) {
		members.add(m);
	}
	
	/**
	 * Removes the member from the team; the team is disbanded if the member is a moderator.
	 * @param m
	 */
	public void removeMember(Member m) {
		if (m == null) throw new NullPointerException("The member cannot be null!");
		if (!members.contains(m)) throw new IllegalArgumentException("The member is not in the team!");
		if (m.isMod()) {
			disband();
			return; 
		} // Team disbanded
		unsafe_removeMember(m);
	}
	/**
	 * Promotes a non-moderator member to moderator, demoting every current moderator first.
	 * @param m
	 */
	public void promote(Member m) {
		if (m == null) throw new NullPointerException("The member cannot be null!");
		if (!members.contains(m)) throw new IllegalArgumentException("The member is not in the team!");
		if (m.isMod()) throw new IllegalArgumentException("The member is not a moderator!");
		// Every current moderator is demoted first, so after the call m is the only moderator.
		for (int i = 0; i < members.size(); ++i) {
			Member mm = members.get(i);
			if (mm.isMod()) mm.setMod(false);
		}
		m.setMod(true);
	}
	
	/**
	 * There are no membership or moderator checks here. m must be in the list, because indexOf
	 * gives -1 otherwise and remove(-1) throws.
	 */
	protected void unsafe_removeMember(Member m) {
		m.dispose();
		members.remove(members.indexOf(m));
	}
	
	public void invite(Player p) {
		this.p = p;
	}
	
	public boolean hasInvited(Player p) {
		if (p == null) return false;
		return p.equals(this.p);
	}
	
	protected void delete() {
		File f = teamFolder();
		if (f == null) return;
		FileUtils.delete(f);
	}

	/**
	 * Disbands the team fully (dispose each member in team, deleting the team folder, removing the team from a total arraylist)
	 */
	public void disband() {
		for (Member m : members) {
			m.dispose();
		}
		delete();
		members.clear();
		// The team must still be in TeamPlugin.inst.teams; otherwise indexOf gives -1 and remove
		// throws.
		TeamPlugin.inst.teams.remove(TeamPlugin.inst.teams.indexOf(this));
	}
	
	/**
	 * Notice: the team folder is named after the team, so the team must be saved after its name is changed.
	 * @param name
	 */
	protected void setName(String name) {
		this.name = name;
	}

	protected Inventory getINV() {
		return i;
	}
	
	protected int getPlayersOnline() {
		return playersOnline;
	}
	
	protected void addPlayersOnline() {
		++playersOnline;
	}
	
	protected void subPlayersOnline() {
		--playersOnline;
	}

	/**
	 * Builds a comma-separated list of names with "**" before moderators, and appends the last
	 * member outside the loop with no separator after it. For example, online members A (a
	 * moderator) and B give "**A, B" plus colour codes. The team needs at least one member, or
	 * get(-1) throws.
	 */
	protected String listMembersOnline() {
		String s = "";
		for (int i = 0; i < members.size() - 1; ++i) {
			Member m = members.get(i);
			if (m.isOnline()) {
				s = s + ChatColor.AQUA + (m.isMod()? "**" : "") 
						+ m.name() + ChatColor.DARK_PURPLE + ", ";
			}
		} 
		Member m = members.get(members.size()-1);
		if (m.isOnline()) {
			s = s + ChatColor.AQUA + (m.isMod()? "**" : "") + m.name();
		}
		return s;
	}

	/**
	 * Uses the same layout as listMembersOnline, but selects the members that are not online.
	 */
	protected String listMembersOffline() {
		String s = "";
		for (int i = 0; i < members.size() - 1; ++i) {
			Member m = members.get(i);
			if (!m.isOnline()) {
				s = s + ChatColor.AQUA + (m.isMod()? "**" : "") 
						+ m.name() + ChatColor.DARK_PURPLE + ", ";
			}
		} 
		Member m = members.get(members.size()-1);
		if (!m.isOnline()) {
			s = s + ChatColor.AQUA + (m.isMod()? "**" : "") + m.name();
		}
		return s;
	}
	
	public void sethome(Location l) {
		home = l;
	}
	
	public Location getHome() {
		if (home == null) return null;
		// Returns a fresh Location, so changing the result does not move the stored home.
		return new Location(home.getWorld(), home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch());
	}

	/**
	 * Returns the first team in list order whose name starts with the prefix, ignoring case.
	 */
	protected static Team getBySName(String name) {
		for (Team t : TeamPlugin.inst.teams) {
			if (t.name.toLowerCase().startsWith(name.toLowerCase())) return t;
		}
		return null;
	}
	
	/**
	 * Compares the lower-cased names, so "Red" and "red" count as the same team.
	 */
	protected static Team getByName(String name) {
		for (Team t : TeamPlugin.inst.teams) {
			if (t.name.toLowerCase().equals(name.toLowerCase())) return t;
		}
		return null;
	}
	
	/**
	 * Members who are offline are skipped; nothing is kept to give them later.
	 */
	public void giveItemToAllMembersOnline(ItemStack s) {
		if (s == null) throw new NullPointerException("The item cannot be null!");
		for (Member m : listMembers()) {
			if (m.isOnline()) {
				m.getPlayer().getInventory().addItem(s);
			}
		}
	}
	
	public void broadcast(String rawMsg) {
		if (rawMsg == null) throw new NullPointerException("The message cannot be null!");
		for (Member m : listMembers()) {
			if (m.isOnline()) {
				m.getPlayer().sendMessage(rawMsg);
			}
		}
	}

	public short getKills() {
		return kills;
	}
	
	protected void addToKills() {
		++kills;
	}
	
	public void setKills(short kills){
		this.kills = kills;
	}

	public Inventory getVault() {
		return i;
	}
}
