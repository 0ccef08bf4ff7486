package com.gmail.louis1234567890987654321.datamanagerapi;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This class represents a data for a player
 * to represent data.
 *
 * Other type of data which are stored in the files can be stored here.
 */
public abstract class Data {

    /**
     * The player
     */
    protected Player player;

    /**
     * The offline player.
     */
    protected OfflinePlayer offlinePlayer;

    /**
     * The file configuration (the file)
     */
    private YamlConfiguration CONFIG;

    /**
     * This is the DataManager for this Data.
     */
    private DataManager<? extends Data> manager;

    /**
     * This is the constructor.
     *
     * @param manager the DataManager
     * @param thePlayer the player
     * @param plugin the plugin
     */
    protected Data(DataManager<? extends Data> manager, Player thePlayer, JavaPlugin plugin) {
        // Only player is set here; a subclass built for someone who is offline must assign
        // offlinePlayer, or getPlayerName and save fail on null.
        this.player = thePlayer;
        this.plugin = plugin;
        this.manager = manager;
        CONFIG = new YamlConfiguration();
    }

    private JavaPlugin plugin;

    /**
     * This is called to save the data to the file or to the database.
     */
    final synchronized void save() {
        // onSave runs first so the subclass can copy its fields into CONFIG before CONFIG is
        // written out; anything it sets later waits for the next save.
        onSave();
        if (DataManagerAPI.getInstance().getConnection() == null) {
            // The same file DataLoader reads, chosen from the online player when there is one,
            // else the offline one.
            File saveFile = DataManagerAPI.getInstance().getDataFile(this.manager, this.player == null ? offlinePlayer : this.player);
            File pFile = saveFile.getParentFile();
            // A parent that is missing, or is a plain file, is removed and created again as one
            // directory; mkdir does not create missing ancestors.
            if (!pFile.isDirectory()) {
                pFile.delete();
                pFile.mkdir();
            }
            try {
                CONFIG.save(saveFile);
            } catch (IOException ex) {
                plugin.getLogger().log(Level.WARNING, "Error on saving file: " + saveFile.getPath(), ex);
                ex.printStackTrace();
            }
        } else {
            Connection c = DataManagerAPI.getInstance().getConnection();
            // Starts true, so when the lookup throws, the write below is an UPDATE and a second
            // row is never inserted for this name.
            boolean has = true;
            PreparedStatement s = null;
            ResultSet rs = null;
            try {
                // A table name cannot be a bound parameter, so the manager's name is put into the
                // SQL text; only the player name is bound. Each manager gets its own table, keyed
                // by ign.
                s = c.prepareStatement("select data from <table> where ign=?".replaceAll("<table>", this.manager.getName()));
                s.setString(1, getPlayerName());
                rs = s.executeQuery();
                has = rs.next();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[DataManagerAPI] Error checking if a table exists!", e);
            } finally {
                if (rs != null)
                    try {
                        rs.close();
                    } catch (SQLException ex) {
                    }
                if (s != null)
                    try {
                        s.close();
                    } catch (SQLException ex) {
                    }
            }
            PreparedStatement ps = null;
            try {
                if (has) {
                    String u = "update <table>\nset data=?\nwhere ign=?;".replaceAll("<table>", this.manager.getName());
                    ps = c.prepareStatement(u);
                    ps.setString(1, CONFIG.saveToString());
                    ps.setString(2, getPlayerName());
                    ps.execute();
                } else {
                    // The values are positional, so the table's columns must be in the order ign,
                    // data.
                    String u = "insert into <table>\nvalues (?,?);".replaceAll("<table>", this.manager.getName());
                    ps = c.prepareStatement(u);
                    ps.setString(1, getPlayerName());
                    ps.setString(2, CONFIG.saveToString());
                    ps.execute();
                }
                // Commits only when the connection is not in auto-commit mode, where the execute
                // above already took effect.
                if (!c.getAutoCommit())
                    c.commit();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "[DataManagerAPI] Error sending data to the database!", e);
            } finally {
                if (ps != null)
                    try {
                        ps.close();
                    } catch (SQLException ex) {
                    }
            }
        }
    }

    /**
     * This is called when the data has to be saved.
     */
    protected abstract void onSave();

    /**
     * This method returns the player.
     *
     * @return the player
     */
    public Player getPlayer() {
        return this.player;
    }

    /**
     * This method is to set a value of a field.
     *
     * @param path the path to the field
     * @param value the value.
     */
    protected void set(String path, Object value) {
        if (path == null)
            throw new NullPointerException("path==null");
        if (path.isEmpty())
            throw new NullPointerException("Path cannot be empty!");
        // Only these types reach CONFIG; any other value throws before anything is stored. A List
        // is accepted whatever its elements are.
        if (value instanceof Long || value instanceof Double || value instanceof Integer || value instanceof String || value instanceof Boolean || value instanceof List<?>)
            CONFIG.set(path, value);
        else
            throw new IllegalArgumentException("The type of the value must be 'long' 'double' 'integer' 'String' 'boolean' 'or List<?>' where ? must be a type listed before.");
    }

    /**
     * Returns the player name, IGN.
     *
     * @return the IGN
     */
    public String getPlayerName() {
        // Prefers the online player; offlinePlayer must be non-null whenever player is null.
        if (this.player != null)
            return this.player.getName();
        return offlinePlayer.getName();
    }

    /**
     * This method returns the DataManager which loaded this Data.
     *
     * @return the DataManager
     */
    public DataManager<? extends Data> getDataManager() {
        return this.manager;
    }
}
