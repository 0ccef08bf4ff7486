package com.gmail.louis1234567890987654321.datamanagerapi;

import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An object that manages and controls all players' Data
 * 
 *
 * @param <T>
 *            The type of Data this will provide for the plugin. MUST BE AN
 *            INSTANCE OF Data CLASS!
 */
public class DataManager<T extends Data> {

    /**
     * This isn't the all-data-ever, but the all-data-managed-by-DataManagers.
     * This does NOT include data NOT managed by DataManagers (duh).
     * <p>
     * This is used for searching for data in a DataManager in plugins if
     * needed. In addition, the {@link #getManagerByName(String)} function needs
     * this in order to search for and return the DataManager of a certain name.
     */
    private static ArrayList<DataManager<? extends Data>> allDatas = new ArrayList<DataManager<? extends Data>>();

    private static void registerNewDataManager(DataManager<? extends Data> singleDataManager) {
        allDatas.add(singleDataManager);
    }

    /**
     * Get the {@link DataManager} of name n
     * 
     * @param n
     *            The name of the DataManager to look for
     * @return The DataManager of name n
     */
    public static DataManager<? extends Data> getManagerByName(String n) {
        for (DataManager<? extends Data> dat : allDatas) {
            if (dat.name.equals(n)) { return dat; }
        }
        return null;
    }

    /**
     * Generates a DataManager.
     * 
     * @param name
     *            The name of this manager. ALL NAMES MUST BE UNIQUE!
     * @param plugin
     *            The plugin to which this manager belong to.
     * @param loader
     *            The instance of the DataLoader that will be called to load
     *            datas of individual players.
     * @return a newly generated DataManager.
     */
    public static <T extends Data> DataManager<T> generateDataManager(String name, JavaPlugin plugin, DataLoader loader) {

        DataManager<T> ret = new DataManager<T>(name, plugin, loader);
        loader.setDataManager(ret);
        if (DataManagerAPI.getInstance().getConnection() != null) {
            Statement s = null;
            Connection c = DataManagerAPI.getInstance().getConnection();
            try {
                s = c.createStatement();
                s.execute(CREATE_TABLE.replaceAll("<name>", name));
            } catch (MySQLSyntaxErrorException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Table " + name + " already exists?");
            } catch (SQLException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Error creating table", ex);
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex) {}
                }
                try {
                    if (!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch (SQLException ex) {
                    DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Error commiting database!", ex);
                }
            }
        }
        registerNewDataManager(ret);
        Bukkit.getPluginManager().registerEvents(ret.eh, plugin);
        return ret;
    }

    /**
     * Save all datas and remove/cancel the DataManager of specified name.
     * 
     * @param m
     *            The name of DataManager to remove/cancel.
     */
    public static void removeAndSaveDataManager(String m) {
        DataManager<? extends Data> dm = allDatas.remove(allDatas.indexOf(getManagerByName(m)));
        dm.saveAllLoaded();
        dm.isUsing = false;
        HandlerList.unregisterAll(dm.eh);
    }

    /**
     * This search for all DataManagers that belong to this plugin and perform
     * the following: unregistered eventhandler, save files, remove DataManager.
     * <p>
     * This should be called by {@link JavaPlugin#onDisable()} function.
     * 
     * @param p
     *            The plugin which is disabling itself.
     */
    public static void removeAndSaveDataManagers(JavaPlugin p) {
        for (int i = 0; i < allDatas.size(); i++) {
            DataManager<? extends Data> data = allDatas.get(i);
            if (data.plugin == p) {
                HandlerList.unregisterAll(data.eh);
                // i-- keeps the index on the manager that shifted into slot i.
                allDatas.remove(i--).saveAllLoaded();
                data.isUsing = false;
            }
        }
    }

    private static final String
    		/**
    		 * The SQL command to create a table<br/>
    		 * Only '&lt;name&gt;' needs to be replaced!
    		 */
            CREATE_TABLE = "create table <name>\n"
            + "    (ign varchar(32) NOT NULL,\n"
            + "    data longtext NOT NULL);";
    protected static final String
            /**
             * The SQL command to get data from a table<br/>
             * Only '&lt;table&gt;' and '&lt;name&gt;' needs to be replaced!
             */
            GET_NAME = "select data from <table> where ign='<name>'",
            /**
             * The SQL command to update one row<br/>
             * Only '&lt;name&gt;' and '&lt;table&gt;' needs to be replaced!
             */
            UPDATE = "update <table>\n"
            + "set data=?\n"
            + "where ign='<name>';",
            /**
             * The SQL command to add data to a table<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            ADD = "insert into <table>\n"
            + "values (?,?);",
            /**
             * The SQL command to delete a table<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            DELETE_TABLE = "drop table <table>;";
    private static final String
            /**
             * The SQL command to create a table for top datas<br/>
             * Only '&lt;name&gt;' needs to be replaced!
             */
            CREATE_TOP_TABLE = "create table <name>_top\n"
            + "    (topdataname varchar(32) NOT NULL,\n"
            + "    data longtext NOT NULL);",
            /**
             * The SQL command to get data from a table<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            GET_TOP = "select data from <table>_top\n"
            + "    where topdataname=?;",
            /**
             * The SQL command to update one row for top datas<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            UPDATE_TOP = "update <table>_top\n"
            + "set data=?\n"
            + "where topdataname=?;",
            /**
             * The SQL command to add data to a table for top datas<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            ADD_TOP = "insert into <table>_top\n"
            + "values (?,?);",
            /**
             * The SQL command to delete a specific row of a table that holds
             * top datas<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            DELETE_TOP = "delete from <table>_top where topdataname=?;",
            /**
             * The SQL command to delete a table that contains top datas<br/>
             * Only '&lt;table&gt;' needs to be replaced!
             */
            DELETE_ALL_TOP = "drop table <table>_top;";
    private String name;
    private JavaPlugin plugin;
    private List<T> loadedDatas;
    private List<Player> toAdd, toRemove;

    /**
     * Get data of player.
     * THIS WILL NOT TRY TO LOAD DATA FROM FILE IF IT IS NOT FOUND YET. This
     * means only players that are either still online or joined the server when
     * DMAPI was loaded will be saved! This prevents loading way too many
     * OfflinePlayer, which will 100% slow down the server.<br/>
     * <br/>
     * If intended, use {@link #getData(String)} instead.<br/>
     * 
     * @param p
     *            The player whose data is to be looked for
     * @return The Data of p, or null if no corresponding data is found
     */
    private T getOnlineData(Player p) {
        for (int i = 0; i < loadedDatas.size(); i++) {
            T t = loadedDatas.get(i);
            if (t.player.equals(p)) { return t; }
        }
        return null;
    }

    /**
     * This manager's loader<br/>
     * This loader is used for loading players' datas whenever a player logs in.
     * This will also be used if you call {@link #getData(String)} on an
     * OfflinePlayer. If you want to add a method to specifically load an
     * OfflinePlayer's data, that is fine.
     * However, just to reiterate: DataLoader#load(DataManager, Player, Plugin),
     * when calling {@link DataLoader#load(DataManager, Player, JavaPlugin)},
     * MUST be of the correct manager (same instance of {@link DataManager} as
     * this object) and must be the same plugin as {@link #plugin}.
     */
    private DataLoader<T> loader;

    /**
     * <i>Optional</i> Force-save a player's data right now or whenever you want
     * to. Some constantly updating data may call this function whenever
     * something important is changed (e.g. Money data).
     * <p/>
     * Otherwise this will save automatically whenever the player disconnects
     * from the server.
     * 
     * @param d
     *            The data to save. This must be the same instance given in
     *            loadedDatas (same player but NOT a different object)
     */
    public void forceSave(T d) {
        d.save();
    }

    /*
     * Handles ALL events relating to a player are disconnecting/joining the
     * server. When a player joins the server, the player is queued so that a
     * new instance of Data will be loaded. Otherwise, the player is queued so
     * that the loaded instance of Data will be saved.
     */
    private class DM_EventHandler implements Listener {
        @EventHandler
        public void onPlayerJoin(PlayerJoinEvent e) {
            toAdd.add(e.getPlayer());
        }

        @EventHandler
        public void onPlayerLeave(PlayerQuitEvent e) {
            toRemove.add(e.getPlayer());
        }

        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onPlayerLeave(PlayerKickEvent e) {
            toRemove.add(e.getPlayer());
        }
    }

    private volatile boolean isUsing = false;
    private Thread handlerThread;
    private DM_EventHandler eh;

    private DataManager(String name, JavaPlugin plugin, DataLoader<T> loader) {
        this.name = name;
        this.plugin = plugin;
        loadedDatas = Collections.synchronizedList(new ArrayList<T>());
        eh = new DM_EventHandler();
        toAdd = Collections.synchronizedList(new ArrayList<Player>());
        toRemove = Collections.synchronizedList(new ArrayList<Player>());
        this.loader = loader;
        isUsing = true;
        handlerThread = new Thread() {
            public void run() {
                while (isUsing) {
                    // Each queued player is taken off its queue as it is handled, so one queued
                    // meanwhile waits for the next pass. Leaves go first, so a player who quit and
                    // joined again is saved before being loaded; one who has left is not loaded.
                    while (!toRemove.isEmpty()) {
                        Player p = toRemove.remove(0);
                        for (int j = 0; j < loadedDatas.size(); j++) {
                            if (p.getName().equalsIgnoreCase(loadedDatas.get(j).player.getName())) {
                                loadedDatas.remove(j).save();
                            }
                        }
                    }
                    while (!toAdd.isEmpty()) {
                        Player p = toAdd.remove(0);
                        if (!p.isOnline()) {
                            continue;
                        }
                        T t;
                        t = loader.load(DataManager.this, p, plugin);
                        if (t != null) {
                            loadedDatas.add(t);
                        }
                    }
                    try {
                        sleep(50);
                    } catch (InterruptedException ex) {}
                }
            }
        };
        handlerThread.start();
    }

    /**
     * Examines and saves all loaded data.
     * <p/>
     * If you want to force-save someone's data, call {@link #forceSave(Data)}
     * instead.
     */
    private void saveAllLoaded() {
        synchronized (loadedDatas) {
            for (int i = 0; i < loadedDatas.size(); i++) {
                loadedDatas.get(i).save();
            }
        }
    }

    /**
     * Get the PlayerData of a player. If the player is not present in
     * loadedDatas, this will also call
     * {@link DataLoader#load(DataManager, org.bukkit.OfflinePlayer, JavaPlugin)}
     * .
     * 
     * @param s
     *            The name of the player whose data is to be retrieved
     * @return The Data of that player
     */
    public T getData(String s) {
        Player p = Bukkit.getPlayerExact(s);
        if (p != null) {
            return getOnlineData(p);
        } else {
            T t;
            t = loader.load(this, Bukkit.getOfflinePlayer(s), plugin);
            if (t == null) {
                return null;
            } else {
                t.offlinePlayer = Bukkit.getOfflinePlayer(s);
                return t;
            }
        }
    }

    /**
     * Get the name of this DataManager
     * 
     * @return The name of this DataManager
     */
    public String getName() {
        return name;
    }

    /**
     * Remove a piece of top data with a specified name.
     * 
     * @param s
     *            The name of the top data to be removed
     * 
     * @see #removeAllTopData()
     */
    public void removeTopData(String s) {
        Connection c = DataManagerAPI.getInstance().getConnection();
        if (c == null) {
            DataManagerAPI.getInstance().getTopDataFile(this, s).delete();
        } else {
            PreparedStatement statement = null;
            try {
                statement = c.prepareStatement(DELETE_TOP.replaceAll("<table>", name));
                statement.setString(1, s);
                statement.execute();
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.WARNING, "Error deleting top data!", ex);
                return;
            } finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException ex) {}
                }
                try {
                    if (!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch (SQLException ex) {}
            }
        }
    }

    /**
     * Clear out all data of top lists. This is useful for some plugins that have
     * top lists that are needed to be generated again (e.g. day-by-day top
     * lists).
     */
    public void removeAllTopData() {
        Connection c = DataManagerAPI.getInstance().getConnection();
        if (c == null) {
            DataManagerAPI.getInstance().deleteAllTopDataFiles(this);
        } else {
            Statement statement = null;
            try {
                statement = c.createStatement();
                statement.execute(DELETE_ALL_TOP.replaceAll("<table>", name));
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.WARNING, "Error deleting top data!", ex);
            } catch (Exception ex) {} finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException ex) {}
                }
                try {
                    if (!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch (SQLException ex) {}
            }
        }
    }

    /**
     * This resets all data managed by this manager. All loaded players'
     * instances of Data will be invalid after that. Intended for testing
     * purposes, but will be quite useful (e.g. restarting one's water tank
     * plugin and only restarting some players' aquaculture game plugin without
     * doing /reload).
     */
    public void resetAllData() {
        DataManagerAPI d = DataManagerAPI.getInstance();
        toAdd.clear();
        toRemove.clear();
        removeAllTopData();
        loadedDatas.clear();

        Connection c = d.getConnection();
        if (c == null) {
            File root = d.getRootFolder(this);
            FileUtils.delete(root);
            root.mkdirs();
        } else {
            Statement s = null;
            try {
                s = c.createStatement();
                s.execute(DELETE_TABLE.replaceAll("<table>", name));
                s.execute(CREATE_TABLE.replaceAll("<name>", name));
                if (!c.getAutoCommit()) {
                    c.commit();
                }
            } catch (SQLException e) {
                d.getLogger().log(Level.WARNING, "Error deleting table!!", e);
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex) {}
                }
            }
        }

        toAdd.addAll(Arrays.asList(Bukkit.getOnlinePlayers()));
    }

    /**
     * Used to set new top list.
     * 
     * @param tdAKA
     *            A VERY speicifc String representing this data file (e.g.
     *            "Swimming:Job:1" <i>where job is in index 1</i>)
     * @param d
     *            The data whose config values will be used (to see if it is
     *            qualified for this tdAKA)
     * @param value
     *            The value to check whether it is top
     */
    public void onValueChange(String tdAKA, Data d, int value) {
        Connection c = DataManagerAPI.getInstance().getConnection();
        if (c != null) {
            Statement s = null;
            // Create new table if needed
            try {
                s = c.createStatement();
                s.execute(CREATE_TOP_TABLE.replaceAll("<name>", name));
            } catch (MySQLSyntaxErrorException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING,
                        "Error creating top table " + name + " Does that table already exist?");
            } catch (SQLException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error", ex);
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex2) {}
                    s = null;
                }
                try {
                    if (!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch (SQLException ex2) {}
            }

            // Get top data of tdAKA from this table
            ResultSet r = null;
            TopData dat = null;
            YamlConfiguration parser = new YamlConfiguration();
            boolean aHas = true;
            try {
                PreparedStatement q = c.prepareStatement(GET_TOP.replaceAll("<table>", name));
                s = q;
                q.setString(1, tdAKA);
                r = q.executeQuery();
                aHas = r.next();
                if (aHas) {
                    parser.loadFromString(r.getString("data"));
                    dat = TopData.load(tdAKA, parser.getConfigurationSection(tdAKA));
                } else {
                    dat = new TopData(tdAKA);
                }
            } catch (SQLException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error!", e);
                return;
            } catch (InvalidConfigurationException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error!", ex);
                return;
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex2) {}
                }
                if (r != null) {
                    try {
                        r.close();
                    } catch (SQLException ex2) {}
                }
            }
            // Set new value to dat and set the value into database
            dat.onValueChange(d, value);
            dat.save(parser);
            PreparedStatement ps = null;
            try {
                if (aHas) {
                    ps = c.prepareCall(UPDATE_TOP.replaceAll("<table>", name));
                    ps.setString(1, parser.saveToString());
                    ps.setString(2, tdAKA);
                    ps.execute();
                } else {
                    ps = c.prepareCall(ADD_TOP.replaceAll("<table>", name));
                    ps.setString(1, tdAKA);
                    ps.setString(2, parser.saveToString());
                    ps.execute();
                }
            } catch (SQLException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error!", e);
                return;
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {}
                }
                try {
                    if (!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch (SQLException e) {

                }
            }
        } else {
            // Get top data of tdAKA from its file
            TopData td = _getTopData(tdAKA);
            if (td == null) {
                td = new TopData(tdAKA);
            }
            // Set new value to td
            td.onValueChange(d, value);
            YamlConfiguration saver = new YamlConfiguration();
            td.save(saver);

            // Save file
            try {
                saver.save(DataManagerAPI.getInstance().getTopDataFile(this, tdAKA));
            } catch (IOException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Error saving top data!", e);
            }
        }

    }

    /**
     * Get the top list of the specific top data entry.
     * 
     * @param tdName
     *            The name of the TopData to be get
     * @return The Map.Entry that represents the data, or null if no such
     *         tdName is found
     */
    public List<Map.Entry<String, Integer>> getTopData(String tdName) {
        TopData d = _getTopData(tdName);
        if (d == null) { return null; } else { return d.getTopData(); }
    }

    private TopData _getTopData(String tdName) {
        Connection c = DataManagerAPI.getInstance().getConnection();
        YamlConfiguration allTops = new YamlConfiguration();
        boolean succeed = true;

        if (c != null) {
            Statement s = null;
            ResultSet r = null;
            try {
                PreparedStatement q = c.prepareStatement(GET_TOP.replaceAll("<table>", name));
                s = q;
                q.setString(1, tdName);
                r = q.executeQuery();
                if (r.next()) {
                    allTops.loadFromString(r.getString("data"));
                }
            } catch (SQLException e) {
                succeed = false;
            } catch (InvalidConfigurationException ex) {
                succeed = false;
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex) {}
                }
                if (r != null) {
                    try {
                        r.close();
                    } catch (SQLException ex) {}
                }
            }
        } else {
            try {
                allTops.load(DataManagerAPI.getInstance().getTopDataFile(this, tdName));
            } catch (IOException | InvalidConfigurationException ex) {
                return null;
            }
        }
        // No row (or no section) for tdName means there is no such top data.
        if (!succeed || allTops.getConfigurationSection(tdName) == null) { return null; }
        return TopData.load(tdName, allTops.getConfigurationSection(tdName));
    }

}
