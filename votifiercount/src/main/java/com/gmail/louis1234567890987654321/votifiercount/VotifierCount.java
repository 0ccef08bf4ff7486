/*
 * Counts player votes that arrive as Votifier events, keeps each total in a DataManager built from
 * VotesLoader, and runs configured console commands as rewards. onEnable must run first: it loads
 * or generates config.yml, reads the save and reset settings, and turns the numeric keys of
 * rewards.every into a sorted int array that onVote scans. onVote raises the stored count, then
 * runs "achieve" commands for the exact new total and "every" commands for each key that divides
 * it. Commands show, rank or reset the counts, and fakevotes pushes a built vote through the same
 * onVote path.
 */
package com.gmail.louis1234567890987654321.votifiercount;

import com.gmail.louis1234567890987654321.datamanagerapi.DataManager;
import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
    * The main class for VotifierCount plugin
    */
public class VotifierCount extends JavaPlugin implements Listener {

    /**
     * Lookups into this store always pass a lower-cased name, so "Steve" and "steve" share one
     * record.
     */
    private DataManager<VotesData> d;
    private VotesLoader vLoader;
    private String TAG = ChatColor.RED + "[" + ChatColor.WHITE + "VotifierCount" + ChatColor.RED + "] " + ChatColor.AQUA;

    /**
     * A relative path, so it is resolved against the server's working directory rather than the
     * plugin's data folder.
     */
    private static File CONFIG_FILE = new File("plugins/VotifierCount/config.yml");
    private static YamlConfiguration CONFIG;

    private boolean saveData;
    private String resetTime;

    private ConfigurationSection everySection,reachSection;
    /**
     * Sorted numeric keys of rewards.every, parsed once here so onVote does not parse keys on
     * every vote; an empty array when the section is absent.
     */
    private int[] everySectionFastInt;

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this,this);
        vLoader = new VotesLoader();
        d = DataManager.generateDataManager("votifiercount",this,vLoader);

        CONFIG = new YamlConfiguration();

        // A missing file makes generateConfigFile fill CONFIG with defaults before the reads
        // below. Other load errors leave CONFIG empty, so the getters fall back to save-data true
        // and resets "never", and both reward sections are null.
        try {
            CONFIG.load(CONFIG_FILE);
        } catch (FileNotFoundException ex) {
            generateConfigFile();
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, null, ex);
        } catch (InvalidConfigurationException ex) {
            getLogger().log(Level.SEVERE, null, ex);
        }

        saveData = CONFIG.getBoolean("save-data",true);
        resetTime = CONFIG.getString("resets","never");
        everySection = CONFIG.getConfigurationSection("rewards.every");
        reachSection = CONFIG.getConfigurationSection("rewards.achieve");
        if (everySection != null) {
            List<Integer> l = new ArrayList<>();
            Set<String> s = everySection.getKeys(false);
            for (String ss : s) {
                int x;
                try {
                    x = Integer.parseInt(ss);
                } catch (NumberFormatException e) {continue;}
                l.add(x);
            }
            // ArrayUtils.toPrimitive unboxes the Integer[] into the int[] used by the loop in
            // onVote.
            everySectionFastInt = ArrayUtils.toPrimitive(l.toArray(new Integer[l.size()]));

            Arrays.sort(everySectionFastInt);
        } else {
            everySectionFastInt = new int[0];
        }

        // Only these three values start a reset timer; "never" or any other value schedules
        // nothing.
        if (resetTime.equalsIgnoreCase("monthly") || resetTime.equalsIgnoreCase("weekly") || resetTime.equalsIgnoreCase("yearly")) {
            // Repeats every 5 ticks after a 5-tick delay, about four times a second at the normal
            // 20 ticks per second, so it runs many times within the minute 00:00 and relies on
            // resetDay to reset only once.
            Bukkit.getScheduler().runTaskTimerAsynchronously(this,new Runnable() {
                // The day of the last reset, so the task resets once in the minute 00:00.
                private String resetDay;

                @Override
                public void run() {

                    SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                    Date d = new Date();
                    d.setTime(System.currentTimeMillis());

                    // Both checks together limit the rest of the method to the minute 00:00.
                    if (!hourFormat.format(d).equals("00")) return;
                    if (!minuteFormat.format(d).equals("00")) return;

                    SimpleDateFormat dayFormat = null;

                    // Each pattern yields 1 on the first day of its period: "dd" on day 1 of the
                    // month, "u" on Monday, "DDD" on day 1 of the year.
                    switch (resetTime.toLowerCase()) {
                        case "monthly":
                            dayFormat = new SimpleDateFormat("dd");
                            break;
                        case "weekly":
                            dayFormat = new SimpleDateFormat("u");
                            break;
                        case "yearly":
                            dayFormat = new SimpleDateFormat("DDD");
                            break;
                    }

                    try {

                        // Year plus day-of-year is unique for each calendar day, so comparing it
                        // to resetDay blocks a second reset later in the same minute.
                        String day = new SimpleDateFormat("yyyyDDD").format(d);
                        if (Integer.parseInt(dayFormat.format(d)) == 1 && !day.equals(resetDay)) {
                            resetDay = day;
                            // The qualified name is needed because the local Date d above shadows
                            // the plugin's d field.
                            VotifierCount.this.d.resetAllData();
                            Bukkit.broadcastMessage(VotifierCount.this.TAG + "The votes has been reset!");
                        }

                    } catch (Exception e) {
                        // Any failure is logged and the timer keeps running, so a later midnight
                        // can still reset.
                        VotifierCount.this.getLogger().log(Level.WARNING,"Error in resetting votes",e);
                    }


                }
            },5L,5L);
        }

    }

    /**
     * Writes default values into CONFIG and saves them. Under rewards.every a key runs its
     * commands on each multiple of that count, while under rewards.achieve it runs them once when
     * the total equals that key; "<player>" is replaced by the voter's name.
     */
    public void generateConfigFile() {
        CONFIG.set("resets","never");
        CONFIG.set("rewards.every.3.commands",java.util.Arrays.asList("say <player> has voted 3 times and earned $300 !","eco give <player> 300 "));
        CONFIG.set("rewards.every.3.description",java.util.Arrays.asList("&bGet $300 every 3 votes!"));
        CONFIG.set("rewards.every.5.commands",java.util.Arrays.asList("say <player> has voted 5 times and earned $1000 !","eco give <player> 1000 "));
        CONFIG.set("rewards.every.5.description",java.util.Arrays.asList("&bGet $1000 every 5 votes!"));

        CONFIG.set("rewards.achieve.50.commands",java.util.Arrays.asList("say <player> has reached 50 votes and earned $10000 !","eco give <player> 10000 "));
        CONFIG.set("rewards.achieve.50.description",java.util.Arrays.asList("&cYou get $10000 when you reach 50 votes!"));
        CONFIG.set("rewards.achieve.100.commands",java.util.Arrays.asList("say <player> has reached 100 votes and earned $100000 !","eco give <player> 100000 "));
        CONFIG.set("rewards.achieve.100.description",java.util.Arrays.asList("&cYou get $100000 when you reach 100 votes!"));

        CONFIG.set("save-data",true);

        try {
            CONFIG.save(CONFIG_FILE);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE,"Error generating config file",ex);
        }
    }

    @Override
    public void onDisable() {
        // Data managers are saved before the reset timer is cancelled.
        DataManager.removeAndSaveDataManagers(this);
        Bukkit.getScheduler().cancelTasks(this);
    }

    @Override
    public boolean onCommand(CommandSender s , Command c , String lbl , String[] args) {
        switch (c.getName().toLowerCase()) {
            case "votes":
                // With no argument a player sees their own count, while the console, which has no
                // count, gets usage text.
                if (args.length < 1) {
                    if (!(s instanceof Player)) {
                        s.sendMessage(TAG + "Usage: /votes <name>");
                        s.sendMessage(TAG + "Type /vchelp for more help!");
                        return true;
                    }
                    int votes = d.getData(s.getName().toLowerCase()).votes;
                    s.sendMessage(TAG + "You have " + ChatColor.GREEN + votes + ChatColor.AQUA + " votes!");
                    return true;
                }
                // A null result means no record exists under that lower-cased name.
                VotesData v = d.getData(args[0].toLowerCase());
                if (v == null) {
                    s.sendMessage(TAG + ChatColor.YELLOW + args[0] + ChatColor.AQUA + " hasn't voted for this server!");
                    return true;
                }
                s.sendMessage(TAG + "Player " + ChatColor.YELLOW + args[0] + ChatColor.AQUA + " has " + ChatColor.GREEN + v.votes + ChatColor.AQUA + " votes!");
                break;
            case "topvotes":
                s.sendMessage(ChatColor.RED + "----" + TAG + ChatColor.RED + "----");

                    s.sendMessage("Showing top votes:");
                // A null list is treated as no votes at all.
                List<Map.Entry<String, Integer>> top = d.getTopData("votes");
                if (top == null) {
                    s.sendMessage(TAG + "No one has voted for this server :O");
                    return true;
                }
                // i is the 1-based rank shown to the sender, so the entry is read at i-1.
                for (int i = 1; i < top.size() +1 ;i++) {
                    Map.Entry<String,Integer> e = top.get(i-1);
                    // An entry with Integer.MIN_VALUE ends the listing; later entries are not
                    // shown.
                    if (e.getValue() == Integer.MIN_VALUE) break;
                    
                    s.sendMessage(ChatColor.LIGHT_PURPLE + "#" + i + ChatColor.YELLOW + " IGN: " + e.getKey() + " " + ChatColor.GREEN + " " + e.getValue() + " votes");
                }
                s.sendMessage(ChatColor.RED + "----" + TAG + ChatColor.RED + "----");
                
                break;
            case "resetvotes":
                s.sendMessage(TAG + " Resetting ALL votes...");
                d.resetAllData();
                s.sendMessage(TAG + " ALL votes has been reset!");
                break;
            case "fakevotes":
                // The built vote carries only a username and is passed straight to onVote, so it
                // is counted and rewarded like a real vote.
                Vote vo = new Vote();
                if (args.length < 1) {
                    vo.setUsername(s.getName());
                } else {
                    vo.setUsername(args[0]);
                }
                VotifierEvent e = new VotifierEvent(vo);
                onVote(e);
                break;
                
                
        }
        
        return true;
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent e){
        if (e.getMessage().toLowerCase().startsWith("/vcversion")) {
            e.getPlayer().sendMessage(ChatColor.GREEN + "This server is using VotifierCount v" + getDescription().getVersion() + " by PluginAuthor");
            e.getPlayer().sendMessage(ChatColor.GREEN + "Official site: http://votifiercount.example/");
            e.getPlayer().sendMessage(ChatColor.GREEN + "This plugin depends on DataManagerAPI and Votifier!");
        } else if(e.getMessage().toLowerCase().startsWith("/vchelp")) {
            e.getPlayer().sendMessage(ChatColor.GREEN + "This server is using VotifierCount v" + getDescription().getVersion() + " by PluginAuthor");
            e.getPlayer().sendMessage(ChatColor.GREEN + "Official site: http://votifiercount.example/");
            e.getPlayer().sendMessage(ChatColor.GREEN + "/votes <player> - Displays votes of a player!");
            e.getPlayer().sendMessage(ChatColor.GREEN + "/topvotes - Shows the top 5 voters!");
            e.getPlayer().sendMessage(ChatColor.GREEN + "/resetvotes - Resets the WHOLE server votes (Deletes ALL data from your MySQL server if you have one)!");
        }
    }


    /**
     * True only for a non-null, non-empty string with no whitespace; "Steve" passes and "Steve op"
     * fails, so the substituted name stays one command argument.
     */
    private static boolean isCommandArgument(String name) {
        return name != null && name.matches("\\S+");
    }

    @EventHandler
    public void onVote(VotifierEvent e) {
        // When the lookup returns null the vote is ignored entirely: no count and no rewards.
        VotesData vd = d.getData(e.getVote().getUsername().toLowerCase());
        if (vd != null) {
            // The new total is computed before the increment so rewards use it even when save-data
            // is false and the stored count stays unchanged; a stored 4 gives predictVotes 5.
            int predictVotes = vd.votes+1;
            if (saveData) {
                vd.votes++;
                // Only when the voter is not online is the record saved at once with forceSave.
                if (Bukkit.getPlayerExact(e.getVote().getUsername()) == null) {
                    d.forceSave(vd);
                }
                // The manager is told the new votes value, e.g. so its ranking data can follow the
                // change.
                d.onValueChange("votes", vd, predictVotes);

            }

            // Process reward
            String name = e.getVote().getUsername();
            if (!isCommandArgument(name)) {
                getLogger().warning("Skipping vote rewards for a username that is not a single command argument");
                return;
            }
            if (reachSection != null) {
                // Achieve rewards fire only on an exact match, so with the default keys the 50th
                // and 100th votes pay and the 51st does not.
                List<String> strList = reachSection.getStringList(predictVotes + ".commands");
                for (int i = 0;i < strList.size();i++) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), strList.get(i).replace("<player>", name));

                }
            }
            if (everySection != null) {

                // Every key that divides the new total fires; with keys 3 and 5, vote 15 runs both
                // sets, vote 6 only key 3, and vote 7 neither.
                for (int i : everySectionFastInt) {
                    if (predictVotes % i == 0) {
                        List<String> strList = everySection.getStringList(i + ".commands");
                        for (int j = 0;j < strList.size();j++) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), strList.get(j).replace("<player>", name));

                        }
                    }
                }
            }

        }
    }
}
