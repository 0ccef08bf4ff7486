package com.gmail.louis1234567890987654321.datamanagerapi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This class represents a Data. Used for {@link DataManager}s
 *
 */
public abstract class Data {
	/**
	 * Used to save the data
	 */
	private ConfigurationSection config;

	/**
	 * For internal use
	 */
	private JavaPlugin plugin;
	/**
	 * For internal use
	 */
	private DataManager<? extends Data> manager;

	/**
	 * The player you should be using
	 */
	protected Player player;
	/**
	 * For internal use
	 */
	protected OfflinePlayer offlinePlayer;

	protected Data(DataManager<? extends Data> manager, Player thePlayer, JavaPlugin plugin) {
		this.player = thePlayer;
		this.plugin = plugin;
		this.manager = manager;
		config = new YamlConfiguration();
	}

	/**
	 * Runs onSave on the current config first. In file mode the target then switches to the
	 * manager's section keyed by the lowercased player name, and onSave runs again, so onSave may
	 * be called twice per save and should only call set.
	 */
	final synchronized void save() {
		onSave();
		if (DataManagerAPI.getInstance().getConnection() == null) {
			this.config = this.manager.fileConfig.createSection(getPlayerName().toLowerCase());
			onSave();
		} else {
			Connection con = DataManagerAPI.getInstance().getConnection();
			
			// Stays true if the lookup below fails, so a failed check leads to an update, never an
			// insert.
			boolean exists=true;
			PreparedStatement statement=null;
			ResultSet result=null;
			try {
				// A table name cannot be bound as a parameter, so manager.getName() goes straight
				// into the SQL text.
				statement = con.prepareStatement("select data from <table> where ign=?".replaceAll("<table>", manager.getName()));
				statement.setString(1, getPlayerName());
				result = statement.executeQuery();
				
				exists=result.next();
			} catch (SQLException e) {
				plugin.getLogger().log(Level.WARNING,"[DataManagerAPI] Error checking if a table exists!",e);
			} finally {
				if (result != null)
				{
					try
					{
						result.close();
					}
					catch (SQLException subE) {}
				}
				if (statement != null)
				{
					try
					{
						statement.close();
					}
					catch (SQLException subE) {}
				}
			}
		
		
			PreparedStatement psmt = null;
			try {
				if (exists) {
					String prepared = ("update <table>\n"+
							"set data=?\n"+
							"where ign=?;").replaceAll("<table>", manager.getName());
					psmt = con.prepareStatement(prepared);
			
					// The cast relies on config still being the YamlConfiguration created in the
					// constructor.
					psmt.setString(1, ((YamlConfiguration)this.config).saveToString());
					psmt.setString(2, getPlayerName());
					psmt.execute();
				} else {
					// Positional values require the table's columns to be in the order ign, then
					// data.
					String prepared = ("insert into <table>\n"+
							"values (?,?);").replaceAll("<table>", manager.getName());

					psmt = con.prepareStatement(prepared);

					psmt.setString(1, getPlayerName());
					psmt.setString(2, ((YamlConfiguration)this.config).saveToString());
					psmt.execute();
				}
				// Commits only when auto-commit is off; otherwise the statement is already
				// committed.
				if (!con.getAutoCommit()) {
				con.commit();
				}
			} catch (SQLException e) {
				plugin.getLogger().log(Level.WARNING,"[DataManagerAPI] Error sending data to the database!",e);
			} finally {
				if (psmt != null) {
					try {psmt.close();} catch (SQLException ex) {}
				}
			}
		}
	}

	/**
	 * Called when the data is saved; store the values here with {@link #set(String, Object)}
	 */
	protected abstract void onSave();
	
	/**
	 * Get the player who is associated with this Data.
	 * @return The player who is associated with this Data
	 */
	public Player getPlayer() {
		return player;
	}

	/**
	 * 
	 * @param path The path to store the value at
	 * @param value The type of the value must be 'long' 'double' 'integer' 'String' 'boolean' 'or List<?>' where ? must be a type listed before.
	 */
	@SuppressWarnings("rawtypes")
	protected void set(String path, Object value) {
		if (path==null) {
			throw new NullPointerException("path==null");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		// A null value matches none of these and is rejected. Only the List itself is checked, not
		// its elements.
		if (value instanceof Long || value instanceof Double || value instanceof Integer || value instanceof String || value instanceof Boolean || value instanceof List) {
			config.set(path, value);
			return;
		}
		throw new IllegalArgumentException("The type of the value must be 'long' 'double' 'integer' 'String' 'boolean' 'or List<?>' where ? must be a type listed before.");
	}

	/**
	 * Gets the UID of the player associated with this data, as given by {@link AccountQuery}.
	 * @return The UID of the player associated with this data
	 */
	public String getPlayerName() {
		if (player!=null) {
		return AccountQuery.getUID(player.getName());
		}
		// When player is null, offlinePlayer must be set, or this throws NullPointerException.
		return AccountQuery.getUID(offlinePlayer.getName());
	}

	/**
	 * Gets the DataManager storing this Data
	 * @return The DataManager storing this Data
	 */
	public DataManager<? extends Data> getDataManager() {
		return manager;
	}
}
