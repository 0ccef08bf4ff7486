package com.gmail.louis1234567890987654321.teams;

import com.gmail.louis1234567890987654321.teams.inventory.Vault;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Each team represents an instance of this class. <br>
 * <b>To create a new team, use {@link TeamManager#createNewTeam(java.lang.String, org.bukkit.entity.Player)
 * }</b>
 *
 */
public class Team {

    /**
     * Represents two teams' relationship
     */
    public static enum Relationship {

        /**
         * Represents that two teams are allies
         */
        ALLY,
        /**
         * Represents that two teams are not allies
         */
        NEUTRAL
    }

    private String name;
    /**
     * Holds the team's members.
     */
    private final ArrayList<Member> members;
    /**
     * Players invited to this team. hasInvited checks membership in this list.
     */
    private ArrayList<Player> p = new ArrayList<>();
    protected Inventory i;
    private Location home;
    /**
     * Kept by callers through addPlayersOnline and subPlayersOnline; it is not recomputed from
     * members.
     */
    private int playersOnline = 0;
    protected long memberLastLoginTime;
    private int kills;
    protected String desc;
    /**
     * IDs of teams this team has marked as ally. A mark is one-sided: an alliance counts only when
     * both lists hold the other's ID. This stays null when relationships are disabled and no
     * section was loaded.
     */
    ArrayList<Long> allies;
    private boolean peaceful;
    private int deaths;
    private long id;

    /**
     * Rebinds every given member to this team, overriding any team they held.
     */
    protected Team(String name, ArrayList<Member> members, long gid) {
        this.name = name;
        this.members = members;
        for (Member m : members) {
            m.setTeam(this);
        }
        this.id = gid;
    }

    /**
     * The folder is named after the team and holds data.yml. A missing file returns null silently;
     * read or parse errors are logged and also return null.
     */
    protected static Team load(File f) {
        String name = f.getName();
        File dataF = new File(f, "data.yml");
        YamlConfiguration loader = new YamlConfiguration();
        try {
            loader.load(dataF);
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error loading team file: " + f.getAbsolutePath(), ex);
            return null;
        } catch (InvalidConfigurationException ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error loading team file: " + f.getAbsolutePath(), ex);
            return null;
        }
        return load(loader, name);
    }

    protected static Team load(ConfigurationSection loader, String name) {
        ArrayList<Member> membersList = new ArrayList<>();
        ConfigurationSection members = loader.getConfigurationSection("members");
        Set<String> s = members.getKeys(false);
        for (String member : s) {
            // A ranked member's key is a section holding "rank" and the leader flag "mod".
            boolean mod = members.getBoolean(member, members.getBoolean(member + ".mod", false));
            Member m = Member.load(null, member, mod);
            // "nul" is the sentinel for no stored rank. Rank.valueOf throws on an unknown name,
            // which aborts the whole team load.
            String rankName = members.getString(member + ".rank", "nul");
            if (m != null && !rankName.equals("nul")) {
                m.r = Rank.valueOf(rankName);
            }

            if (m != null) {
                membersList.add(m);
            } else {
                TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error loading member: " + member);
            }
        }

        Team t = new Team(name, membersList, 0);
        ConfigurationSection sec = loader.getConfigurationSection("vault");
        t.i = Vault.loadFromFile(sec);

        //Now load the home location
        String homeLoc = loader.getString("home", "none");
        Location home = null;
        // Home is stored as "worldUUID,x,y,z", for example "<uuid>,10.5,64.0,-3.5". If that world
        // is not loaded, home stays null. Yaw and pitch are not stored.
        if (!homeLoc.contentEquals("none")) {
            String[] split = homeLoc.split(",");
            UUID uid = UUID.fromString(split[0]);
            double x = Double.parseDouble(split[1]);
            double y = Double.parseDouble(split[2]);
            double z = Double.parseDouble(split[3]);
            World w = Bukkit.getWorld(uid);
            if (w != null) {
                home = new Location(w, x, y, z);
            }
        }
        t.home = home;
        // A missing lastlogin counts as logged in now.
        t.memberLastLoginTime = loader.getLong("lastlogin", System.currentTimeMillis());
        t.kills = loader.getInt("kills", 0);
        t.desc = loader.getString("desc", "Default team description");

        t.id = loader.getInt("id", -1);

        // Teams with no id field get sequential numbers from nextLoadedID, starting at 0, in load
        // order.
        if (t.id == -1) {
            t.id = nextLoadedID;
            nextLoadedID++;
        }

        // With no relationship section, allies becomes an empty list only when relationships are
        // enabled. Otherwise it stays null, and the relationship methods throw before reading it.
        loader = loader.getConfigurationSection("relationship");
        if (loader != null) {
            ArrayList<Long> nl = new ArrayList<>();
            nl.addAll(loader.getLongList("allies"));
            t.allies = nl;
        } else if (TeamPlugin.ALLOW_RELATIONSHIP) {
            t.allies = new ArrayList<>();
        }
        return t;
    }
    public static long nextLoadedID = 0;//Next ID for loaded teams without an ID field

    /**
     * All teams sit in one file, one top-level key per team name. A missing file yields an empty
     * array; other errors are logged and also yield an empty array.
     */
    static Team[] loadTeams(File rF) {
        YamlConfiguration ym = new YamlConfiguration();
        try {
            ym.load(rF);
        } catch (FileNotFoundException ex) {
            return new Team[0];
        } catch (IOException ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error: ", ex);
            return new Team[0];
        } catch (InvalidConfigurationException ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error: ", ex);
            return new Team[0];
        }
        Set<String> s = ym.getKeys(false);
        Team[] t = new Team[s.size()];
        int i = 0;
        for (String teamName : s) {
            ConfigurationSection sec = ym.getConfigurationSection(teamName);
            t[i] = load(sec, teamName);
            i++;
        }
        return t;
    }

    protected void save(ConfigurationSection saver) {
        ConfigurationSection ms = saver.createSection("members");
        for (Member m : members) {
            ms.set(m.getUID().toString(), m.isMod());
            if (m.r != null) {
                // Under the same UUID key, which the rank turns into a section, so the leader
                // flag goes in it too.
                ms.set(m.getUID().toString() + ".rank", m.r.name());
                ms.set(m.getUID().toString() + ".mod", m.isMod());
            }
        }
        if (home != null) {
            // Written in the same "worldUUID,x,y,z" form that load parses.
            saver.set("home", home.getWorld().getUID().toString() + "," + home.getX() + "," + home.getY() + "," + home.getZ());
        }
        saver.set("lastlogin", memberLastLoginTime);
        saver.set("kills", kills);
        saver.set("desc", desc);
        saver.set("id", id);

        Vault.saveToFile(saver.createSection("vault"), i);

        // The relationship section is written only when relationships are enabled, matching what
        // load expects.
        if (TeamPlugin.ALLOW_RELATIONSHIP) {
            saver = saver.createSection("relationship");
            saver.set("allies", allies);
        }
    }

    /**
     * @return The team's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The team's members.
     */
    protected ArrayList<Member> listMembers() {
        return members;
    }

    /**
     * Adds a member To the team.
     * <br>
     * If the member already has a team,
     * an IllegalArgumentException will be thrown!
     *
     * @param p The player. This may not be null
     */
    public void addMember(Player p) {
        if (p == null) {
            throw new NullPointerException("The member cannot be null!");
        }
        // Checked against every team's members, so a player already in any team is rejected.
        if (Member.getByUID(p.getUniqueId()) != null) {
            throw new IllegalArgumentException("The member already has a team!");
        }
        Member mm = new Member(this, false, p.getName());
        members.add(mm);
        mm.setTeam(this);
    }

    /**
     * Same thing as addMember but using a member
     *
     * @param m The member
     */
    protected void unsafe_addMember(Member m) {
        members.add(m);
    }

    /**
     * Removes a member From the team.
     * <br>
     * If the member is mod, the team will be disbanded!
     * <br>
     * If the member is not in the team an IllegalArgumentException is thrown!
     *
     * @param m The member
     */
    public void removeMember(Member m) {
        if (m == null) {
            throw new NullPointerException("The member cannot be null!");
        }
        if (!members.contains(m)) {
            throw new IllegalArgumentException("The member is not in the team!");
        }
        // Removing the moderator disbands the whole team instead of removing one member.
        if (m.isMod()) {
            disband();
        } else {
            unsafe_removeMember(m);
        }
    }

    /**
     * Promotes a member of the team
     *
     * @param m The member
     */
    public void promote(Member m) {
        if (m == null) {
            throw new NullPointerException("The member cannot be null!");
        }
        if (!members.contains(m)) {
            throw new IllegalArgumentException("The member is not in the team!");
        }
        if (m.isMod()) {
            throw new IllegalArgumentException("The member is not a moderator!");
        }
        //So if we get here, he is a member :)
        for (int i = 0; i < members.size(); i++) {
            Member mm = members.get(i);
            if (mm.isMod()) {
                mm.setMod(false);
            }
        }
        m.setMod(true);
    }

    /**
     * Same as removeMember but not safe
     *
     * @param m The member
     */
    protected void unsafe_removeMember(Member m) {
        // No checks are made. If m is not in the list, indexOf gives -1 and remove throws, after
        // dispose has already run.
        m.dispose();
        members.remove(members.indexOf(m));
    }

    /**
     * Invites a player to the team.
     *
     * @param p The player
     */
    public void invite(Player p) {
        this.p.add(p);
    }

    /**
     * Checks if a player has been invited.
     *
     * @param p The player
     * @return Whether the player has been invited
     */
    public boolean hasInvited(Player p) {
        if (p == null) {
            return false;
        }
        return this.p.contains(p);
    }

    /**
     * Deletes the folder named after the team inside the plugin folder.
     */
    protected void delete() {
        File f = new File(TeamPlugin.pluginFolder.getAbsolutePath() + "/" + name);
        FileUtils.delete(f);
    }

    /**
     * Everyone will be removed from the team. <br>
     * <b>Note that the team file <u>will not</u> be deleted, but the team
     * objects data <u>will</u> be deleted!</b>
     */
    public void disband() {
        for (Member m : members) {
            m.dispose();
        }
        members.clear();
        // Also removes the team from the plugin's team list. The file on disk is left in place.
        TeamPlugin.inst.teams.remove(TeamPlugin.inst.teams.indexOf(this));
    }

    //Disbands without removing from the team list and unregisters the scoreboard team
    void disbandWithoutRemoving() {
        for (Member m : members) {
            m.dispose();
        }
        members.clear();
        if(TeamPlugin.getInstance().tsb != null) {
            Scoreboard s = TeamPlugin.getInstance().tsb;
            org.bukkit.scoreboard.Team t = s.getTeam(name);
            if(t != null) {
                t.unregister();
            }
        }
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the team's inventory, aka vault
     *
     * @return The team's inventory
     */
    protected Inventory getINV() {
        return i;
    }

    protected int getPlayersOnline() {
        return playersOnline;
    }

    protected void addPlayersOnline() {
        playersOnline++;
    }

    protected void subPlayersOnline() {
        playersOnline--;
    }

    /**
     * Lists the team's online members
     *
     * @return A string containing the team's online members
     */
    protected String listMembersOnline() {
        String s = "";
        // The loop stops before the last member, which is handled separately below. Each entry,
        // including the last, ends with ", ".
        for (int i = 0; i < members.size() - 1; i++) {
            Member m = members.get(i);
            if (m.isOnline()) {
                s += ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ";
            }
        }
        Member m = members.get(members.size() - 1);
        if (m.isOnline()) {
            s += ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ";
        }
        return s;
    }

    /**
     * Lists the team's offline members
     *
     * @return A string containing the team's offline members
     */
    protected String listMembersOffline() {
        String s = "";
        for (int i = 0; i < members.size() - 1; i++) {
            Member m = members.get(i);
            if (!m.isOnline()) {
                s += ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ";
            }
        }
        Member m = members.get(members.size() - 1);
        if (!m.isOnline()) {
            s += ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ";
        }
        return s;
    }

    /**
     * Sets the team's home.
     *
     * @param l The new location
     */
    public void sethome(Location l) {
        home = l;
    }

    /**
     * Gets a new instance of the team's location. If there is no home set,
     * null is returned!
     *
     * @return The team's home
     */
    public Location getHome() {
        if (home == null) {
            return null;
        }
        // Returns a copy, so callers cannot move the stored home.
        return new Location(home.getWorld(), home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch());
    }

    /**
     * Gets the first team whose name starts with the given partial name
     *
     * @param name The partial name of the team
     * @return A team matching the partial name
     */
    protected static Team getBySName(String name) {
        for (Team t : TeamPlugin.inst.teams) {
            // Case-insensitive prefix match; the first team in list order wins.
            if (t.name.toLowerCase().startsWith(name.toLowerCase())) {
                return t;
            }
        }
        return null;
    }

    //Exact (case-insensitive) name getter
    protected static Team getByName(String name) {
        for (Team t : TeamPlugin.inst.teams) {
            if (t.name.toLowerCase().equals(name.toLowerCase())) {
                return t;
            }
        }
        return null;
    }

    protected static Team getByID(long id) {
        for (Team t : TeamPlugin.inst.teams) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * Gives an item to all of the team's online members
     *
     * @param s The item
     */
    public void giveItemToAllMembersOnline(ItemStack s) {
        if (s == null) {
            throw new NullPointerException("The item cannot be null!");
        }
        for (Member m : listMembers()) {
            if (m.isOnline()) {
                // Inventory.addItem does not give items that do not fit; the leftovers are
                // discarded here.
                m.getPlayer().getInventory().addItem(s);
            }
        }
    }

    /**
     * Sends a message to all of the team's online members
     *
     * @param rawMsg The message
     */
    public void broadcast(String rawMsg) {
        if (rawMsg == null) {
            throw new NullPointerException("The message cannot be null!");
        }
        for (Member m : listMembers()) {
            if (m.isOnline()) {
                m.getPlayer().sendMessage(rawMsg);
            }
        }
    }

    /**
     * @return The number of kills the team has made
     */
    public int getKills() {
        return kills;
    }

    protected void addToKills() {
        kills += 1;
    }

    /**
     * Sets team kills. <br>
     * <b><i>Do not call this method unless it is something
     * administrative!</i></b>
     *
     * @param kills
     */
    public void setKills(short kills) {
        // Takes a short, so at most 32767 can be set this way.
        this.kills = kills;
    }

    /**
     * Gets the team's vault. <br>
     * Equal to {@link #getINV() }
     *
     * @return The team's vault
     */
    public Inventory getVault() {
        return i;
    }

    /**
     * Gets the team's ID. <br>
     * When a team is created, an ID is given.
     * <br>
     * <b>NOTE: If the team was loaded from a file and
     * has no ID field an ID will be given</b>
     *
     * @return The team's ID
     */
    public long getID() {
        return id;
    }

    protected void ally(Team t) {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        // Keeps at most one entry per team ID.
        if (!allies.contains(t.getID())) {
            allies.add(t.getID());
        }
    }

    protected void neutral(Team t) {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        if (allies.contains(t.getID())) {
            allies.remove(allies.indexOf(t.getID()));
        }
    }

    /**
     * Gets the relationship between this and other team
     *
     * @param t The other team
     * @return The relationship
     */
    protected Relationship relationshipBetween(Team t) {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        // ALLY only when each team has marked the other.
        if (allies.contains(t.getID()) && t.allies.contains(this.getID())) {
            return Relationship.ALLY;
        }
        return Relationship.NEUTRAL;
    }

    /**
     * List the team's allies
     *
     * @return A list of the team's allies
     */
    protected List<Team> listAllies() {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        ArrayList<Team> allies = new ArrayList<>();
        // IDs of teams no longer in the plugin list are pruned as a side effect. i-- revisits the
        // element shifted into the freed slot. Only mutual allies are returned.
        for (int i = 0; i < this.allies.size(); i++) {
            Team other = Team.getByID(this.allies.get(i));
            if (other == null) {
                this.allies.remove(i);
                i--;
            } else {
                if (other.relationshipBetween(this) == Relationship.ALLY) {
                    allies.add(other);
                }
            }
        }
        return allies;
    }

    /**
     * Gets the team's description
     *
     * @return The team's description
     */
    public String getDesc() {
        return desc;
    }
}
