package com.gmail.louis1234567890987654321.datamanagerapi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This class loads Data
 */
public abstract class DataLoader<T extends Data> {

    /**
     * The FileConfiguration to load the file
     */
    private final YamlConfiguration YML_LOADER = new YamlConfiguration();

    /**
     * The DataManager attached to this DataLoader.
     */
    private DataManager<T> dm;

    /**
     * This method will be to load the value. It may be the custom method "loadData(Player, T extends Data)" or
     * the custom method "getNewData(Player, T extends Data)" depending if the player is online or not and if there is
     * already stored data for this player or not.
     *
     * @param manager The DataManger
     * @param offlinePlayer The player
     * @param plugin the plugin
     *
     * @return The instance of the Data
     */
    @SuppressWarnings("unchecked")
    synchronized T load(DataManager manager, OfflinePlayer offlinePlayer, JavaPlugin plugin) {
        // A non-null connection means all data lives in the database, and the data files are not
        // read.
        if (DataManagerAPI.getInstance().getConnection() != null) {
            PreparedStatement s = null;
            try {
                Connection c = DataManagerAPI.getInstance().getConnection();
                // Uses the manager passed in, not the dm field, to pick the table, so both must
                // name the same table as Data.save uses.
                s = c.prepareStatement("select data from <table> where ign=?".replaceAll("<table>", manager.getName()));
                s.setString(1, offlinePlayer.getName());
                s.executeQuery();
                ResultSet rs = s.getResultSet();
                if (rs.next()) {
                    String str = rs.getString("data");
                    try {
                        // Parsed into the one shared YML_LOADER that the getters below read, so
                        // loadData must run right after this and before any other load replaces
                        // it. The method is synchronized so two loads never interleave here.
                        YML_LOADER.loadFromString(str);
                    } catch (InvalidConfigurationException ex) {
                        // As with an unreadable file, a row that fails to parse loads nothing.
                        plugin.getLogger().log(Level.SEVERE, "[DataManagerAPI] Error loading data!", ex);
                        return null;
                    }
                    // getPlayer() is null when the player is offline, so loadData must accept a
                    // null player.
                    T t = loadData(offlinePlayer.getPlayer(), plugin);
                    try {
                        s.close();
                    } catch (SQLException ex) {
                    }
                    try {
                        rs.close();
                    } catch (SQLException ex) {
                    }
                    return t;
                } else {
                    try {
                        rs.close();
                    } catch (SQLException ex) {
                    }
                    try {
                        s.close();
                    } catch (SQLException ex) {
                    }
                    // With no stored row, fresh data is only made for an online player; an offline
                    // one yields null.
                    if (offlinePlayer.getPlayer() == null)
                        return null;
                    return getNewData(offlinePlayer.getPlayer(), plugin);
                }
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.WARNING, "[DataManagerAPI] Unknown error!", ex);
                return null;
            } finally {
                // Closing the statement closes its result set too, on every path.
                if (s != null) {
                    try {
                        s.close();
                    } catch (SQLException ex) {
                    }
                }
            }
        } else {
            try {
                // The same file Data.save writes when there is no connection.
                YML_LOADER.load(DataManagerAPI.getInstance().getDataFile(manager, offlinePlayer));
            } catch (FileNotFoundException ex) {
                // A missing file means nothing is stored yet, handled the same way as a missing
                // database row.
                if (offlinePlayer.getPlayer() != null)
                    return getNewData(offlinePlayer.getPlayer(), plugin);
                return null;
            } catch (IOException ex) {
                // A read or parse failure returns null, even for an online player, instead of
                // building fresh data.
                plugin.getLogger().log(Level.SEVERE, "[DataManagerAPI] Error loading file!", ex);
                return null;
            } catch (InvalidConfigurationException ex) {
                plugin.getLogger().log(Level.SEVERE, "[DataManagerAPI] Error loading file!", ex);
                return null;
            }
            // Reached only after a successful parse; the player passed on is null when offline.
            return loadData(offlinePlayer.getPlayer(), plugin);
        }
    }

    /**
     * This method will load the value of the field with the path is it exists or
     * the default value if there is no value for the field.
     *
     * @param path The path to the field to load.
     * @param defaultValue The default value if the field doesn't exist.
     *
     * @return the value to load
     */
    public String getString(String path, String defaultValue) {
        // An empty path is rejected with the same exception as a null one, in every getter here.
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        // The default comes back when the path is absent from the last loaded configuration.
        return YML_LOADER.getString(path, defaultValue);
    }

    /**
     * This method will load the value of the field with the path is it exists or
     * the default value if there is no value for the field.
     *
     * @param path The path to the field to load.
     * @param defaultValue The default value if the field doesn't exist.
     *
     * @return the value to load
     */
    public int getInt(String path, int defaultValue) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getInt(path, defaultValue);
    }

    /**
     * This method will load the value of the field with the path is it exists or
     * the default value if there is no value for the field.
     *
     * @param path The path to the field to load.
     * @param defaultValue The default value if the field doesn't exist.
     *
     * @return the value to load
     */
    public boolean getBoolean(String path, boolean defaultValue) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getBoolean(path, defaultValue);
    }

    /**
     * This method will load the value of the field with the path is it exists or
     * the default value if there is no value for the field.
     *
     * @param path The path to the field to load.
     * @param defaultValue The default value if the field doesn't exist.
     *
     * @return the value to load
     */
    public long getLong(String path, long defaultValue) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getLong(path, defaultValue);
    }

    /**
     * This method will load the value of the field with the path is it exists or
     * the default value if there is no value for the field.
     *
     * @param path The path to the field to load.
     * @param defaultValue The default value if the field doesn't exist.
     *
     * @return the value to load
     */
    public double getDouble(String path, double defaultValue) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getDouble(path, defaultValue);
    }

    /**
     * This method will load the value of the field with the path is it exists.
     *
     * @param path The path to the field to load.
     *
     * @return the value to load
     */
    public List<String> getStringList(String path) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        // Bukkit returns an empty list, not null, when the path is absent, so the list getters
        // need no default.
        return YML_LOADER.getStringList(path);
    }

    /**
     * This method will load the value of the field with the path is it exists.
     *
     * @param path The path to the field to load.
     *
     * @return the value to load
     */
    public List<Integer> getIntegerList(String path) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getIntegerList(path);
    }

    /**
     * This method will load the value of the field with the path is it exists.
     *
     * @param path The path to the field to load.
     *
     * @return the value to load
     */
    public List<Double> getDoubleList(String path) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getDoubleList(path);
    }

    /**
     * This method will load the value of the field with the path is it exists.
     *
     * @param path The path to the field to load.
     *
     * @return the value to load
     */
    public List<Boolean> getBooleanList(String path) {
        if (path == null)
            throw new NullPointerException("Path cannot be null!");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        return YML_LOADER.getBooleanList(path);
    }

    /**
     * This method will load the field to the data.
     *
     * @param player The player.
     * @param plugin The plugin
     *
     * @return The new data
     */
    protected abstract T loadData(Player player, JavaPlugin plugin);

    /**
     * This method returns new data when none is stored for the player.
     *
     * @param player The player.
     * @param plugin The plugin
     *
     * @return the new data
     */
    protected abstract T getNewData(Player player, JavaPlugin plugin);

    /**
     * This method will return the DataManager attached to this DataLoader
     *
     * @return DataManager
     */
    protected DataManager<T> getDataManager() {
        return this.dm;
    }

    /**
     * This is an internal method too set the DataManager to this DataLoader
     *
     * @param manager the dm
     */
    void setDataManager(DataManager<T> manager) {
        // Package-private, so only code in this package assigns the manager; getDataManager
        // returns null until then.
        this.dm = manager;
    }
}
