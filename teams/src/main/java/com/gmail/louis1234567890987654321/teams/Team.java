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

/**
 * A team with its members, vault, home, kill count and description. Allies and enemies are held as
 * team IDs, not Team references.
 */
public class Team {

    private String name;
    private final ArrayList<Member> members;
    private Player invited;
    protected Inventory vault;
    private Location home;
    private int playersOnline = 0;
    protected long memberLastLoginTime;
    private int kills;
    protected String desc = "Default team description";
    private ArrayList<Long> allies = new ArrayList<>();
    private ArrayList<Long> enemies = new ArrayList<>();
    private boolean peaceful;
    private int deaths;
    private long id;
    /**
     * Counter that hands out IDs to teams loaded without a stored "id". It is incremented after
     * each use.
     */
    public static long nextLoadedID = 0;

    protected Team(String name, ArrayList<Member> members, long gid) {
        this.name = name;
        this.members = members;
        for (Member m : members) {
            m.setTeam(this);
        }
        id = gid;
    }

    /**
     * Reads "data.yml" inside a folder named after the team. A missing file returns null without
     * logging, while read or parse errors are logged and also return null.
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

    /**
     * Under "members" each key is a member name, and its boolean value marks the leader. A ranked
     * member's key is a section instead: "<name>.rank" holds a Rank constant name, with "nul"
     * meaning none, and "<name>.mod" the leader flag. Rank.valueOf throws on an unknown name.
     */
    protected static Team load(ConfigurationSection loader, String name) {
        // Load team members
        ArrayList<Member> membersList = new ArrayList<>();
        ConfigurationSection members = loader.getConfigurationSection("members");
        Set<String> s = members.getKeys(false);
        for (String member : s) {
            boolean mod = members.getBoolean(member, members.getBoolean(member + ".mod", false));
            Member m = Member.load(null, member, mod);
            String str = members.getString(member + ".rank", "nul");
            if (m != null && !str.equals("nul")) {
                m.r = Rank.valueOf(str);
            }
            if (m != null) {
                membersList.add(m);
            } else {
                TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error loading member: " + member);
            }
        }

        // ID 0 is a placeholder; the real ID is set further down.
        Team t = new Team(name, membersList, 0);

        // Set the team vault
        ConfigurationSection sec = loader.getConfigurationSection("vault");
        t.vault = Vault.loadFromFile(sec);

        // Set the team home
        String homeLoc = loader.getString("home", "none");
        Location home = null;
        if (!homeLoc.contentEquals("none")) {
            // Home is stored as "worldUUID,x,y,z", matching what save writes. Yaw and pitch are
            // not stored. If that world is not loaded, home stays null.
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

        /* Load Last Login Time */
        t.memberLastLoginTime = loader.getLong("lastlogin", System.currentTimeMillis());

        /* Load Kills */
        t.kills = loader.getInt("kills", 0);

        /* Team Description */
        t.desc = loader.getString("desc", "Default team description");

        /* Team Long ID */
        t.id = loader.getInt("id", -1);
        // -1 means no stored ID, so the next counter value is used. For example, with nextLoadedID
        // at 3 this team gets 3 and the counter becomes 4.
        if (t.id == -1) {
            t.id = nextLoadedID;
            nextLoadedID++;
        }
        // A stored ID moves the counter past it, so a team created later never reuses it.
        nextLoadedID = Math.max(nextLoadedID, t.id + 1);

        /* Team Relationships */
        loader = loader.getConfigurationSection("relationship");
        if (loader != null) {
            ArrayList<Long> nl = new ArrayList<>();
            nl.addAll(loader.getLongList("allies"));
            t.allies = nl;
            nl = new ArrayList<>();
            nl.addAll(loader.getLongList("enemies"));
            t.enemies = nl;
        }

        return t;
    }

    /**
     * Each top-level key is a team name mapped to its section. The array follows the key set's
     * order. A missing or unreadable file yields an empty array.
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
        for (String str : s) {
            ConfigurationSection sec = ym.getConfigurationSection(str);
            t[i++] = load(sec, str);
        }

        return t;
    }

    /**
     * Home is written only when set, so load falls back to "none". Relationships are written only
     * when ALLOW_RELATIONSHIP is on.
     */
    protected void save(ConfigurationSection saver) {
        ConfigurationSection ms = saver.createSection("members");
        for (Member m : members) {
            ms.set(m.name(), m.isMod());
            if (m.r != null) {
                // The rank turns the member's key into a section, so the leader flag goes in it.
                ms.set(m.name() + ".rank", m.r.name());
                ms.set(m.name() + ".mod", m.isMod());
            }
        }

        // Save the team home
        if (home != null) {
            saver.set("home", home.getWorld().getUID().toString() + "," + home.getX() + "," + home.getY() + "," + home.getZ());
        }

        // Save last login time
        saver.set("lastlogin", memberLastLoginTime);

        // Save Kills
        saver.set("kills", kills);

        // Save Team Description
        saver.set("desc", desc);

        // Save Team Long ID
        saver.set("id", id);

        // Save team vault
        Vault.saveToFile(saver.createSection("vault"), vault);

        // Save Team Relationships
        if (TeamPlugin.ALLOW_RELATIONSHIP) {
            saver = saver.createSection("relationship");
            saver.set("allies", allies);
            saver.set("enemies", enemies);
        }
    }
    
    public String getName() {
        return name;
    }
    
    protected ArrayList<Member> listMembers() {
        return members;
    }
    
    /**
     * Adds the {@link org.bukkit.entity.Player Player} to the {@link Team}.
     * This method creates a new {@link Member} to achieve this.
     * @param player the player to add to the {@link Team}, cannot be NULL
     * @throws IllegalArgumentException if the Player already has a team
     * @throws NullPointerException if the Player is NULL
     */
    public void addMember(Player player) {
        if (player == null) {
            throw new NullPointerException("The member cannot be null!");
        }
        // Names already belonging to any team are rejected, not just names in this team.
        if (Member.getByName(player.getName()) != null) {
            throw new IllegalArgumentException("The member already has a team!");
        }
        Member mm = new Member(this, false, player.getName());
        members.add(mm);
        mm.setTeam(this);
    }
    
    protected void unsafe_addMember(Member m) {
        members.add(m);
    }
    
    /**
     * Removes a member from the team. If the member is the leader, the team is disbanded.
     * @param m the team member to remove, cannot be NULL
     * @throws IllegalArgumentException if the member is not in the team
     * @throws NullPointerException if the member is NULL
     */
    public void removeMember(Member m) {
        if (m == null) {
            throw new NullPointerException("The member cannot be null!");
        }
        if (!members.contains(m)) {
            throw new IllegalArgumentException("The member is not in the team!");
        }
        // Removing the leader disbands the whole team instead of removing one member.
        if (m.isMod()) {
            disband();
            return;
        }
        unsafe_removeMember(m);
    }

    /**
     * Promotes a {@link Member Member}.
     * @param m the member to promote
     * @throws IllegalArgumentException if the Member is not in the team
     * @throws IllegalArgumentException if the Member is already the leader of the team
     * @throws NullPointerException if the member is NULL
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
        // Every current leader flag is cleared before the target is set, so exactly one member is
        // leader afterwards.
        for (int i = 0; i < members.size(); i++) {
            Member mm = members.get(i);
            if (mm.isMod()) {
                mm.setMod(false);
            }
        }
        m.setMod(true);
    }
    
    protected void unsafe_removeMember(Member m) {
        m.dispose();
        // indexOf returns -1 for a non-member, and remove(-1) throws. Callers of this method must
        // ensure membership, as removeMember does.
        members.remove(members.indexOf(m));
    }
    
    /**
     * Invites the given {@link org.bukkit.entity.Player Player} to the
     * {@link Team}.
     * @param invitee the player to invite
     */
    public void invite(Player invitee) {
        // Only one pending invite is kept; a new invite replaces the previous one.
        invited = invitee;
    }
    
    public boolean hasInvited(Player player) {
        if (player == null) {
            return false;
        }
        return player.equals(invited);
    }
    
    /**
     * Deletes this team's folder.
     */
    protected void delete() {
        // The folder path is built from the current name, so after setName this targets the new
        // name's folder.
        File f = new File(TeamPlugin.pluginFolder.getAbsolutePath() + "/" + name);
        FileUtils.delete(f);
    }
    
    /**
     * Disbands the team. This method doesn't delete the team folder.
     * @see Team#delete()
     */
    public void disband() {
    	// Disposes members and unregisters the team, but keeps its folder. If the team is not in
    	// the plugin's list, indexOf gives -1 and remove throws.
    	disbandWithoutRemoving();
    	TeamPlugin.inst.teams.remove(TeamPlugin.inst.teams.indexOf(this));
    }
    
    /**
     * Like disband, but leaves the plugin's team list untouched. The team's ID leaves every
     * team's allies and enemies, so no relationship outlives it.
     */
    void disbandWithoutRemoving() {
    	for (Member m : members) {
    		m.dispose();
    	}
    	members.clear();
    	for (int i = 0; i < TeamPlugin.inst.teams.size(); i++) {
    		TeamPlugin.inst.teams.get(i).allies.remove(id);
    		TeamPlugin.inst.teams.get(i).enemies.remove(id);
    	}
    }
    
    protected void setName(String name) {
        this.name = name;
    }
    
    protected Inventory getINV() {
        return vault;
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
    
    protected String listMembersOnline() {
        String s = "";
        // The loop stops before the last member, and that member is handled below in the same
        // format. Every entry, including the last, ends in ", ". members.get(size - 1) requires at
        // least one member.
        for (int i = 0; i < members.size() - 1; i++) {
            Member m = members.get(i);
            if (m.isOnline()) {
                s += (ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ");
            }
        }
        Member m = members.get(members.size() - 1);
        if (m.isOnline()) {
            s += (ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ");
        }
        return s;
    }
    
    protected String listMembersOffline() {
        String s = "";
        // Same split as listMembersOnline: the last member is handled separately, and the list
        // must not be empty.
        for (int i = 0; i < members.size() - 1; i++) {
            Member m = members.get(i);
            if (!m.isOnline()) {
                s += (ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ");
            }
        }
        Member m = members.get(members.size() - 1);
        if (!m.isOnline()) {
            s += (ChatColor.GREEN + (m.isMod() ? "**[Leader]**" : m.getRank().rname) + " " + ChatColor.AQUA + m.name() + ChatColor.DARK_PURPLE + ", ");
        }
        return s;
    }
    
    public void sethome(Location l) {
        this.home = l;
    }
    
    public Location getHome() {
        if (home == null) {
            return null;
        }
        // Returns a copy, so callers cannot move the stored home.
        return new Location(home.getWorld(), home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch());
    }
    
    /**
     * Case-insensitive prefix match; the first team in list order wins. An empty name matches the
     * first team.
     */
    protected static Team getBySName(String name) {
        for (Team t : TeamPlugin.inst.teams) {
            if (t.name.toLowerCase().startsWith(name.toLowerCase())) {
                return t;
            }
        }
        return null;
    }
    
    /**
     * Case-insensitive exact match on the team name.
     */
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

    public void giveItemToAllMembersOnline(ItemStack s) {
        if (s == null) {
            throw new NullPointerException("The item cannot be null!");
        }
        for (Member m : listMembers()) {
            if (m.isOnline()) {
                m.getPlayer().getInventory().addItem(s);
            }
        }
    }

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
    
    public int getKills() {
        return kills;
    }
    
    protected void addToKills() {
        kills++;
    }
    
    /**
     * The short value is widened to int.
     */
    public void setKills(short kills) {
        this.kills = kills;
    }
    
    public Inventory getVault() {
        return vault;
    }
    
    /**
     * Gets the internal LONG unique ID for the {@link Team}.
     * @return a long unique ID for this team
     */
    public long getID() {
        return id;
    }
    
    protected void ally(Team t) {
        // Every relationship method throws UnsupportedOperationException while relationships are
        // disabled.
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        // Adding an ally also drops that ID from enemies, so these methods never leave an ID in
        // both lists.
        if (!allies.contains(t.getID())) {
            allies.add(t.getID());
            if (enemies.contains(t.getID())) {
                enemies.remove(enemies.indexOf(t.getID()));
            }
        }
    }
    
    protected void enemy(Team t) {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        if (!enemies.contains(t.getID())) {
            enemies.add(t.getID());
            if (allies.contains(t.getID())) {
                allies.remove(allies.indexOf(t.getID()));
            }
        }
    }
    
    protected void neutral(Team t) {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        if (enemies.contains(t.getID())) {
            enemies.remove(enemies.indexOf(t.getID()));
        }
        if (allies.contains(t.getID())) {
            allies.remove(allies.indexOf(t.getID()));
        }
    }
    
    /**
     * Alliance needs both teams to list each other, while enmity needs only one side. For example,
     * if A lists B as an ally but B lists nothing, the result is NEUTRAL.
     */
    protected Team.Relationship relationshipBetween(Team t) {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        if (allies.contains(t.getID()) && t.allies.contains(this.getID())) {
            return Relationship.ALLY;
        } else if (enemies.contains(t.getID()) || t.enemies.contains(this.getID())) {
            return Relationship.ENEMY;
        }
        return Relationship.NEUTRAL;
    }
    
    protected List<Team> listAllies() {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        ArrayList<Team> allies = new ArrayList<>();
        for (int i = 0; i < this.allies.size(); i++) {
            Team other = Team.getByID(this.allies.get(i));
            // Keeps only mutual alliances; one-sided entries and IDs of no loaded team are skipped.
            if (other != null && other.relationshipBetween(this) == Relationship.ALLY) {
                allies.add(other);
            }
        }
        return allies;
    }
    
    protected List<Team> listEnemies() {
        if (!TeamPlugin.ALLOW_RELATIONSHIP) {
            throw new UnsupportedOperationException("Relationships are disabled!");
        }
        ArrayList<Team> enemies = new ArrayList<>();
        for (int i = 0; i < this.enemies.size(); i++) {
            // No mutual check is made here. An ID of no loaded team is skipped.
            Team other = Team.getByID(this.enemies.get(i));
            if (other != null) {
                enemies.add(other);
            }
        }
        return enemies;
    }

    public String getDesc() {
        return desc;
    }
    
    public enum Relationship {
        
        ALLY, ENEMY, NEUTRAL;
        
    }
    
}
