/*
 * Plugin entry point that, when enabled, reads config.yml under plugins/DataManagerAPI, may open
 * one MySQL connection, and publishes itself as the static instance that DataManager relies on. A
 * non-null connection from getConnection selects database storage; otherwise DataManager uses the
 * file paths built here, all under the same root folder. Because instance is only set in onEnable,
 * getInstance returns null until this plugin has been enabled. Joining players and senders of the
 * datamanager command get the same info message.
 */
package com.gmail.louis1234567890987654321.datamanagerapi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class DataManagerAPI extends JavaPlugin implements Listener {
    private boolean useSql;
    /**
     * A relative path, so it resolves against the server's working directory.
     */
    private static final File ROOT = new File("plugins/DataManagerAPI/"),
            CONFIG = new File(ROOT.getPath() + "/config.yml");
    private Connection con;
    private static DataManagerAPI instance;

    private static final String TAG = ChatColor.RED + "[" + ChatColor.WHITE + "DataManagerAPI"
            + ChatColor.RED + "] " + ChatColor.GREEN;

    @Override
    public boolean onCommand(CommandSender s, Command c, String lbl, String[] args) {
        // Lowercased so the command name matches in any case; true is returned for every command,
        // so no usage text is sent.
        switch (c.getName().toLowerCase()) {
        case "datamanager":
            sendInfo(s);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onEnable() {
        YamlConfiguration y = new YamlConfiguration();
        try {
            y.load(CONFIG);
        } catch (FileNotFoundException ex) {
            generateConfig();
            useSql = false;
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Error loading config!", ex);
        } catch (InvalidConfigurationException ex) {
            getLogger().log(Level.SEVERE, "Error loading config!", ex);
        }
        // If loading failed, y is still empty and getBoolean yields false, so this run uses file
        // storage.
        useSql = y.getBoolean("data.usesql");
        if (useSql) {
            String url = "jdbc:" + y.getString("data.sql.url"), user = y.getString(
                    "data.sql.user", "Error?"), password = y.getString("data.sql.password",
                    "Error?");
            try {
                // Loading the driver class lets DriverManager find it; any failure here only logs
                // and leaves con null, so every manager falls back to files.
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                con = DriverManager.getConnection(url, user, password);
            } catch (ClassNotFoundException ex) {
                getLogger().log(Level.WARNING, "Error connecting to MySQL server: " + url, ex);
            } catch (InstantiationException ex) {
                getLogger().log(Level.WARNING, "Error connecting to MySQL server: " + url, ex);
            } catch (IllegalAccessException ex) {
                getLogger().log(Level.WARNING, "Error connecting to MySQL server: " + url, ex);
            } catch (SQLException ex) {
                getLogger().log(Level.WARNING, "Error connecting to MySQL server: " + url, ex);
            }
        }
        // Set after the connection attempt, so callers never see this instance before con is
        // decided.
        instance = this;
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    private void generateConfig() {
        YamlConfiguration y = new YamlConfiguration();
        y.set("data.usesql", true);
        y.set("data.sql.url", "mysql://some.awesome.host:1234/<database name>");
        y.set("data.sql.user", "myAwesomeUsername");
        y.set("data.sql.password", "uncrackablePassword");
        try {
            y.save(CONFIG);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Error saving config!", ex);
        }
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll((JavaPlugin) this);
        if (con != null) {
            try {
                con.close();
            } catch (SQLException ex) {}
            // Cleared so getConnection reports no database once this plugin is disabled.
            con = null;
        }
    }

    File getDataFile(DataManager m, OfflinePlayer p) {
        // One file per player per manager, e.g. manager Money and player Steve give
        // ROOT/Money/Steve.yml.
        return new File(ROOT.getAbsolutePath() + "/" + m.getName() + "/" + p.getName() + ".yml");
    }

    File getRootFolder(DataManager m) {
        return new File(ROOT, m.getName());
    }

    /**
     * Top data files sit directly in ROOT, e.g. Money_topdata_daily.yml; deleteAllTopDataFiles
     * finds them by this same prefix.
     */
    File getTopDataFile(DataManager m, String tdName) {
        return new File(ROOT, m.getName() + "_topdata_" + tdName + ".yml");
    }

    void deleteAllTopDataFiles(DataManager m) {
        File[] f = ROOT.listFiles();

        for (File ff : f) {
            if (ff.getName().startsWith(m.getName() + "_topdata_")) {
                FileUtils.delete(ff);
            }
        }
    }

    Connection getConnection() {
        return con;
    }

    static DataManagerAPI getInstance() {
        return instance;
    }

    /**
     * Runs after listeners of lower priority for the same join event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent e) {
        sendInfo(e.getPlayer());
    }

    private void sendInfo(CommandSender s) {
        s.sendMessage(TAG + "This server is using DataManagerAPI v" + this.getDescription().getVersion() + " by ExampleAuthor");
        s.sendMessage(ChatColor.GREEN + "Official site: http://plugin-site.example/datamanager");
    }
}
