/*
 * Runs a Bukkit team plugin. On enable it loads the configuration, the shop and the stored teams
 * into one shared list, then starts a background thread that every ten seconds schedules a re-sort
 * of that list on the server thread and, when enabled, checks for updates. onCommand dispatches
 * /teamprefix and the /team subcommands to private handlers. Each handler checks the sender,
 * permissions, membership and world before changing Team and Member state. Event handlers use the
 * same member lookups to cancel friendly damage, prefix or redirect chat, count kills and keep
 * each team's online count, and on disable every team is written into teams.yml.
 */
package com.gmail.louis1234567890987654321.teams;

import com.gmail.louis1234567890987654321.teams.inventory.Shop;
import com.gmail.louis1234567890987654321.teams.mcstats.Metrics;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class for the TeamPlugin Bukkit Plugin
 *
 */
public class TeamPlugin extends JavaPlugin implements Listener {

    //variables
    //general public nonfinal variables
    public static String TAG = ChatColor.WHITE + "[" + ChatColor.DARK_PURPLE + "TeamPlugin" + ChatColor.WHITE + "]";
    /**
     * A relative path, so it resolves against the server process's working directory. onEnable
     * creates it when absent, and both the old per-team folders and teams.yml are read from inside
     * it.
     */
    public static final File pluginFolder = new File("plugins/TeamPlugin");
    /**
     * Set in onEnable. The static helpers sendVersion and getInstance read it, so they only work
     * once enable has run.
     */
    protected static TeamPlugin inst;
    /**
     * Queried from the background thread through isUpdated, which compares its latestVersionName
     * with this plugin's version string.
     */
    protected static Update UPDATE = new Update(64200);
    /**
     * Holds every loaded and created team. It starts as a synchronized wrapper, but sortTeams
     * replaces the field with its own sorted ArrayList, ordered by players online with the most
     * first, so the list's order changes over time and /team list pages follow it.
     */
    protected List<Team> teams = Collections.synchronizedList(new ArrayList<Team>());
    /**
     * Holds at most five teams, the most kills first. sortTeams rebuilds it and /team top reads
     * it.
     */
    protected ArrayList<Team> topTeamsByKills = new ArrayList<Team>();
    /**
     * The background loop's condition. onDisable sets it false, and the thread then leaves its
     * loop after finishing the current sleep of up to ten seconds.
     */
    boolean enabled = true;
    /**
     * Written by the background thread from isUpdated() and read by onCommand. While it is false,
     * every /team command first prints an update notice before doing its own work.
     */
    boolean isUpdated = true;
    //configuration values
    protected static int MAX_MEMBERS_SIZE = 20;
    /**
     * Upper bound on teams.size(), checked by createTeam before a new team is made. /team
     * setteammax changes it at run time.
     */
    protected static int MAX_TEAMS_SIZE = 500;
    /**
     * Charged by createTeam only when it is non-zero and EconomyHook.hasEconomySupport is set.
     * /team scp changes it, passing the parsed value through Math.abs.
     */
    protected static int CREATE_TEAM_PRICE = 0;
    /**
     * Charged by joinTeam under the same two conditions as the create price. /team scj changes it.
     */
    protected static int JOIN_TEAM_PRICE = 0;
    /**
     * Number of days since a member of the team last joined, after which sortTeams disbands the
     * team. It is turned into milliseconds there.
     */
    protected static int DAYS_INACTIVE_DISBAND = 7;
    /**
     * Either "*", meaning every world, or world UUID strings joined by commas. isInEnabledWorld
     * reads it, and the addenabledworld, deletenonexistingworlds and removeallworlds commands
     * rewrite it.
     */
    protected static String WORLDS_ENABLED = "*";
    protected static boolean RANKS_ENABLED = false;
    /**
     * Gates /team ally, /team enemy and /team neutral. When it is false, each of them refuses
     * before looking up any team.
     */
    protected static boolean ALLOW_RELATIONSHIP = true;
    /**
     * Id given to the next created team. It is carried through Team.nextLoadedID while teams load.
     */
    protected static long GLOBAL_ID = 0;
    /**
     * Created near the end of onEnable and set back to null in onDisable, so getApiManager returns
     * null outside that span.
     */
    private static TeamManager api;
    /**
     * Started at the end of onEnable. If starting it fails, the failure is only logged.
     */
    private Metrics pluginMetrics;

    /**
     * The order of the steps matters. inst is set before Configuration.load and Shop.init run.
     * Teams are loaded before the sort thread starts, so the first sort sees them. GLOBAL_ID is
     * handed to Team.nextLoadedID before either loader runs and copied back only after both have
     * finished, so createTeam continues from the value the loaders left.
     */
    @Override
    public void onEnable() {
        // This class is itself the listener for the join, quit, damage, chat, death and
        // command-preprocess events handled below.
        Bukkit.getPluginManager().registerEvents(this, this);
        inst = this;
        Configuration.load();
        //inventory click and such
        Shop.init();
        Bukkit.getPluginManager().registerEvents(Shop.getShop(), this);
        Bukkit.getPluginManager().registerEvents(new TagSender(), this);
        // On the very first run the folder is created; there are no teams to load from it yet.
        if (!pluginFolder.exists()) {
            pluginFolder.mkdir();
        }
        //load data, in the teams folder
        //load from old system
        Team.nextLoadedID = GLOBAL_ID;
        // Old layout: one subfolder per team. A folder is accepted only when one of its direct
        // children is named data.yml, and plain files are rejected before their children are
        // listed.
        File[] teams = pluginFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (!f.isDirectory()) {
                    return false;
                }
                File[] ff = f.listFiles();
                for (File fff : ff) {
                    if (fff.getName().equals("data.yml")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Each old-layout team is added to the list, and then delete() is called on it. onDisable
        // later writes it into teams.yml together with the teams from the new layout.
        for (File f : teams) {
            Team t = Team.load(f);
            this.teams.add(t);
            t.delete();
        }
        //load from new system
        Team[] storedTeams = Team.loadTeams(new File(pluginFolder,"teams.yml"));
        // New layout: a single teams.yml holding one section per team, as written by onDisable.
        // Entries that come back null are skipped, so the list never holds a null team.
        for(int ii = 0;ii < storedTeams.length;ii++){
            if(storedTeams[ii] != null){
                this.teams.add(storedTeams[ii]);
            }
        }
        GLOBAL_ID = Team.nextLoadedID;
        Shop.init();
        //hook into logger
        FileLogger.hookIntoLogger();
        //start the timer to sort list of teams
        new Thread() {
            @Override
            public void run() {
                // Each pass hands a sort to the scheduler and, when update checks are on, runs the
                // update query directly on this thread, then sleeps ten seconds. A slow query
                // therefore only delays the next sort and never blocks the server thread.
                while (enabled) {
                    // Sorted on the server thread, where teams are created and removed, so no
                    // change to the list is lost when the sorted list replaces it.
                    Bukkit.getScheduler().runTask(TeamPlugin.this, new Runnable() {
                        @Override
                        public void run() {
                            sortTeams();
                        }
                    });
                    // The query only runs while Update.CHECK_UPDATES is true. Otherwise isUpdated
                    // keeps its last value, and it starts as true.
                    if (Update.CHECK_UPDATES) {
                        isUpdated = isUpdated();
                    }
                    // An interrupt is only logged. The loop carries on for as long as enabled
                    // stays true.
                    try {
                        sleep(10000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(TeamPlugin.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }.start();
        // Created only after the teams are loaded, so the manager exists only once the team list
        // has been filled.
        api = new TeamManager();
        //metrics
        try {
            pluginMetrics = new Metrics(this);
            pluginMetrics.start();
        } catch (IOException ex) {
            getLogger().log(Level.WARNING, "Error starting metrics: ", ex);
        }
    }

    /**
     * Setting memberLastLoginTime each time a member joins is what keeps a team out of the
     * inactivity disband in sortTeams. Players without a team are ignored. The member is looked up
     * twice, once for the null check and once for its team.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        if (Member.getByName(e.getPlayer().getName()) != null) {
            Team t = Member.getByName(e.getPlayer().getName()).getTeam();
            t.memberLastLoginTime = System.currentTimeMillis();
            // Raises the team's online count, which sortTeams uses to order the teams and /team
            // list shows as online/total.
            t.addPlayersOnline();
        }
    }

    /**
     * A kicked player quits too, so this also lowers the count for a kick.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (Member.getByName(e.getPlayer().getName()) != null) {
            Team t = Member.getByName(e.getPlayer().getName()).getTeam();
            t.subPlayersOnline();
        }
    }

    /**
     * enabled is cleared first so the sort thread stops. Each team is then saved into its own
     * section, keyed by the team's name, in a fresh YamlConfiguration, and the whole document
     * replaces teams.yml in one save call.
     */
    @Override
    public void onDisable() {
        enabled = false;
        File teamsF = new File(pluginFolder,"teams.yml");
        YamlConfiguration y = new YamlConfiguration();
        for (Team t : teams) {
            t.save(y.createSection(t.getName()));
        }
        // A failed write is only logged. Shutdown carries on, so the shop, the logger hook and the
        // configuration are still saved or released after it.
        try {
            y.save(teamsF);
        } catch (IOException ex) {
            getLogger().log(Level.WARNING, "Error:", ex);
        }
        Shop.getShop().saveShop();
        FileLogger.unhookIntoLogger();
        Configuration.save();
        api = null;
    }

    /**
     * Handles two command names: /teamprefix, for ops only, and /team with its subcommands. Any
     * other name returns false. Inside /team most paths return true, so Bukkit prints nothing
     * extra. The op and permission refusals of setteammax, setmembermax, scp, scj, fdisband,
     * fdelhome and fadmin return false instead, which also makes Bukkit show the command's usage
     * line.
     */
    @Override
    public boolean onCommand(CommandSender s, Command c, String label, String[] args) {
        if (c.getName().equalsIgnoreCase("teamprefix")) {
            if (!s.isOp()) {
                s.sendMessage(TAG + "Only OPs can use this command!");
                return true;
            }
            if (args.length < 1) {
                s.sendMessage(TAG + "Usage: /teamprefix <new tag>");
                return true;
            }
            // When Configuration.NEEDS_SAVING is false, every command that would change a
            // configuration value refuses. The same guard is repeated in the set commands and the
            // world commands below.
            if (Configuration.NEEDS_SAVING == false) {
                s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                s.sendMessage(TAG + " Please check your configuration file and the logs");
                return true;
            }
            // Only args[0] is used, so a prefix typed with spaces keeps only its first word:
            // "/teamprefix &5Red Team" sets TAG from "&5Red" alone, after colour-code translation.
            TAG = Configuration.translateToColourCode(args[0]);
            // The shop is saved and then built again by Shop.init, both after TAG has been
            // replaced.
            Shop.getShop().saveShop();
            Shop.init();
            s.sendMessage(TAG + " Success!");
            return true;
        }
        if (!c.getName().equalsIgnoreCase("team")) {
            return false;
        }
        // The notice is printed before the subcommand runs, including when /team is given no
        // argument at all.
        if (!isUpdated) {
            s.sendMessage(ChatColor.BOLD + TAG + ChatColor.BOLD + "An update is available for download at:");
            s.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "plugins.example/teamplugin/");
        }
        // A bare /team shows help page 1.
        if (args.length == 0) {
            sendInstructions(s, 1);
            return true;
        }
        // These are declared once because the whole switch body is a single scope. Several cases
        // reuse them, so each case must assign a value before reading it.
        int i;
        int max;
        int price;
        Team t;
        // Subcommands are matched after lower-casing, so /team CREATE works too. Several have
        // short aliases that call the same handler.
        switch (args[0].toLowerCase()) {
            case "create": createTeam(s, args); break;
            case "c": createTeam(s, args); break;
            case "join": joinTeam(s, args); break;
            case "j": joinTeam(s, args); break;
            case "leave": leaveTeam(s, args); break;
            case "l": leaveTeam(s, args); break;
            case "d": disbandTeam(s, args); break;
            case "disband": disbandTeam(s, args); break;
            case "invite": invite(s, args); break;
            case "i": invite(s, args); break;
            case "inv": invite(s, args); break;
            case "tag": changeTag(s, args); break;
            case "vault": openVault(s, args); break;
            case "chest": openVault(s, args); break;
            case "kick": kickPlayer(s, args); break;
            case "chat": toggleChat(s, args); break;
            case "invsee": invsee(s, args); break;
            case "sethome": sethome(s, args); break;
            case "home": home(s, args); break;
            case "ally": ally(s, args); break;
            case "enemy": enemy(s, args); break;
            case "rank": rank(s, args); break;
            case "neutral": neutral(s, args); break;
            case "list":
                // page is zero-based: page 0 lists indices 0 to 4, and /team list 2 lists 10 to
                // 14. A missing or non-numeric second argument leaves it at 0, because the parse
                // exception, whether from the array index or the number format, is swallowed.
                int page = 0;
                s.sendMessage("---------[" + ChatColor.DARK_PURPLE + "TeamList" + ChatColor.WHITE + "]---------");
                int count = 0;
                // Counts online players that have no Member record, that is, players in no team.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (Member.getByName(p.getName()) == null) {
                        count++;
                    }
                }
                s.sendMessage(ChatColor.YELLOW + "Teamless: " + count + " online");
                try {
                    page = Integer.parseInt(args[1]);
                } catch (Exception e) {
                }
                // The bound is checked against teams.size() on every pass because the removal
                // below shrinks the list while it is being paged.
                for (int i1 = page * 5; i1 < (page + 1) * 5 && i1 < teams.size(); i1++) {
                    Team t1 = teams.get(i1);
                    // Teams with no members are removed from the list as they are met while
                    // listing; i1-- keeps the index on the team that moved into this place.
                    if (t1.listMembers().isEmpty()) {
                        teams.remove(i1--);
                    } else {
                        s.sendMessage(ChatColor.AQUA + t1.getName() + " "
                                + ChatColor.YELLOW + " " + t1.getPlayersOnline() + "/" + t1.listMembers().size());
                    }
                }
                s.sendMessage(TAG + ChatColor.AQUA + " Showed page " + page);
                break;
            case "top":
                s.sendMessage("---------[" + ChatColor.DARK_PURPLE + "Top teams:" + ChatColor.WHITE + "]---------");
                // Ranks are printed from #0. There are at most five entries, because sortTeams
                // caps topTeamsByKills at five.
                for (int i1 = 0; i1 < topTeamsByKills.size() && i1 < 5; i1++) {
                    Team t1 = topTeamsByKills.get(i1);
                    s.sendMessage(TAG + ChatColor.GREEN + " #" + i1 + " " + ChatColor.RED + t1.getName() + ChatColor.DARK_RED + " ," + ChatColor.GOLD + t1.getKills() + ChatColor.GREEN + " kills!");
                }
                s.sendMessage(TAG + ChatColor.AQUA + " Showed top teams");
                break;
            case "who":
                // With an argument, the text is tried first as a team name and then as a member
                // name, whose team is shown. If neither matches, nothing is sent. Without an
                // argument, reading args[1] throws, and the catch shows the sender's own team
                // instead.
                try {
                    String ss = args[1];
                    Team t1 = Team.getBySName(ss);
                    if (t1 == null) {
                        Member m = Member.getBySName(ss);
                        if (m == null) {
                            return true;
                        }
                        t1 = m.getTeam();
                    }
                    s.sendMessage("---------[" + ChatColor.DARK_PURPLE + t1.getName() + ChatColor.WHITE + "]---------");
                    s.sendMessage(ChatColor.DARK_RED + "Description: " + ChatColor.RED + t1.getDesc());
                    s.sendMessage(ChatColor.GOLD + "Members Online: " + t1.listMembersOnline());
                    s.sendMessage(ChatColor.GOLD + "Members Offine: " + t1.listMembersOffline());
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (Member.getByName(s.getName()) == null) {
                        s.sendMessage(TAG + " You are not in a team");
                        return true;
                    }
                    Team t1 = Member.getByName(s.getName()).getTeam();
                    s.sendMessage("---------[" + ChatColor.DARK_PURPLE + t1.getName() + ChatColor.WHITE + "]---------");
                    s.sendMessage(ChatColor.DARK_RED + "Description: " + ChatColor.RED + t1.getDesc());
                    s.sendMessage(ChatColor.GOLD + "Members Online: " + t1.listMembersOnline());
                    s.sendMessage(ChatColor.GOLD + "Members Offline: " + t1.listMembersOffline());
                }
                break;
            case "relationship": relationship(s, args); break;
            case "admin": admin(s, args); break;
            case "desc": desc(s, args); break;
            case "help":
                // A missing page shows page 1. For a non-numeric page the parse fails and i keeps
                // its value of 1.
                if (args.length < 2) {
                    sendInstructions(s, 1);
                    break;
                }
                i = 1;
                try {
                    i = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                }
                sendInstructions(s, i);
                break;
            case "shop":
                // A console sender skips the world check and gets nothing, since only a Player can
                // have an inventory opened.
                if (s instanceof Player && !isInEnabledWorld(((Player) s).getWorld().getUID())) {
                    s.sendMessage(TAG + " The plugin is disabled in this world!");
                    return true;
                }
                if (s instanceof Player) {
                    // onPlayerHoverItem is run on the shop inventory before that inventory is
                    // shown to the player.
                    Shop.getShop().onPlayerHoverItem(Shop.getShop().getInv());
                    ((Player) s).openInventory(Shop.getShop().getInv());
                }
                break;
            case "editprice":
                // The argument count is checked before op status, so a non-op who gives too few
                // arguments sees the usage line rather than the refusal.
                if (args.length < 3) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team editprice <index> <amount of money>");
                    break;
                }
                if (!s.isOp()) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Only ops can use this command!");
                    return true;
                }
                int newMoney = 0, index = 0;
                try {
                    index = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    s.sendMessage(TAG + ChatColor.RED + "" + args[1] + " is not a vaild number!");
                    break;
                }

                try {
                    newMoney = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    s.sendMessage(TAG + ChatColor.RED + "" + args[2] + " is not a vaild number!");
                    break;
                }
                // moneyList is indexed by shop slot. Values below 0 or of 54 and above are refused
                // here.
                if (index < 0 || index >= 54) {
                    s.sendMessage(TAG + ChatColor.RED + "Max index: 53");
                    break;
                }
                // The price is stored exactly as parsed, keyed by the slot index checked above.
                Shop.getShop().moneyList[index] = newMoney;
                break;
            case "setteammax":
                if (args.length < 2) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team setteammax <max>");
                    break;
                }
                if (!s.isOp()) {
                    s.sendMessage(TAG + "Only ops can use this command!");
                    return false;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                // The value is reset before parsing. The message below still reads the old
                // MAX_TEAMS_SIZE, because the assignment comes after it.
                max = 0;
                try {
                    // Math.abs turns a negative input into its positive value: /team setteammax
                    // -50 sets the limit to 50.
                    max = Math.abs(Integer.parseInt(args[1]));
                } catch (NumberFormatException e) {
                    s.sendMessage(TAG + ChatColor.RED + "" + args[1] + " is not a vaild number!");
                    break;
                }
                // The message is sent before the assignment so it can still show the old limit
                // next to the new one.
                s.sendMessage(TAG + "Sucessfully set the limit of max teams from " + MAX_TEAMS_SIZE + " to " + max + "!");
                MAX_TEAMS_SIZE = max;
                break;
            case "setmembermax":
                if (args.length < 2) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team setmembermax <max>");
                    break;
                }
                if (!s.isOp()) {
                    s.sendMessage(TAG + "Only ops can use this command!");
                    return false;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                // max is assigned inside the try, and the catch breaks out of the switch, so on
                // every path that reaches the message max holds the newly parsed value.
                try {
                    max = Math.abs(Integer.parseInt(args[1]));
                } catch (NumberFormatException e) {
                    s.sendMessage(TAG + ChatColor.RED + "" + args[1] + " is not a vaild number!");
                    break;
                }
                s.sendMessage(TAG + "Sucessfully set the max members in a team from " + MAX_MEMBERS_SIZE + " to " + max + "!");
                MAX_MEMBERS_SIZE = max;
                break;
            // scp sets CREATE_TEAM_PRICE and scj sets JOIN_TEAM_PRICE. Both follow the same steps
            // as the set-max commands: argument count, op status, the NEEDS_SAVING guard, a parse
            // through Math.abs, then a message showing the old and new price.
            case "scp":
                if (args.length < 2) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team scp <price");
                    break;
                }
                if (!s.isOp()) {
                    s.sendMessage(TAG + "Only ops can use this command!");
                    return false;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                try {
                    price = Math.abs(Integer.parseInt(args[1]));
                } catch (NumberFormatException e) {
                    s.sendMessage(TAG + ChatColor.RED + "" + args[1] + " is not a vaild number!");
                    break;
                }
                s.sendMessage(TAG + "Sucessfully set the price for creating a team from " + CREATE_TEAM_PRICE + " to " + price + "!");
                CREATE_TEAM_PRICE = price;
                break;
            case "scj":
                if (args.length < 2) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team scp <price");
                    break;
                }
                if (!s.isOp()) {
                    s.sendMessage(TAG + "Only ops can use this command!");
                    return false;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                try {
                    price = Math.abs(Integer.parseInt(args[1]));
                } catch (NumberFormatException e) {
                    s.sendMessage(TAG + ChatColor.RED + "" + args[1] + " is not a vaild number!");
                    break;
                }
                s.sendMessage(TAG + "Sucessfully set the price for joining a team from " + JOIN_TEAM_PRICE + " to " + price + "!");
                JOIN_TEAM_PRICE = price;
                break;
            case "fdisband":
                if (args.length < 2) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team fdisband <team name>");
                    break;
                }
                // The force commands check server permissions rather than op status, and they find
                // teams with Team.getByName.
                if (!s.hasPermission("team.forcedisband")) {
                    s.sendMessage(TAG + " Permission denied! (team.forcedisband)");
                    return false;
                }
                t = Team.getByName(args[1]);
                if (t == null) {
                    s.sendMessage(TAG + " Team not found.");
                    return true;
                }
                t.disband();
                Bukkit.broadcastMessage(TAG + " Team "+t.getName()+" was disbanded by " + s.getName() + "!");
                break;
            case "fdelhome":
                if (args.length < 2) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team fdelhome <team name>");
                    break;
                }
                if (!s.hasPermission("team.forcedelhome")) {
                    s.sendMessage(TAG + " Permission denied! (team.forcedelhome)");
                    return false;
                }
                t = Team.getByName(args[1]);
                if (t == null) {
                    s.sendMessage(TAG + " Team not found.");
                    return true;
                }
                // Passing null as the location is how this command removes a team's home.
                t.sethome(null);
                s.sendMessage(TAG + ChatColor.AQUA + " Success!");
                break;
            case "fadmin":
                if (args.length < 3) {
                    s.sendMessage(TAG + ChatColor.AQUA + "Usage: /team fadmin <team name> <player>");
                    break;
                }
                if (!s.hasPermission("team.forcepromote")) {
                    s.sendMessage(TAG + " Permission denied! (team.forcepromote)");
                    return false;
                }
                t = Team.getByName(args[1]);
                if (t == null) {
                    s.sendMessage(TAG + " Team not found.");
                    return true;
                }
                Member m = Member.getByName(args[2]);
                if (m == null) {
                    s.sendMessage(TAG + " Member not found.");
                    return true;
                }
                // Compared by reference, so the member must belong to this same Team object before
                // promote is called.
                if (m.getTeam() != t) {
                    s.sendMessage(TAG + " The player " + args[2] + " is not in the team " + args[1]);
                    return true;
                }
                t.promote(m);
                Bukkit.broadcastMessage(TAG + " " + args[2] + " has been promoted to Owner of team " + args[1] + " by " + s.getName());
                s.sendMessage(TAG + ChatColor.AQUA + " Success!");
                break;
            case "version": sendVersion(s); break;
            case "readme": sendReadme(s); break;
            // Only players may use it, since the world that gets added is the one the sender is
            // standing in.
            case "addenabledworld":
                if (!(s instanceof Player)) {
                    s.sendMessage(TAG + " Only players can use this command!");
                    return true;
                }
                if (!s.isOp()) {
                    s.sendMessage(TAG + " Only OPs can use this command!");
                    return true;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                // While every world is enabled, the first add replaces "*" with this world's UUID,
                // so the plugin becomes limited to that one world. Later adds append ",<uuid>"
                // without checking for duplicates, and a repeated entry still matches in
                // isInEnabledWorld.
                if (WORLDS_ENABLED.equals("*")) {
                    WORLDS_ENABLED = ((Player) s).getWorld().getUID().toString();
                    s.sendMessage(TAG + " Sucessfully added World" + ((Player) s).getWorld().getName() + " to the list of worlds!");
                    return true;
                }
                WORLDS_ENABLED += "," + ((Player) s).getWorld().getUID().toString();
                s.sendMessage(TAG + " Sucessfully added World" + ((Player) s).getWorld().getName() + " to the list of worlds!");
                break;
            case "listenabledworlds":
                if (!s.isOp()) {
                    s.sendMessage(TAG + " Only OPs can use this command!");
                    return true;
                }
                if (WORLDS_ENABLED.equalsIgnoreCase("*")) {
                    s.sendMessage(TAG + " This plugin is ENABLED in ALL worlds!");
                    return true;
                }
                // Each entry is turned back into a UUID and looked up among the loaded worlds. An
                // entry whose world is not loaded is still listed, as a placeholder line.
                String[] uidSplit = WORLDS_ENABLED.split(",");
                for (String sss : uidSplit) {
                    World w = Bukkit.getWorld(UUID.fromString(sss));
                    if (w != null) {
                        s.sendMessage(TAG + " World " + w.getName());
                    } else {
                        s.sendMessage(TAG + " World Non-Existing World (maybe the world got deleted?)");
                    }
                }
                break;
            case "deletenonexistingworlds":
                if (!s.isOp()) {
                    s.sendMessage(TAG + " Only OPs can use this command!");
                    return true;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                if (WORLDS_ENABLED.equalsIgnoreCase("*")) {
                    s.sendMessage(TAG + " You have already enabled all worlds!");
                    return true;
                }
                // Rebuilds the list, keeping only entries whose world is loaded. Example: "A,B"
                // with only A loaded becomes "A". If nothing survives, the value goes back to "*",
                // which enables the plugin in every world rather than in none.
                uidSplit = WORLDS_ENABLED.split(",");
                WORLDS_ENABLED = "";
                for (String sss : uidSplit) {
                    World w = Bukkit.getWorld(UUID.fromString(sss));
                    if (w != null) {
                        if (WORLDS_ENABLED.isEmpty()) {
                            WORLDS_ENABLED = sss;
                        } else {
                            WORLDS_ENABLED += "," + sss;
                        }
                    }
                }
                if (WORLDS_ENABLED.isEmpty()) {
                    WORLDS_ENABLED = "*";
                }
                s.sendMessage(TAG + " Non-existing worlds have been deleted!");
                break;
            case "removeallworlds":
                if (!s.isOp()) {
                    s.sendMessage(TAG + " Only OPs can use this command!");
                    return true;
                }
                if (Configuration.NEEDS_SAVING == false) {
                    s.sendMessage(TAG + " Modifing variables has been disabled due to errors in loading the config!");
                    s.sendMessage(TAG + " Please check your configuration file and the logs");
                    return true;
                }
                WORLDS_ENABLED = "*";
                s.sendMessage(TAG + " This plugin is now ENABLED in ALL worlds!");
                break;
            default:
                // Any other first argument is tried as a help page number: /team 3 shows page 3,
                // and an unknown word keeps i at 1 and shows page 1.
                i = 1;
                try {
                    i = Integer.parseInt(args[0]);
                } catch (NumberFormatException e) {
                }
                sendInstructions(s, i);
                break;
        }
        return true;
    }

    /**
     * The checks run in this order: the sender is a player, holds team.create and has no team; a
     * tag was given; the tag is alphanumeric, at most 10 characters and unused; the team count is
     * below MAX_TEAMS_SIZE; and the world is enabled. Money is taken only after all of them pass,
     * so a refused request costs nothing.
     */
    private void createTeam(CommandSender s, String[] args) {
        //security checks
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can create a team");
            return;
        }
        if (!s.hasPermission("team.create")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.create)");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m != null) {
            Team t = m.getTeam();
            s.sendMessage(TAG + ChatColor.DARK_RED + " You are already in a Team (" + t.getName() + ")");
            s.sendMessage(TAG + ChatColor.DARK_RED + " Do /t l or /t leave to leave your team");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + ChatColor.AQUA + " Usage: /t c <tag> or /t create <tag>");
            return;
        }
        // all correct with arguments
        String tag = args[1];
        //tag verification
        if (!StringUtils.isAlphaNumberic(tag)) {
            // StringUtils.isAlphaNumberic decides what a valid tag is. The same three tag checks
            // are repeated in changeTag.
            s.sendMessage(TAG + ChatColor.DARK_RED + " Tag must be alphanumberic");
            return;
        }
        if (tag.length() > 10) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " Tag must only contain 1-10 chars");
            return;
        }
        if (Team.getByName(tag) != null) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " That tag is already taken");
            return;
        }
        //max teams size verification
        if (teams.size() >= MAX_TEAMS_SIZE) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " Sorry this server has reached the max numbers of teams");
            return;
        }
        //check if world is enabled for TeamPlugin
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        //values accepted
        // money taking
        if (CREATE_TEAM_PRICE != 0 && EconomyHook.hasEconomySupport) {
            // With too little money the request is refused before anything is taken. With enough,
            // the price is taken first and the team is built afterwards.
            if (EconomyHook.getMoney((Player) s) < CREATE_TEAM_PRICE) {
                s.sendMessage(TAG + ChatColor.RED + " Money required for creating a team: " + CREATE_TEAM_PRICE);
                return;
            }
            EconomyHook.takeMoneyFrom((Player) s, CREATE_TEAM_PRICE);
        }
        //create team
        ArrayList<Member> member = new ArrayList<>();
        // The creator's name is stored lower-cased here, whereas joinTeam passes the name as
        // Bukkit reports it. The member is built with a null team and the true flag, and the list
        // is handed to the Team constructor.
        member.add(new Member(null, true, s.getName().toLowerCase()));
        // The team takes the current GLOBAL_ID and the counter then moves on. With GLOBAL_ID at
        // 12, this team gets 12 and the next one created gets 13.
        Team t = new Team(tag, member,GLOBAL_ID);
        GLOBAL_ID++;
        // The login time starts now, so the new team is not disbanded for inactivity by the next
        // sort.
        t.memberLastLoginTime = System.currentTimeMillis();
        // Each new team gets its own fresh 54-slot inventory as its vault.
        t.vault = Bukkit.createInventory(null, 54, "YOUR TEAM'S VAULT");
        // The creator is online, so the team's online count is raised once.
        t.addPlayersOnline();
        s.sendMessage(TAG + ChatColor.AQUA + " Sucessfully created a team! :D");
        Bukkit.broadcastMessage(TAG + ChatColor.AQUA + " " + s.getName() + " created a team " + t.getName() + " !");
        // The team is added to the list only after the broadcasts. Until this line, sortTeams and
        // /team list do not see it.
        teams.add(t);
    }

    /**
     * Joining needs a pending invite on the target team, which /team invite records through
     * Team.invite. The target team is found with Team.getBySName.
     */
    private void joinTeam(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can join a team");
            return;
        }
        if (!s.hasPermission("team.join")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.join)");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m != null) {
            Team t = m.getTeam();
            s.sendMessage(TAG + ChatColor.DARK_RED + " You are already in a Team (" + t.getName() + ")");
            s.sendMessage(TAG + ChatColor.DARK_RED + " Do /t l or /t leave to leave your team");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + ChatColor.AQUA + " Usage: /t join <team> or /t j <team>");
            return;
        }
        //basic parsing done
        Team t = Team.getBySName(args[1]);
        // An unknown team name ends the command before any invite or size check runs.
        if (t == null) {
            s.sendMessage(TAG + ChatColor.AQUA + " Error: Team named " + args[1] + " does not exist D:");
            return;
        }
        if (!t.hasInvited((Player) s)) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " Error: You must be invited to join the team " + args[1] + "!");
            return;
        }
        // Because the test is >=, a full team refuses: with MAX_MEMBERS_SIZE at 20, a team of 19
        // accepts a 20th member and a team of 20 refuses.
        if (t.listMembers().size() >= MAX_MEMBERS_SIZE) {
            s.sendMessage(TAG + ChatColor.BOLD + " Sorry, the team has reached its max members");
            return;
        }
        // join price
        if (JOIN_TEAM_PRICE != 0 && EconomyHook.hasEconomySupport) {
            // As in createTeam, money is taken only after every check has passed, and only when
            // the price is non-zero and the economy hook reports support.
            if (EconomyHook.getMoney((Player) s) < JOIN_TEAM_PRICE) {
                s.sendMessage(TAG + ChatColor.RED + " Money required for joining a team: " + JOIN_TEAM_PRICE);
                return;
            }
            EconomyHook.takeMoneyFrom((Player) s, JOIN_TEAM_PRICE);
        }
        //join the team
        Member mm = new Member(t, false, s.getName());
        // The new member already carries its team, and it is added with unsafe_addMember only
        // after the size check above.
        t.unsafe_addMember(mm);
        t.addPlayersOnline();
        s.sendMessage(TAG + ChatColor.AQUA + " Sucessfully joined " + args[1] + " xD");
        Bukkit.broadcastMessage(TAG + ChatColor.AQUA + " " + s.getName() + " joined " + t.getName() + " !");
    }

    /**
     * Leaving uses the team.join permission. A mod who leaves does not hand the team over: the
     * call goes to disbandTeam, which applies its own permission and world checks.
     */
    private void leaveTeam(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can leave a team");
            return;
        }
        if (!s.hasPermission("team.join")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.join)");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        // For a mod, leaving and disbanding are the same action, so a mod's /team leave removes
        // the whole team.
        if(m.isMod()){
            disbandTeam(s, args);
            return;
        }
        // do leave
        Team t = m.getTeam();
        // The team was kept in t beforehand, so the removal, the online count and the broadcast
        // still reach it after setTeam(null).
        m.setTeam(null);
        t.unsafe_removeMember(m);
        m.dispose();
        // The leaver is online, having just typed the command, so the team's online count drops by
        // one.
        t.subPlayersOnline();
        Bukkit.broadcastMessage(TAG + ChatColor.AQUA + " " + s.getName() + " left team " + t.getName() + " !");

    }

    /**
     * Only a mod of the team who holds team.create and stands in an enabled world may disband it.
     */
    private void disbandTeam(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can disband a team");
            return;
        }
        if (!s.hasPermission("team.create")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.create)");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        if (!m.isMod()) {
            s.sendMessage(TAG + ChatColor.BOLD + " Only mods can disband a team");
            return;
        }
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        Team t = m.getTeam();
        t.disband();
        Bukkit.broadcastMessage(TAG + ChatColor.AQUA + " " + s.getName() + " disbanded team " + t.getName() + " :O !!");
    }

    /**
     * Hands the mod flag from the sender to another member of the same team. The target is found
     * with Member.getByName and must share the sender's team.
     */
    private void admin(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can pass ownership");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        if (!m.isMod()) {
            s.sendMessage(TAG + ChatColor.BOLD + " Only mods can pass ownership");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + ChatColor.BOLD + " Usage: /t admin <player>");
            return;
        }
        Member mm = Member.getByName(args[1]);
        if (mm == null) {
            s.sendMessage(TAG + ChatColor.BLACK + " Error: Player not found");
            return;
        }
        if (!mm.getTeam().equals(m.getTeam())) {
            s.sendMessage(TAG + ChatColor.BLACK + " Error: " + mm.name() + " is not in your team");
            return;
        }
        // Names are compared ignoring case, so naming oneself in any capitalisation is refused.
        if(m.name().equalsIgnoreCase(mm.name())){
            s.sendMessage(TAG+ChatColor.BLACK+" You cannot pass ownership to yourself!");
            return;
        }
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        // The sender's flag is cleared first and the target's is set afterwards, leaving the
        // target as mod and the sender as a plain member.
        m.setMod(false);
        mm.setMod(true);
        Bukkit.broadcastMessage(TAG + ChatColor.BOLD + " " + m.name() + " has gave ownership to " + mm.name());
    }

    /**
     * Inviting needs the team.invite rank permission rather than a server permission, and it
     * targets an online player found by the start of their name.
     */
    private void invite(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can invite players to a team");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        // hasRankPermission decides this from the member's rank in the team. No server permission
        // is checked for invites.
        if (!m.hasRankPermission("team.invite")) {
            s.sendMessage(TAG + ChatColor.BOLD + " You don't have permission to invite players!");
            s.sendMessage(TAG + ChatColor.BOLD + " Please contact your team's leader");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + ChatColor.BOLD + " Usage: /t i <player>");
            return;
        }
        // getPlayer returns the first online player whose name starts with the text, so a short
        // prefix may pick a different player than the one meant.
        Player p = getPlayer(args[1]);
        if (p == null) {
            s.sendMessage(TAG + ChatColor.BLACK + " Player not found");
            return;
        }
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        // The invited player is told about the invite before it is recorded on the team.
        p.sendMessage(TAG + ChatColor.AQUA + " " + s.getName() + " invited you to " + m.getTeam().getName());
        m.getTeam().invite(p);
        s.sendMessage(TAG + " Sucessfully invited " + p.getDisplayName());
    }

    /**
     * Renaming uses the same rules as createTeam: the tag must be alphanumeric, at most 10
     * characters and not already a team's name.
     */
    private void changeTag(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can change the tag in a team");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        if (!m.isMod()) {
            s.sendMessage(TAG + ChatColor.BOLD + " Only mods can change your team's tag");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + " Usage: /team tag <name>");
            return;
        }
        String tag = args[1];
        //tag verification
        if (!StringUtils.isAlphaNumberic(tag)) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " Tag must be alphanumberic");
            return;
        }
        if (tag.length() > 10) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " Tag must only contain 1-10 chars");
            return;
        }
        if (Team.getByName(tag) != null) {
            s.sendMessage(TAG + ChatColor.DARK_RED + " That tag is already taken");
            return;
        }
        //change tag
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        // The broadcast comes first so it can still show the old name. setName then renames the
        // team, and m.save() is called on the member.
        Bukkit.broadcastMessage(TAG + ChatColor.GOLD + " " + m.getTeam().getName() + " changed their tag to " + args[1]);
        m.getTeam().setName(tag);
        m.save();
    }

    /**
     * Only a mod may set the team's description. It is stored as text on the team's desc field and
     * shown by /team who.
     */
    private void desc(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can change the desc in a team");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        if (!m.isMod()) {
            s.sendMessage(TAG + ChatColor.BOLD + " Only mods can change your team's description");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + " Usage: /team desc <description>");
            return;
        }
        String desc = "";
        // Every word after "desc" is appended with a space in front, so /team desc Best team ever
        // gives " Best team ever", with a leading space.
        for(int i=1;i<args.length;i++){
            desc+=(" "+args[i]);
        }
        //change desc
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        s.sendMessage(TAG + " Successfully changed your team's description to: " + desc);
        m.getTeam().desc = desc;
    }

    /**
     * Opening the vault needs the team.vault server permission, a team of at least two members and
     * the team.chest rank permission.
     */
    private void openVault(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can open a vault");
            return;
        }
        if (!s.hasPermission("team.vault")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.vault)");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        // The size check comes before the rank check, so a one-member team is refused even when
        // its only member is the mod.
        if (m.getTeam().listMembers().size() < 2) {
            s.sendMessage(TAG + ChatColor.BOLD + "Only teams with 2 or more members can use vaults");
            return;
        }
        if (!m.hasRankPermission("team.chest")) {
            s.sendMessage(TAG + " No permission");
            s.sendMessage(TAG + " You have to ask your team leader for the permission!");
            return;
        }
        //open vault
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        ((Player) s).openInventory(m.getTeam().getINV());
    }

    /**
     * Kicking needs both the team.kick server permission and the team.kick rank permission. The
     * target must be in the sender's team and must not be the sender.
     */
    private void kickPlayer(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players use this command!");
            return;
        }
        if (!s.hasPermission("team.kick")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.kick)");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        if (!m.hasRankPermission("team.kick")) {
            s.sendMessage(TAG + ChatColor.BOLD + " You don't have permission to kick players.");
            s.sendMessage(TAG + ChatColor.BOLD + " Please ask your team leader for permission.");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + " Usage: /team kick <name>");
            return;
        }
        // A player with no team gets the same message as one who is in another team.
        Member corr = Member.getByName(args[1]);
        if (corr == null) {
            s.sendMessage(TAG + ChatColor.BLUE + " That player is not in your team");
            return;
        }
        if (!corr.getTeam().equals(m.getTeam())) {
            s.sendMessage(TAG + ChatColor.BLUE + " That player is not in your team");
            return;
        }
        if(corr.equals(m)){
            s.sendMessage(TAG + ChatColor.BLUE + " You cannot kick yourself from your team!");
            return;
        }
        //kick
        if (corr.isOnline()) {
            // Only online members count toward the online total, so the count is lowered only when
            // the kicked member is online.
            corr.getTeam().subPlayersOnline();
        }
        corr.getTeam().unsafe_removeMember(corr);
        Bukkit.broadcastMessage(TAG + ChatColor.GOLD + " " + s.getName() + " kicked " + args[1] + " from team " + m.getTeam().getName());
    }

    /**
     * Flips teamChatMode, which onPlayerChat reads on every message. The mode stays until it is
     * toggled again.
     */
    private void toggleChat(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can change the tag in a team");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + ChatColor.BOLD + " You are not in a team");
            return;
        }
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        m.teamChatMode = !m.teamChatMode;
        s.sendMessage(TAG + ChatColor.BOLD + " Toggled chat mode to " + (m.teamChatMode ? "TEAM" : "PUBLIC") + " chat mode");
    }

    /**
     * A holder of team.invsee can open any team's vault, whether or not the sender is in a team at
     * all.
     */
    private void invsee(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can peek at other teams vault");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Usage: /team invsee <team exact name>");
            return;
        }
        if (!s.hasPermission("team.invsee")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied!");
            return;
        }
        Team t = Team.getByName(args[1]);
        if (t == null) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Team " + args[1] + " not found!");
            return;
        }
        ((Player) s).openInventory(t.getINV());
    }

    /**
     * Setting the home needs the team.home server permission and the team.sethome rank permission.
     * The home becomes the sender's current location.
     */
    private void sethome(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players set the home of their team");
            return;
        }
        if (!s.hasPermission("team.home")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied!");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + " You are not in a team!");
            return;
        }
        if (!m.hasRankPermission("team.sethome")) {
            s.sendMessage(TAG + " You don't have permission to set the home of the team!");
            s.sendMessage(TAG + " Please ask your team leader for permission.");
            return;
        }
        //check if world is enabled for TeamPlugin
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        m.getTeam().sethome(((Player) s).getLocation());
        // The change is announced to the team only, not to the whole server.
        m.getTeam().broadcast(TAG + " " + s.getName() + " has set a new home for your team!");
    }

    /**
     * Teleports to the stored home. The world check uses the sender's current world, so a player
     * standing in a disabled world is refused even if the home lies in an enabled one.
     */
    private void home(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players set the home of their team");
            return;
        }
        if (!s.hasPermission("team.home")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied!");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + " You are not in a team!");
            return;
        }
        // The missing-home check comes before the world check, so that message wins when both
        // apply.
        if (m.getTeam().getHome() == null) {
            s.sendMessage(TAG + " Your team does not have a home!");
            s.sendMessage(TAG + " Use /team sethome to set a home!");
            return;
        }
        //check if world is enabled for TeamPlugin
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        ((Player) s).teleport(m.getTeam().getHome());
    }

    /**
     * Calls ally on the sender's team and then reads the resulting relationship. ALLY means both
     * sides now agree, and both are told. Anything else is reported to the other team as a
     * request, together with the command that accepts it.
     */
    private void ally(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can use this command!");
            return;
        }
        if (!s.hasPermission("team.ally")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.ally)!");
            return;
        }
        if (!ALLOW_RELATIONSHIP) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Relationships are disabled!");
            return;
        }
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + " You are not in a team!");
            return;
        }
        if (!m.hasRankPermission("team.relationship")) {
            s.sendMessage(TAG + " You do not have the permission to do this in your team!");
            s.sendMessage(TAG + " Please contact your team's leader.");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + " Usage: /team ally <team name>");
            return;
        }
        Team t = Team.getBySName(args[1]);
        if (t == null) {
            s.sendMessage(TAG + " Team " + args[1] + " not found.");
            return;
        }

        Team tt = m.getTeam();
        tt.ally(t);
        // The outcome is read back from the sender's team, so the message depends only on what
        // ally left behind, not on which team asked first.
        if (tt.relationshipBetween(t) == Team.Relationship.ALLY) {
            tt.broadcast(TAG + " Your team is now allied to team " + t.getName());
            t.broadcast(TAG + " Your team is now allied to team " + tt.getName());
        } else {
            t.broadcast(TAG + " " + tt.getName() + " wishes to be your ally.");
            t.broadcast(TAG + " Type /team ally " + tt.getName() + " to accept.");
            tt.broadcast(TAG + " Ally request sent");
        }
    }

    /**
     * Unlike ally, nothing has to be accepted: after enemy(t), both teams are told at once that
     * they are enemies.
     */
    private void enemy(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can use this command!");
            return;
        }
        if (!s.hasPermission("team.enemy")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.enemy)!");
            return;
        }
        if (!ALLOW_RELATIONSHIP) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Relationships are disabled!");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + " You are not in a team!");
            return;
        }
        if (!m.hasRankPermission("team.relationship")) {
            s.sendMessage(TAG + " You do not have the permission to do this in your team!");
            s.sendMessage(TAG + " Please contact your team's leader.");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + " Usage: /team enemy <team name>");
            return;
        }
        //check if world is enabled for TeamPlugin
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        Team t = Team.getBySName(args[1]);
        if (t == null) {
            s.sendMessage(TAG + " Team " + args[1] + " not found.");
            return;
        }

        Team tt = m.getTeam();
        tt.enemy(t);
        tt.broadcast(TAG + " Your team is now enemied to team " + t.getName());
        t.broadcast(TAG + " Your team is now enemied to team " + tt.getName());
    }

    /**
     * Uses the same checks as ally and enemy, with team.neutral as the server permission. The
     * world is checked here before the team lookup.
     */
    private void neutral(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can use this command!");
            return;
        }
        if (!s.hasPermission("team.neutral")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.neutral)!");
            return;
        }
        if (!ALLOW_RELATIONSHIP) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Relationships are disabled!");
            return;
        }
        //check if world is enabled for TeamPlugin
        if (!isInEnabledWorld(((Player) s).getWorld().getUID())) {
            s.sendMessage(TAG + " The plugin is disabled in this world!");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + " You are not in a team!");
            return;
        }
        if (!m.hasRankPermission("team.relationship")) {
            s.sendMessage(TAG + " You do not have the permission to do this in your team!");
            s.sendMessage(TAG + " Please contact your team's leader.");
            return;
        }
        if (args.length < 2) {
            s.sendMessage(TAG + " Usage: /team neutral <team name>");
            return;
        }
        Team t = Team.getBySName(args[1]);
        if (t == null) {
            s.sendMessage(TAG + " Team " + args[1] + " not found.");
            return;
        }

        Team tt = m.getTeam();
        // neutral is applied first, and the relationship is then read back to choose the messages
        // below.
        tt.neutral(t);
        // While the other team still lists this one as an enemy, the change is announced as a
        // request. Otherwise both teams are told they are now neutral.
        if (tt.relationshipBetween(t) == Team.Relationship.ENEMY) {
            t.broadcast(TAG + " " + tt.getName() + " wishes to be neutral.");
            tt.broadcast(TAG + " Neutral request sent.");
        } else {
            t.broadcast(TAG + " Your team is neutral to " + tt.getName());
            tt.broadcast(TAG + " Your team is neutral to " + t.getName());
        }
    }

    /**
     * Without an argument it shows the sender's own team. With one, the text is tried first as a
     * member name, and as a team name only if no member matches.
     */
    private void relationship(CommandSender s, String[] args) {
        if (args.length < 2) {
            Member m = Member.getByName(s.getName());
            if (m == null) {
                s.sendMessage(TAG + " You are not in a team!");
                return;
            }
            // Names are appended as ", name", so the line reads "Allies: , A, B" with a leading
            // separator. With no allies, only the label is sent.
            String allies = ChatColor.BLUE + "Allies: " + ChatColor.GREEN;
            String enemies = ChatColor.BLUE + "Enemies: " + ChatColor.RED;
            for (Team t : m.getTeam().listAllies()) {
                allies += ", " + t.getName();
            }
            for (Team t : m.getTeam().listEnemies()) {
                enemies += ", " + t.getName();
            }
            s.sendMessage(allies);
            s.sendMessage(enemies);
            return;
        }
        Member m = Member.getBySName(args[1]);
        Team tt = null;
        if (m == null) {
            tt = Team.getBySName(args[1]);
        }
        if (tt == null && m == null) {
            s.sendMessage(TAG + " Team or member not found!");
            return;
        }
        if (tt == null) {
            tt = m.getTeam();
        }
        // Here ally names are coloured red, unlike the green used when the sender's own team is
        // shown.
        String allies = ChatColor.BLUE + "Allies: " + ChatColor.RED;
        String enemies = ChatColor.BLUE + "Enemies: " + ChatColor.RED;
        for (Team t : tt.listAllies()) {
            allies += ", " + t.getName();
        }
        for (Team t : tt.listEnemies()) {
            enemies += ", " + t.getName();
        }
        s.sendMessage(allies);
        s.sendMessage(enemies);
    }

    /**
     * Only a mod may change the rank of a member of the same team. The rank name is upper-cased
     * before valueOf, so it is matched against the Rank constants regardless of the case typed.
     */
    private void rank(CommandSender s, String[] args) {
        if (!(s instanceof Player)) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Only players can use this command!");
            return;
        }
        if (!s.hasPermission("team.rank")) {
            s.sendMessage(TAG + ChatColor.YELLOW + " Permission denied (team.rank)!");
            return;
        }
        Member m = Member.getByName(s.getName());
        if (m == null) {
            s.sendMessage(TAG + " You are not in a team!");
            return;
        }
        if (args.length < 3) {
            s.sendMessage(TAG + " Usage: /team rank <player> <new rank>");
            return;
        }
        if (!m.isMod()) {
            s.sendMessage(TAG + " Only team leaders can modify ranks for players!");
            return;
        }
        Rank r;
        try {
            r = Rank.valueOf(args[2].toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unknown name lists every Rank constant in lower case, each one after ", ".
            s.sendMessage(TAG + " Rank not found!");
            String ss = ChatColor.GOLD + "Available ranks: ";
            for (Rank rr : Rank.values()) {
                ss = ss + ", " + rr.name().toLowerCase();
            }
            s.sendMessage(ss);
            return;
        }
        Member mb = Member.getByName(args[1]);
        if (mb == null) {
            s.sendMessage(TAG + " Player " + args[1] + " not found.");
            return;
        }
        if (mb.getTeam() != m.getTeam()) {
            s.sendMessage(TAG + " That player is not in your team!");
            return;
        }
        mb.setRank(r);
        mb.getTeam().broadcast(TAG + " " + s.getName() + " moved " + mb.name() + " to rank " + r.name().toLowerCase());
    }

    /**
     * Runs at MONITOR priority but still changes the event. Direct hits between players of the
     * same team or of allied teams are cancelled, and an enemy's melee hit gets one extra point of
     * damage. Projectile hits from a player are cancelled for the same team or allies, but get no
     * extra damage.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerHitPlayer(EntityDamageByEntityEvent e) {
        if (!isInEnabledWorld(e.getEntity().getWorld().getUID())) {
            return;
        }
        if (e.getDamager() instanceof Player && e.getEntity() instanceof Player) {
            Player p = (Player) e.getDamager();
            Player damaged = (Player) e.getEntity();
            // If either player has no team, getByName returns null and the call on it throws. The
            // catch then leaves the event as it was, so teamless players fight normally.
            try {
                Member m = Member.getByName(p.getName());
                Member mm = Member.getByName(damaged.getName());
                if (m.getTeam().equals(mm.getTeam())) {
                    e.setCancelled(true);
                }
                if (m.getTeam().relationshipBetween(mm.getTeam()) == Team.Relationship.ALLY) {
                    e.setCancelled(true);
                }
                if (m.getTeam().relationshipBetween(mm.getTeam()) == Team.Relationship.ENEMY) {
                    // Adds one point to whatever damage the event already carries: a hit of 4
                    // becomes 5.
                    e.setDamage(e.getDamage() + 1);
                }
            } catch (Exception ee) {
            }
        }
        if (e.getDamager() instanceof Projectile) {
            Projectile projectile = (Projectile) e.getDamager();
            // Here getShooter returns a LivingEntity, so only shots fired by a player are handled.
            // Arrows from other shooters fall through untouched.
            LivingEntity shooter = projectile.getShooter();
            if (shooter instanceof Player) {
                if (e.getEntity() instanceof Player) {
                    Player p = (Player) shooter;
                    Player damaged = (Player) e.getEntity();
                    try {
                        Member m = Member.getByName(p.getName());
                        Member mm = Member.getByName(damaged.getName());
                        if (m.getTeam().equals(mm.getTeam())) {
                            e.setCancelled(true);
                        }
                        if (m.getTeam().relationshipBetween(mm.getTeam()) == Team.Relationship.ALLY) {
                            e.setCancelled(true);
                        }
                    } catch (Exception eee) {
                    }
                }
            }
        }
    }

    /**
     * AsyncPlayerChatEvent may fire off the server thread, so this handler reads team and member
     * state from that thread. Players with no team, or standing in a disabled world, chat
     * normally.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        if (Member.getByName(e.getPlayer().getName()) == null) {
            return;
        }
        if (!isInEnabledWorld(e.getPlayer().getWorld().getUID())) {
            return;
        }
        // Team chat mode is read from the member's teamChatMode flag, which /team chat toggles.
        // When it is off, the message stays public and only gains the team name as a prefix, with
        // "**" in front for mods.
        if (!Member.getByName(e.getPlayer().getName()).teamChatMode) {
            Member m = Member.getByName(e.getPlayer().getName());
            if (m.isMod()) {
                e.setFormat(ChatColor.AQUA + "**" + m.getTeam().getName() + ChatColor.RESET + " " + e.getFormat());
            } else {
                e.setFormat(ChatColor.AQUA + m.getTeam().getName() + ChatColor.RESET + " " + e.getFormat());
            }
            return;
        }
        //team chat
        e.setCancelled(true);
        // Team chat cancels the public message and sends it to each online member, the sender
        // included. Mods are labelled **[Leader]**, and everyone else by their rank's rname.
        Member mm = Member.getByName(e.getPlayer().getName());
        ArrayList<Member> m = mm.getTeam().listMembers();
        boolean isMod = mm.isMod();
        for (Member me : m) {
            if (me.isOnline()) {
                me.getPlayer().sendMessage(ChatColor.GREEN + (isMod ? "**[Leader]**" : mm.getRank().rname) + " " + e.getPlayer().getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * With ignoreCancelled set, cancelled deaths are skipped. A kill counts only when the victim
     * is a player in an enabled world and the killer is a player with a team. The killer's team
     * then gains one kill, which feeds the top list in sortTeams.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKillPlayer(EntityDeathEvent e) {
        if (!(e.getEntity() instanceof Player)) {
            return;
        }
        if (!isInEnabledWorld(e.getEntity().getWorld().getUID())) {
            return;
        }
        Player p = e.getEntity().getKiller();
        if (p == null) {
            return;
        }
        Member m = Member.getByName(p.getName());
        if (m == null) {
            return;
        }
        m.getTeam().addToKills();
    }

    /**
     * A case-insensitive prefix match over the online players, in the order Bukkit returns them.
     * An exact name does not beat an earlier prefix match: with Abc listed before Ab,
     * getPlayer("ab") returns Abc.
     */
    private Player getPlayer(String name) {
        Player[] p = Bukkit.getOnlinePlayers();
        for (Player pp : p) {
            if (pp.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return pp;
            }
        }
        return null;
    }

    /**
     * Disbands inactive teams, sorts the remaining teams by players online
     * (most first) using insertion sort and rebuilds the top five teams by kills.
     */
    private synchronized void sortTeams() {
        ArrayList<Team> newList = new ArrayList<>();
        ArrayList<Team> newListByKills = new ArrayList<>();
        for (int i = 0; i < teams.size(); i++) {
            // The team is disbanded when more than DAYS_INACTIVE_DISBAND days have passed since
            // memberLastLoginTime. The 24L makes the product a long: with 7 days the limit is
            // 604,800,000 ms, and with 30 days it is 2,592,000,000 ms, which is past the int
            // maximum of 2,147,483,647.
            Team t = teams.get(i);
            System.out.println(t.getName());
            //check for inactivity
            if (System.currentTimeMillis() - t.memberLastLoginTime > DAYS_INACTIVE_DISBAND * 24L * 60 * 60 * 1000) {
                //time to delete team
                final String tName = t.getName();
                // The broadcast is handed to the scheduler to run on the next server tick instead
                // of being sent from here.
                Bukkit.getScheduler().runTask(TeamPlugin.this, new Runnable() {
                    @Override
                    public void run() {
                        Bukkit.broadcastMessage(TeamPlugin.TAG + " The team " + tName + " was disbanded because of inactivity!");
                    }
                });
                // The team is disbanded without being removed from teams. It is never added to
                // newList, so it drops out when the field is replaced by the sorted list.
                t.disbandWithoutRemoving();
            } else {
                //pos insertion sort
                if (!newList.isEmpty()) {
                    // Each team is inserted before the first one with no more players online,
                    // which keeps the list highest first, and ties go in front. Example with
                    // online counts 2, 5, 2 in list order: [2], then [5, 2], then the second 2
                    // stops at index 1, giving [5, 2, 2].
                    boolean hasAdd = false;
                    for (int j = 0; j < newList.size(); j++) {
                        Team tt = newList.get(j);
                        if (t.getPlayersOnline() >= tt.getPlayersOnline()) {
                            newList.add(j, t);
                            hasAdd = true;
                            break;
                        }
                    }
                    if (!hasAdd) {
                        newList.add(t);
                    }
                } else {
                    newList.add(t);
                }
            }
        }
        //load teams as sorted list
        this.teams = newList;
        //for top kills list
        for (int i = 0; i < teams.size(); i++) {
            Team t = teams.get(i);
            if (!newListByKills.isEmpty()) {
                boolean hasAdd = false;
                for (int j = 0; j < newListByKills.size(); j++) {
                    Team tt = newListByKills.get(j);
                    if (t.getKills() >= tt.getKills()) {
                        newListByKills.add(j, t);
                        hasAdd = true;
                        if (newListByKills.size() > 5) {
                            newListByKills.remove(5);
                        }
                        break;
                    }
                }
                if (!hasAdd && newListByKills.size() < 5) {
                    newListByKills.add(t);
                }
            } else {
                newListByKills.add(t);
            }
        }
        // The field is replaced with the finished list in one step, so /team top reads either the
        // old top five or the new one.
        topTeamsByKills = newListByKills;


    }

    /**
     * Pages 1 to 5 each end with a pointer to the next page number. Any other number prints "Page
     * not found." and returns before that pointer is sent.
     */
    private static void sendInstructions(CommandSender s, int page) {
        s.sendMessage(TAG + ChatColor.GOLD + " List of TeamPlugin commands , page " + page + "/5");
        switch (page) {
            case 1:
                s.sendMessage(TAG + ChatColor.GOLD + " /team version - Displays the version of this plugin for debugging");
                s.sendMessage(TAG + ChatColor.GOLD + " /team readme - Displays the readme file of the plugin.");
                s.sendMessage(TAG + ChatColor.GOLD + " /team create <tag> - Creates a team");
                s.sendMessage(TAG + ChatColor.GOLD + " /team invite <name> - Invites a player");
                s.sendMessage(TAG + ChatColor.GOLD + " /team join <team name> - Joins a team");
                break;
            case 2:
                s.sendMessage(TAG + ChatColor.GOLD + " /team leave - Leaves the team");
                s.sendMessage(TAG + ChatColor.GOLD + " /team disband - Disbands the team");
                s.sendMessage(TAG + ChatColor.GOLD + " /team chat - Toggles team chat mode");
                s.sendMessage(TAG + ChatColor.GOLD + " /team vault - Opens vault");
                s.sendMessage(TAG + ChatColor.GOLD + " /team tag <name> - Changes the team name");
                break;
            case 3:
                s.sendMessage(TAG + ChatColor.GOLD + " /team admin <name> - Passes ownership");
                s.sendMessage(TAG + ChatColor.GOLD + " /team shop - Opens the shop");
                // The force-disband line appears only for senders holding team.forcedisband, the
                // permission the command checks.
                if (s.hasPermission("team.forcedisband")) {
                    s.sendMessage(TAG + ChatColor.GOLD + " /team fdisband <team name> - Forcibly disbands a team");
                }
                break;
            case 4:
                s.sendMessage(TAG + ChatColor.GOLD + " Relationships:");
                s.sendMessage(TAG + ChatColor.GOLD + " /team ally <team name> - Allies another team");
                s.sendMessage(TAG + ChatColor.GOLD + " /team enemy <team name> - Enemies another team");
                s.sendMessage(TAG + ChatColor.GOLD + " /team neutral <team name> - Neutrals a team.");
                s.sendMessage(TAG + ChatColor.GOLD + " /team relationship [team name] - Shows the relationship of the team.");
                break;
            case 5:
                s.sendMessage(TAG + ChatColor.GOLD + " Commands for OPs:");
                s.sendMessage(TAG + ChatColor.GOLD + " /team addenabledworld - Adds the current world you are standing on to the list of worlds");
                s.sendMessage(TAG + ChatColor.GOLD + " /team listenabledworlds - Adds the current world you are standing on to the list of worlds");
                s.sendMessage(TAG + ChatColor.GOLD + " /team deletenonexistingworlds - Deletes deleted worlds from the list of worlds");
                s.sendMessage(TAG + ChatColor.GOLD + " /team removeallworlds - Deletes all worlds from the list, thus enables this plugin in all worlds");
                break;
            default:
                s.sendMessage(TAG + ChatColor.GOLD + " Page not found.");
                return;
        }
        s.sendMessage(TAG + ChatColor.GOLD + " Type /team help " + (page + 1) + " to view the next page!");
    }

    /**
     * Catches /team version and /team readme before the command runs, so for players those two
     * never reach onCommand. Console senders do not raise this event and still reach them through
     * onCommand.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent e){
        // Each pair of spaces becomes one, and the result is not scanned again. "/team  version"
        // with two spaces matches, but three spaces leave two and no longer match. Any text after
        // the subcommand is allowed, so "/team versions" matches too.
        String s = e.getMessage().toLowerCase().replaceAll("  ", " ");
        if(s.startsWith("/team version")){
            e.setCancelled(true);
            sendVersion(e.getPlayer());
        }
        else if(s.startsWith("/team readme")){
            sendReadme(e.getPlayer());
            e.setCancelled(true);
        }
    }
    /**
     * Compares the UUID's string form exactly with each comma-separated entry. With WORLDS_ENABLED
     * set to "A,B", a world whose UUID string is B passes and any other world fails.
     */
    private boolean isInEnabledWorld(UUID u) {
        if (WORLDS_ENABLED.equalsIgnoreCase("*")) {
            return true;
        }
        String[] s = WORLDS_ENABLED.split(",");
        for (String ss : s) {
            if (ss.equals(u.toString())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Prints a fixed block of authorship and licence lines between two TAG headers.
     */
    private static void sendReadme(CommandSender s){
        s.sendMessage(TAG + "----README:----");
        s.sendMessage("Author : Alex (alex.dev@mail.example)");
        s.sendMessage("License: All rights reserved");
        s.sendMessage("TeamPlugin Download, Installation, and Configuration Readme Files");
        s.sendMessage(" Copyright © 2013, alex.dev@mail.example. All rights reserved.");
        s.sendMessage(" This plugin is currently maintained by alex.dev@mail.example .");
        s.sendMessage(" This plugin is owned by alex.dev@mail.example");
        s.sendMessage(" Feel free to contact the author of this plugin via alex.dev@mail.example when encountering problems about this license.");
        s.sendMessage(TAG + "----README----");
    }
    /**
     * Static, but reads inst for the plugin description, so it needs onEnable to have set inst
     * first.
     */
    private static void sendVersion(CommandSender s){
        s.sendMessage(TAG + ChatColor.GOLD + " TeamPlugin version "+inst.getDescription().getVersion()+" made by AlexDev at dev.bukkit.org");
        s.sendMessage(TAG + ChatColor.GOLD + " Offical Site: plugins.example/teamplugin/");
        s.sendMessage(TAG + ChatColor.GOLD + " Owner and developer of this plugin: AlexDev at dev.bukkit.org");
        s.sendMessage(TAG + ChatColor.GOLD + " Need technical support? Feel free to contact the");
        s.sendMessage(TAG + ChatColor.GOLD + " manager of this plugin via alex.dev@mail.example");
    }
    public static TeamManager getApiManager() {
        return api;
    }

    /**
     * Any difference between the installed version string and UPDATE.latestVersionName counts as
     * not updated. Only an exact equal string, or a failed query, suppresses the update notice.
     */
    private boolean isUpdated() {
        String s = getDescription().getVersion();
        // The query runs on the calling thread, which in this class is the background loop started
        // in onEnable, never the server thread.
        UPDATE.query();
        String sF = UPDATE.latestVersionName;
        return sF == null || s.equals(sF);
    }

    /**
     * Returns a new array of the current teams, so callers can walk it while the list itself is
     * changed or replaced.
     */
    protected Team[] listTeams() {
        return teams.toArray(new Team[teams.size()]);
    }

    public static TeamPlugin getInstance() {
        return inst;
    }
}
