/*
 * Bukkit plugin entry point that loads its config, optionally opens one MySQL connection, and
 * gives the DataManager classes the shared instance, that connection and the YAML file paths they
 * read and write. onEnable sets the static instance only after the connection attempt, so managers
 * must be generated after this plugin has enabled. A null connection is the signal that managers
 * store data in files under the plugin folder instead of tables.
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
    private static final File ROOT = new File("plugins/DataManagerAPI/");
    private static final File CONFIG = new File("plugins/DataManagerAPI/config.yml");
    private Connection con;
    private static DataManagerAPI instance;
    private static final String TAG = ChatColor.RED + "[" + ChatColor.WHITE + "DataManagerAPI" + ChatColor.RED + "] " + ChatColor.GREEN;
    /**
     * Any command whose name lowercases to "datamanager" prints the info, and every command
     * returns true, so Bukkit never shows a usage message.
     */
    public boolean onCommand(CommandSender s, Command c, String lbl, String[] args) {
        switch(c.getName().toLowerCase()) {
            case "datamanager":
                sendInfo(s);
        }
        return true;
    }

    public void onEnable() {
        YamlConfiguration y = new YamlConfiguration();
        try {
            y.load(CONFIG);
        } catch(FileNotFoundException ex) {
            // The defaults go to disk, but y itself stays empty, so the getBoolean below reads
            // false and this first run uses files even though the written file enables SQL.
            generateConfig();
            useSql = false;
        } catch(IOException ex) {
            getLogger().log(Level.SEVERE, "Error loading config!", ex);
        } catch(InvalidConfigurationException ex) {
            getLogger().log(Level.SEVERE, "Error loading config!", ex);
        }
        // A config that fails to read also leaves y empty, giving false here.
        useSql = y.getBoolean("data.usesql");
        if(useSql) {
            String url = "jdbc:" + y.getString("data.sql.url");
            String user = y.getString("data.sql.user", "Error?"), password = y.getString("data.sql.password", "Error?");
            try {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                con = DriverManager.getConnection(url, user, password);
            } catch(java.lang.ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException ex) {
                // On any failure con stays null, so every manager falls back to YAML files.
                getLogger().log(Level.WARNING, "Error connecting to MySQL server: " + url, ex);
            }
        }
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
        } catch(IOException ex){
            getLogger().log(Level.SEVERE, "Error saving config!", ex);
        }
    }

    public void onDisable() {
        // Closing and nulling con makes getConnection return null after disable.
        HandlerList.unregisterAll((JavaPlugin) this);
        if(con != null) {
            try {
                con.close();
            } catch(SQLException ex) {}
            con = null;
        }
    }

    File getTopDataFile(DataManager m, String tdName) {
        // A manager named "stats" with top data "kills" maps to stats_topdata_kills.yml in the
        // plugin folder.
        return new File(ROOT.getAbsolutePath() + "/" + m.getName() + "_topdata_" + tdName + ".yml");
    }

    void deleteAllTopDataFiles(DataManager m) {
        File[] f = ROOT.listFiles();
        for(File ff:f) {
            // The prefix matches the names built by getTopDataFile, so every top data file of this
            // manager is deleted.
            if(ff.getName().startsWith(m.getName() + "_topdata_")) {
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

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent e) {
        sendInfo(e.getPlayer());
    }

    private void sendInfo(CommandSender s) {
        s.sendMessage(TAG + "This server is using DataManagerAPI v" + getDescription().getVersion() + " by ExampleAuthor");
        s.sendMessage(ChatColor.GREEN + "Official site: http://plugins.example/dm-api");
    }

    File getDataFile(DataManager d) {
        // A manager named "stats" maps to stats.yml, the file DataManager loads into fileConfig
        // and saves back.
        return new File(ROOT.getAbsolutePath() + "/" + d.getName() + ".yml");
    }
}
