package com.gmail.louis1234567890987654321.datamanagerapi;

import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import java.io.FileNotFoundException;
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
import java.util.logging.Logger;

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
 * Please only ever create one DataManager per name, the manager can handle offline data and automatically saving,
 * but doing this in multiple places could result in bad things happening.
 * The data can also be stored on a MySQL server, so that all servers can see one central data source.
 *
 * With MySQL, this system creates a table with the player's name and data, which is longtext,
 * storing the data in YAML format. Without MySQL, the data is stored in a YAML file.
 * In the event of a reset, the data or table will be deleted.
 *
 * @param <T> The {@link Data} implementation that your plugin overrides
 */
public class DataManager<T extends Data> {
    // All registered managers
    private static ArrayList<DataManager<? extends Data>> allDatas = new ArrayList<>();


    /**
     * Command for building the table
     */
    private static final String CREATE_TABLE = "create table <name>\n" +
                                                "    (ign varchar(128) NOT NULL,\n" +
                                                "    data longtext NOT NULL);";
    /**
     * Command for retrieving data from the table
     */
    protected static final String GET_NAME =  "select data from <table> where ign='<name>'";

    /**
     * Command for updating data in the table
     */
    protected static final String UPDATE =        "update <table>\n" +
                                                    "set data=?\n" +
                                                    "where ign='<name>';";
    /**
     * Command for adding new data to the table
     */
    protected static final String ADD =   "insert into <table>\n" +
                                            "values (?,?);";
    /**
     * Command for destroying the table
     */
    protected static final String DELETE_TABLE = "drop table <table>;";



    /**
     * Top data lives in a second table "<name>_top", with one row per top-data name whose data
     * column holds YAML. For a manager "stats" that table is stats_top.
     */
    private static final String CREATE_TOP_TABLE = "create table <name>_top\n" +
                                                "    (topdataname varchar(128) NOT NULL,\n" +
                                                "    data longtext NOT NULL);";
    private static final String GET_TOP = "select data from <table>_top\n" +
                                        "    where topdataname=?;";

    private static final String UPDATE_TOP =      "update <table>_top\n" +
                                                    "set data=?\n" +
                                                    "where topdataname=?;";
    private static final String ADD_TOP = "insert into <table>_top\n" +
                                            "values (?,?);";
    private static final String DELETE_TOP =  "delete from <table>_top where topdataname=?;";
    private static final String DELETE_ALL_TOP = "drop table <table>_top;";

    /**
     * Generates a new DataManager and registers its listener.
     *
     * Ensure this is only called once per name so as to prevent possible issues accessing data in both
     * readable and editable forms.
     * @param name The name of the object
     * @param plugin The plugin for which to generate the data
     * @param loader The loader to use
     * @param <T> The type
     * @return The {@link DataManager} used to refer to the player's {@link Data} later.
     */
    public static <T extends Data> DataManager<T> generateDataManager(String name, JavaPlugin plugin, DataLoader loader) {
        DataManager<T> manager = new DataManager<T>(name, plugin, loader);
        // The loader is linked to its manager before anything is registered or loaded.
        loader.setDataManager(manager);

        // MySQL stuff
        if(DataManagerAPI.getInstance().getConnection() != null) {
            Statement s = null;
            Connection c = DataManagerAPI.getInstance().getConnection();
            try {
                s = c.createStatement();
                s.execute(CREATE_TABLE.replaceAll("<name>", name));
            } catch(MySQLSyntaxErrorException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Table " + name + " already exists?");
            } catch(SQLException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Error creating table", ex);
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex) {
                    }
                }
                // Commits only when auto-commit is off; with auto-commit on, the statement is
                // already final.
                try {
                    if(!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch (SQLException ex) {
                    DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Error commiting database!", ex);
                }
            }
        }
        // Registered after the table step, so a failed create still leaves the manager listed and
        // listening.
        registerNewDataManager(manager);
        Bukkit.getPluginManager().registerEvents(manager.eventHandler, plugin);
        return manager;
    }

    private static void registerNewDataManager(DataManager<? extends Data> singleDataManager) {
        allDatas.add(singleDataManager);
    }


    /**
     * Gets the {@link DataManager} by its string value. Unless you really know what you're doing,
     * this is not the method you're looking for; call {@link com.gmail.louis1234567890987654321.datamanagerapi.DataManager#getData(String) getData(String)} instead.
     * @param name The name of the {@link DataManager} you want, case-sensitive.
     * @return The {@link DataManager} associated with that name or null if there's not one.
     * @see com.gmail.louis1234567890987654321.datamanagerapi.DataManager#getData(String)
     */
    public static DataManager<? extends Data> getManagerByName(String name) {
        for(DataManager<? extends Data> dat:allDatas) {
            if(dat.name.equals(name)) return dat;
        }
        return null;
    }

    /**
     * Unregisters the listeners of all {@link DataManager}s registered for the plugin, removes them,
     * calls {@link Data#save()} on all their loaded data and stops their handler threads.
     * @param plugin The {@link JavaPlugin} for which to save the {@link DataManager}s
     */
    public static void removeAndSaveDataManagers(JavaPlugin plugin) {
        for(int i = 0; i < allDatas.size(); i++) {
            DataManager<? extends Data> data = allDatas.get(i);
            if(data.plugin == plugin) {
                HandlerList.unregisterAll(data.eventHandler);
                // i-- keeps the index on the manager that shifted into slot i, so consecutive
                // managers of the same plugin are not skipped. The listener goes first, so no more
                // joins or leaves are queued while saving.
                allDatas.remove(i--).saveAllLoaded();
                // Clearing isUsing lets the handler thread leave its loop after its current pass;
                // it is not interrupted or joined here.
                data.isUsing = false;
            }
        }
    }

    /**
     * Removes the {@link DataManager} with that name, calls {@link Data#save()} on all its loaded data,
     * stops its handler thread and unregisters its listener.
     *
     * Call this very carefully, this will cause data loss and loading issues if you aren't careful!
     *
     * @param manager The name of the object you'd like to get rid of.
     */
    public static void removeAndSaveDataManager(String manager) {
        // The name must belong to a registered manager; otherwise indexOf yields -1 and remove
        // throws IndexOutOfBoundsException.
        DataManager<? extends Data> dm = allDatas.remove(allDatas.indexOf(DataManager.getManagerByName(manager)));
        dm.saveAllLoaded();
        dm.isUsing = false;
        HandlerList.unregisterAll(dm.eventHandler);
    }
/////////////////////////////START OF THE NON-STATIC CODE///
    private String name;
    private JavaPlugin plugin;
    private List<T> loadedDatas;
    private Thread handlerThread;
    private DataLoader<T> loader;
    private DM_EventHandler eventHandler;
    private List<Player> toAdd, toRemove;
    private volatile boolean isUsing = false;


    /**
     * Generates a new DataManager
     *
     * Loading and saving of joining and leaving players is done on a separate thread,
     * as loading Datas can block the main Thread.
     */
    private DataManager(String name, JavaPlugin plugin, DataLoader<T> loader) {
        this.name = name;
        this.plugin = plugin;
        // Synchronized lists, because both the handler thread and the server thread touch these
        // lists.
        this.loadedDatas = Collections.synchronizedList(new ArrayList<T>());
        eventHandler = new DM_EventHandler();
        toAdd = Collections.synchronizedList(new ArrayList<Player>());
        toRemove = Collections.synchronizedList(new ArrayList<Player>());
        this.loader = loader;
        isUsing = true;
        handlerThread = new Thread() {
            @Override
            public void run() {
                // Polls both queues about every 50 ms while isUsing is set.
                while(DataManager.this.isUsing) {
                    // Each queued player is taken off its queue as it is handled, so one queued
                    // meanwhile waits for the next pass. Leaves go first, so a player who quit and
                    // joined again is saved before being loaded; one who has left is not loaded.
                    while(!DataManager.this.toRemove.isEmpty()) {
                        Player p = DataManager.this.toRemove.remove(0);
                        for(int j = 0; j < DataManager.this.loadedDatas.size(); j++) {
                            // Leaving players are matched by name ignoring case, so a Data is
                            // saved even when its Player object differs from the one queued. j--
                            // keeps the index on the element that shifted down after a removal.
                            if(p.getName().equalsIgnoreCase(DataManager.this.loadedDatas.get(j).player.getName())) {
                                // FOUND IT
                                DataManager.this.loadedDatas.remove(j--).save();
                            }
                        }
                    }

                    while(!DataManager.this.toAdd.isEmpty()) {
                        Player p = DataManager.this.toAdd.remove(0);
                        if(!p.isOnline()) {
                            continue;
                        }
                        // Loading runs on this thread, not the server thread. A null result keeps
                        // nothing, so getOnlineData keeps returning null for that player.
                        T t = loader.load(DataManager.this, p, plugin);
                        if(t != null) {
                            DataManager.this.loadedDatas.add(t);
                        }
                    }
                    try {
                        sleep(50);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        };
        handlerThread.start();

        // Only file storage uses fileConfig. With a connection it stays null and saveAllLoaded skips
        // it.
        if(DataManagerAPI.getInstance().getConnection() == null) {
            fileConfig = new YamlConfiguration();
            try {
                fileConfig.load(DataManagerAPI.getInstance().getDataFile(this));
            } catch (FileNotFoundException ex) {
                // A missing file is created empty, and fileConfig stays an empty configuration.
                try {
                    DataManagerAPI.getInstance().getDataFile(this).createNewFile();
                } catch(IOException createEx) {
                    Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, null, createEx);
                }
            } catch (IOException ex) {
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvalidConfigurationException ex) {
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void forceSave(T data) {
        data.save();
    }
    YamlConfiguration fileConfig;

    private void saveAllLoaded() {
        synchronized(loadedDatas) {
            for(int i = 0; i < loadedDatas.size(); i++) {
                loadedDatas.get(i).save();
            }
        }
        // The YAML file is written only after every loaded Data has saved.
        if(DataManagerAPI.getInstance().getConnection() == null) {
            try {
                fileConfig.save(DataManagerAPI.getInstance().getDataFile(this));
            } catch (IOException ex) {
                Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Retrieves the data for that player from loaded data.
     * @param p The player for which to retrieve data
     * @return The data, or null if not found (e.g. if it hasn't been loaded yet)
     */
    private T getOnlineData(Player p) {
        for(int i = 0; i < loadedDatas.size(); i++) {
            T t= loadedDatas.get(i);
            // Matches by Player.equals, unlike the leave path, which compares names ignoring case.
            if(t.player.equals(p)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Online players are served only from loaded data, so this is null until the handler thread
     * has loaded them. Offline players are loaded fresh on every call and not kept by this
     * manager; use forceSave to keep changes.
     */
    public T getData(String s) {
        Player p = Bukkit.getPlayer(s);
        if(p != null) {
            return getOnlineData(p);
        }
        T t = loader.load(this, Bukkit.getOfflinePlayer(s), plugin);
        if(t == null) return null;
            t.offlinePlayer = Bukkit.getOfflinePlayer(s);
        return t;
    }

    public String getName() {
        return name;
    }

    /**
     * Errors from the delete are ignored.
     */
    public void removeTopData(String dataName) {
        Connection c = DataManagerAPI.getInstance().getConnection();
        if(c == null) {
            DataManagerAPI.getInstance().getTopDataFile(this, dataName).delete();
        } else {
            PreparedStatement s = null;
            try {
                s = c.prepareStatement(DELETE_TOP.replaceAll("<table>", name));
                s.setString(1, dataName);
                s.execute();
            } catch(SQLException ex) {
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException ex) {}
                }
                try {
                    if(!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch(SQLException ex) {}
            }
        }
    }

    public void removeAllTopData() {
        Connection c = DataManagerAPI.getInstance().getConnection();
        if(c == null) {
            // Deletes every file whose name starts with this manager's top-data prefix.
            DataManagerAPI.getInstance().deleteAllTopDataFiles(this);
        } else {
            Statement s = null;
            try {
                s = c.createStatement();
                // Drops the whole top table; onValueChange creates it again on the next change.
                s.execute(DELETE_ALL_TOP.replaceAll("<table>", name));
            } catch(SQLException ex) {
                plugin.getLogger().log(Level.WARNING, "Error deleting top data!", ex);
            } catch(Exception e) {
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException ex) {}
                }
                try {
                    if(!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch(SQLException ex) {}
            }
        }
    }

    /**
     * Queues are cleared first so the handler thread does not load or save stale players. Loaded
     * Datas are dropped without saving. Then every online player is queued again to reload from
     * the emptied store.
     */
    public void resetAllData() {
        DataManagerAPI d = DataManagerAPI.getInstance();
        toAdd.clear();
        toRemove.clear();
        removeAllTopData();
        loadedDatas.clear();
        Connection c = d.getConnection();
        if(c == null) {
            DataManagerAPI.getInstance().getDataFile(this).delete();
            // The loaded file goes too, so no reload or save brings the old data back.
            fileConfig = new YamlConfiguration();
        } else {
            Statement s = null;
            try {
                s = c.createStatement();
                s.execute(DELETE_TABLE.replaceAll("<table>", name));
                s.execute(CREATE_TABLE.replaceAll("<name>", name));
                if(!c.getAutoCommit()) {
                    c.commit();
                }
            } catch(SQLException e) {
                d.getLogger().log(Level.WARNING, "Error deleting table!!", e);
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException ex) {}
                }
            }
        }
        toAdd.addAll(Arrays.asList(Bukkit.getOnlinePlayers()));
    }

    /**
     * Updates the value of the given data in the top data section and stores the top data again
     * @param dataName The section in which to store the data
     * @param d The data to store
     * @param value The new value
     */
    public void onValueChange(String dataName, Data d, int value) {
        Connection c = DataManagerAPI.getInstance().getConnection();
        if(c != null) {
            Statement s = null;
            try {
                s = c.createStatement();
                // Runs on every value change; once the top table exists, each call logs the
                // "already exist" warning and carries on.
                s.execute(CREATE_TOP_TABLE.replaceAll("<name>", name));
            } catch(MySQLSyntaxErrorException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Error creating top table " + name + " Does that table already exist?");
            } catch (SQLException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error", ex);
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException ex) {}
                    s = null;
                }
                try {
                    if(!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch(SQLException ex) {}
            }
            ResultSet r = null;
            TopData dat = null;
            YamlConfiguration parser = new YamlConfiguration();
            boolean exists = true;
            try {
                PreparedStatement query = c.prepareStatement(GET_TOP.replaceAll("<table>", name));
                // Kept in s so the finally block below closes the query.
                s = query;
                query.setString(1, dataName);
                r = query.executeQuery();
                if((exists = r.next())) {
                    parser.loadFromString(r.getString("data"));
                    dat = TopData.load(dataName, parser.getConfigurationSection(dataName));
                } else {
                    dat = new TopData(dataName);
                    exists = false;
                }
            } catch(SQLException e) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error!", e);
                // Read failures return before anything is written, so an unreadable row is never
                // overwritten.
                return;
            } catch (InvalidConfigurationException ex) {
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error!", ex);
                return;
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException ex) {}
                }
                if(r != null) {
                    try {
                        r.close();
                    } catch(SQLException ex) {}
                }
            }

            dat.onValueChange(d, value);

            dat.save(parser);
            PreparedStatement ps = null;
            try {
                // exists comes from the read above: update the existing row, otherwise insert a
                // new one.
                if(exists) {
                    ps = c.prepareCall(UPDATE_TOP.replaceAll("<table>", name));
                    ps.setString(1, parser.saveToString());
                    ps.setString(2, dataName);
                    ps.execute();
                } else {
                    // ADD_TOP fills columns by position (topdataname, data), so its parameter
                    // order is the reverse of UPDATE_TOP, where data is parameter 1.
                    ps = c.prepareCall(ADD_TOP.replaceAll("<table>", name));
                    ps.setString(1, dataName);
                    ps.setString(2, parser.saveToString());
                    ps.execute();
                }
            } catch (SQLException e){
                DataManagerAPI.getInstance().getLogger().log(Level.WARNING, "Unknown error!", e);
            } finally {
                if(ps != null) {
                    try {
                        ps.close();
                    } catch(SQLException ex) {}
                }
                try {
                    if(!c.getAutoCommit()) {
                        c.commit();
                    }
                } catch(SQLException ex) {}
            }
            return;
        }
        // Without a connection, each top-data name has its own YAML file, rewritten in full on
        // every change. A missing or unreadable file starts a fresh TopData. Write failures are
        // ignored.
        TopData td = _getTopData(dataName);
        if(td == null) td = new TopData(dataName);
        td.onValueChange(d, value);
        YamlConfiguration saver = new YamlConfiguration();
        td.save(saver);
        try {
            saver.save(DataManagerAPI.getInstance().getTopDataFile(this, dataName));
        } catch (IOException ex) {}
    }

    /**
     * Null when the top data cannot be read.
     */
    public List<Map.Entry<String, Integer>> getTopData(String topDataName) {
        TopData d = _getTopData(topDataName);
        if(d == null) return null;
        return d.getTopData();
    }

    private TopData _getTopData(String name) {
        Connection c = DataManagerAPI.getInstance().getConnection();
        YamlConfiguration allTops = new YamlConfiguration();
        boolean succeed = true;
        if(c != null) {
            Statement s = null;
            ResultSet r = null;
            try {
                // The parameter shadows the field, hence this.name for the table.
                PreparedStatement query = c.prepareStatement(GET_TOP.replaceAll("<table>", this.name));
                s = query;
                query.setString(1, name);
                r = query.executeQuery();
                // No row leaves allTops empty, and that empty config still goes to TopData.load
                // instead of returning null.
                if(r.next()) {
                    allTops.loadFromString(r.getString("data"));
                }
            } catch (SQLException e) {
                succeed = false;
            } catch (InvalidConfigurationException ex) {
                succeed = false;
            } finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException ex) {}
                }
                if(r != null) {
                    try {
                        r.close();
                    } catch(SQLException ex) {}
                }
            }
        } else {
            try {
                // A missing file throws FileNotFoundException, an IOException, so a name never
                // recorded yields null.
                allTops.load(DataManagerAPI.getInstance().getTopDataFile(this, name));
            } catch (IOException | InvalidConfigurationException ex) {
                return null;
            }
        }
        // SQL or parse errors yield null, the same as a missing file.
        if(!succeed) {
            return null;
        }
        return TopData.load(name, allTops.getConfigurationSection(name));
    }

    private class DM_EventHandler implements Listener {

        @EventHandler
        public void onPlayerJoin(PlayerJoinEvent e) {
            // Only queued here; the handler thread does the load.
            toAdd.add(e.getPlayer());
        }

        @EventHandler
        public void onPlayerLeave(PlayerQuitEvent e) {
            toRemove.add(e.getPlayer());
        }

        /**
         * MONITOR with ignoreCancelled queues only kicks that go through. A kicked player may also
         * fire a quit; the second removal finds nothing loaded and does nothing.
         */
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onPlayerLeave(PlayerKickEvent e) {
            toRemove.add(e.getPlayer());
        }
    }
}
