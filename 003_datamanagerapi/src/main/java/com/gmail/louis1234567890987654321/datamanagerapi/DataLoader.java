package com.gmail.louis1234567890987654321.datamanagerapi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 
 * This class is used to load the data.
 * @param <T> The Data you are working with.
 * 
 */
public abstract class DataLoader<T extends Data> {
	/**
	 * Used for loading the data
	 */
	private ConfigurationSection ymlLoader = new YamlConfiguration();

	/**
	 * The DataManager storing this dataloader.
	 */
	private DataManager<T> dm;

	/**
	 * Fills the shared ymlLoader and then calls loadData, whose getters read it. Synchronized so
	 * another load on this loader cannot replace ymlLoader in between. File mode reads dm rather
	 * than manager, so setDataManager must have been called first.
	 */
	synchronized T load(DataManager manager, OfflinePlayer offlinePlayer, JavaPlugin plugin) {
		if (DataManagerAPI.getInstance().getConnection() == null) {
			// Reuses the stored section for this UID or creates an empty one, so file mode always
			// calls loadData, even for an offline player.
			this.ymlLoader = dm.fileConfig.getConfigurationSection(getUID(offlinePlayer));
			if (this.ymlLoader == null)
				this.ymlLoader = dm.fileConfig.createSection(getUID(offlinePlayer));
			// offlinePlayer.getPlayer() is null when the player is offline, so loadData must
			// accept a null player.
			T data = loadData(offlinePlayer.getPlayer(),plugin);
			return data;
		}
		PreparedStatement statement = null;
		try {
			Connection con = DataManagerAPI.getInstance().getConnection();
			// The table name comes from the manager argument, while file mode uses dm.
			statement = con.prepareStatement("select data from <table> where ign=?".replaceAll("<table>", manager.getName()));
			statement.setString(1, getUID(offlinePlayer));

			statement.executeQuery();

			ResultSet result = statement.getResultSet();

			// Only the first matching row is read.
			if (result.next()) {

				String config = result.getString("data");

				// Unparseable YAML loads nothing, so no other player's values reach loadData.
				try {
					((YamlConfiguration)this.ymlLoader).loadFromString(config);
				} catch (InvalidConfigurationException e) {
					plugin.getLogger().log(Level.SEVERE,"[DataManagerAPI] Error loading data!",e);
					return null;
				}

				T data = loadData(offlinePlayer.getPlayer(),plugin);

				try
				{
					statement.close();
				}
				catch (SQLException e) {}
				try
				{
					result.close();
				}
				catch (SQLException e) {}
				return data;
			}
			try
			{
				result.close();
			}
			catch (SQLException e) {}
			try
			{
				statement.close();
			}
			catch (SQLException e) {}
			// With no stored row, an online player gets new data and an offline one gets null.
			return offlinePlayer.getPlayer() == null ? null : getNewData(offlinePlayer.getPlayer(),plugin);
		} catch (SQLException e) {
			// Any SQL failure yields null rather than an exception, so callers must handle null.
			plugin.getLogger().log(Level.WARNING,"[DataManagerAPI] Unknown error!",e);
			return null;
		} finally {
			// Closing the statement closes its result set too, on every path.
			if (statement != null) {
				try
				{
					statement.close();
				}
				catch (SQLException e) {}
			}
		}
	}

	/**
	 * Gets an string from the data saves from the given path
	 * @param path The path where the string is located
	 * @param defaultForNull The value to return if nothing is stored at the path
	 * @return A string from the data saves from the given path
	 */
	public String getString(String path, String defaultForNull) {
		// Null and empty paths both throw NullPointerException; every getter below applies the
		// same checks.
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getString(path, defaultForNull);
	}

	/**
	 * Gets an integer from the data saves from the given path
	 * @param path The path where the integer is located
	 * @param defaultForNull The value to return if nothing is stored at the path
	 * @return An integer from the data saves from the given path
	 */
	public int getInt(String path, int defaultForNull) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getInt(path, defaultForNull);
	}

	/**
	 * Gets a boolean from the data saves from the given path
	 * @param path The path where the boolean is located
	 * @param defaultForNull The value to return if nothing is stored at the path
	 * @return A boolean from the data saves from the given path
	 */
	public boolean getBoolean(String path, boolean defaultForNull) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getBoolean(path, defaultForNull);
	}

	/**
	 * Gets a long from the data saves from the given path
	 * @param path The path where the long is located
	 * @param defaultForNull The value to return if nothing is stored at the path
	 * @return A long from the data saves from the given path
	 */
	public long getLong(String path, long defaultForNull) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getLong(path, defaultForNull);
	}

	/**
	 * Gets a double from the data saves from the given path
	 * @param path The path where the double is located
	 * @param defaultForNull The value to return if nothing is stored at the path
	 * @return A double from the data saves from the given path
	 */
	public double getDouble(String path, double defaultForNull) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getDouble(path, defaultForNull);
	}

	/**
	 * Gets a the string list from the data saves from the given path
	 * @param path The path where the string list is located
	 * @return The list stored at the path
	 */
	public List<String> getStringList(String path) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		// Bukkit returns an empty list, not null, when nothing usable is stored at the path.
		return this.ymlLoader.getStringList(path);
	}

	/**
	 * Gets a the integer list from the data saves from the given path
	 * @param path The path where the integer list is located
	 * @return The integer list stored at the path
	 */
	public List<Integer> getIntegerList(String path) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getIntegerList(path);
	}

	/**
	 * Gets a the double list from the data saves from the given path
	 * @param path The path where the double list is located
	 * @return The double list stored at the path
	 */
	public List<Double> getDoubleList(String path) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getDoubleList(path);
	}

	/**
	 * Gets a the boolean list from the data saves from the given path
	 * @param path The path where the boolean list is located
	 * @return The boolean list stored at the path
	 */
	public List<Boolean> getBooleanList(String path) {
		if (path == null) {
			throw new NullPointerException("Path cannot be null!");
		}
		if (path.isEmpty()) {
			throw new NullPointerException("Path cannot be empty!");
		}
		return this.ymlLoader.getBooleanList(path);
	}

	/**
	 * Called when the data has been loaded.
	 * @param player The player associated with the data.
	 * @return The {@link Data} created by this object.
	 */
	protected abstract T loadData(Player player, JavaPlugin plugin);
	/**
	 * Called when no stored data exists for an online player.
	 * @param player The player associated with the data.
	 * @return The new {@link Data} created by this object.
	 */
	protected abstract T getNewData(Player player, JavaPlugin plugin);
	/**
	 * Get the DataManager associated with this object
	 * @return The DataManager
	 */
	protected DataManager<T> getDataManager() {
		return dm;
	}
	void setDataManager(DataManager<T> dm) {
		this.dm = dm;
	}

	/**
	 * Both file and database storage are keyed by AccountQuery's UID for the player's name, not
	 * the raw name.
	 */
	private String getUID(OfflinePlayer p) {
		return AccountQuery.getUID(p.getName());
	}
}
