/*
 * Rewards players for logging in first after the plugin enables and for reaching total-playtime
 * thresholds read from a YAML config, and reports playtime via /clrw. On enable it sets up the
 * per-player DataManager, writes a default config when none exists, loads it into cfg and arms the
 * first-login reward. Each join fires the first-login commands once, then a background thread
 * waits for the player's LoginData and scans the minute, hour and day sections. Rewards are
 * claimed on the LoginData before their commands run, and the commands are always scheduled back
 * onto the server thread.
 */
package com.gmail.louis1234567890987654321.coolloginrewards;

import com.gmail.louis1234567890987654321.coolloginrewards.mcstats.Metrics;
import com.gmail.louis1234567890987654321.datamanagerapi.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CoolLoginRewards extends JavaPlugin implements Listener
{
	/**
	 * Holds each player's LoginData, looked up by player name; LoginLoader builds the entries.
	 */
	DataManager<LoginData> dataManager;
	/**
	 * Ends in green, so any message text appended after the tag is green.
	 */
	public static final String TAG = ChatColor.AQUA+"["+ChatColor.DARK_RED+"Cool"+ChatColor.WHITE+"Login"+ChatColor.DARK_RED+"Rewards"+ChatColor.AQUA+"]"+ChatColor.GREEN;
	public static final File CONFIG = new File("plugins/CoolLoginRewards/config.yml");
	private YamlConfiguration cfg;
	/**
	 * Set on enable and cleared by the first join, so first-login commands run once per enable,
	 * not once per player.
	 */
	boolean firstLoginPending;
	Metrics pluginMetrics;
	
	@Override
	public void onEnable()
	{
		dataManager = DataManager.generateDataManager("coolloginrewards", this, new LoginLoader());
		Bukkit.getPluginManager().registerEvents(this, this);
		
		// The defaults are written only when the file is missing, so an edited config survives
		// restarts.
		if(!CONFIG.exists())
		{
			generateConfig();
		}
		
		// If loading fails, cfg stays empty: scan gets null sections and gives nothing, and the
		// first-login list comes back empty.
		cfg = new YamlConfiguration();
		try
		{
			cfg.load(CONFIG);
		}
		catch (FileNotFoundException ex) {} //Do nothing, theres already an if(!CONFIG.exist())
		catch (IOException ex)
		{
			getLogger().log(Level.WARNING, "Error loading config!", ex);
		}
		catch(InvalidConfigurationException ex)
		{
			getLogger().log(Level.WARNING, "Invalid configuration file: "+CONFIG.getPath());
		}
		// Armed after the config is loaded, so the first join reads a filled cfg.
		firstLoginPending = true;
		
		try
		{
			pluginMetrics = new Metrics(this);
			pluginMetrics.start();
		}
		catch (IOException e)
		{
			getLogger().log(Level.WARNING, "Error:", e);
		}
	}
	
	private void generateConfig()
	{
		YamlConfiguration config = new YamlConfiguration();
		config.set("rewards.firstlogin.commands", Arrays.asList(
				"say <player> has been rewarded $1000 for being the first to log in the server after a reboot!",
				"eco give <player> 1000"
			));
		config.set("rewards.firstlogin.description", Arrays.asList(
				"&cYou will get $1000 for logging in first!"
			));
		
		config.set("rewards.timeplayed.minutes.5.commands", Arrays.asList(
				"say A starter kit has been given to <player> for staying on the server for 5 minutes.",
				"eco give <player> 100",
				"kit <player> starter"
			));
		config.set("rewards.timeplayed.minutes.5.description", Arrays.asList(
				"&bRecieve a &astarter kit&b in 5 mins you first played this server!"
			));
		
		config.set("rewards.timeplayed.minutes.30.commands", Arrays.asList(
				"say <player> has been awarded 10 diamonds for staying on the server for 30 minutes.",
				"give <player> diamonds 10"
			));
		config.set("rewards.timeplayed.minutes.30.description", Arrays.asList(
				"Get 10 diamonds for staying on the server for 30 mins!"
			));
		
		config.set("rewards.timeplayed.hours.12.commands", Arrays.asList(
				"say <player> &bhas got the &c[&aLoyal&dPlayer&c]&b rank for staying on the server for 12 hours in total!",
				"manuadd <player> loyalplayer"
			));
		config.set("rewards.timeplayed.hours.12.description", Arrays.asList(
				"&bGet the &c[&aLoyal&dPlayer&c]&b rank for staying on the server for 12 hours in total!"
			));
		config.set("rewards.timeplayed.days.7.commands", Arrays.asList(
				"say <player> has got the [MVP] rank for staying on the server for 7 days in total!",
				"manuadd <player> mvp"
			));
		config.set("rewards.timeplayed.days.7.description", Arrays.asList(
				"&bGet the &c[&aMVP&c]&b rank for staying on the server for 7 days in total!"
			));
		
		try
		{
			config.save(CONFIG);
		}
		catch(IOException ex)
		{
			getLogger().log(Level.WARNING, "Error generating configuration file!", ex);
		}
	}

	@Override
	public void onDisable()
	{
		// Saves the player data before the listener is removed.
		DataManager.removeAndSaveDataManagers(this);
		HandlerList.unregisterAll((JavaPlugin) this);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// Any other command name is still reported as handled, so no usage text is shown.
		if(!command.getName().equalsIgnoreCase("clrw"))
		{
			return true;
		}
		if(args.length < 1)
		{
			sendInstructions(sender, 1);
			return true;
		}
		switch(args[0].toLowerCase())
		{
			case "timeplayed":
				if(args.length < 2)
				{
					// The console has no playtime record of its own to show.
					if(sender == Bukkit.getConsoleSender())
					{
						sender.sendMessage(TAG+" Only players can use this command!");
						break;
					}
					LoginData data = dataManager.getData(sender.getName());
					if(data == null)
					{
						sender.sendMessage(TAG+" There was an error loading your data.");
						sender.sendMessage(TAG+" Try relogging in to fix this problem.");
						sender.sendMessage(TAG+" If the problem persists, please contact the admins.");
						break;
					}
					sender.sendMessage(TAG+" Your total time online on this server:");
					sender.sendMessage(TAG+" "+data.getFormattedDate()+" (days:hours:minutes:seconds)");
					break;
				}
				else
				{
					// With a name given, any sender may look up that player's total.
					LoginData data = dataManager.getData(args[1]);
					if(data == null)
					{
						sender.sendMessage(TAG+" Player "+args[1]+" has not been online before!");
						break;
					}
					sender.sendMessage(TAG+" "+args[1]+"'s total time online on this server:");
					sender.sendMessage(TAG+" "+data.getFormattedDate()+" (days:hours:minutes:seconds)");
					break;
				}
			case "achievements":
				sender.sendMessage(TAG+" This command will be added :) Stay tuned!");
				break;
			
		}
		// Unknown subcommands fall through the switch silently.
		return true;
	}
	
	public void checkPlaytimeRewards(Player player)
	{
		LoginData data = dataManager.getData(player.getName());
		if(data != null)
		{
			// A missing section comes back null, and scan then skips it.
			ConfigurationSection minuteSection = cfg.getConfigurationSection("rewards.timeplayed.minutes");
			ConfigurationSection hourSection = cfg.getConfigurationSection("rewards.timeplayed.hours");
			ConfigurationSection daySection = cfg.getConfigurationSection("rewards.timeplayed.days");
			
			scan(player, data, minuteSection, DateFormat.Field.MINUTE);
			scan(player, data, hourSection, DateFormat.Field.HOUR1);
			scan(player, data, daySection, DateFormat.Field.DAY_OF_YEAR);
		}
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerJoin(final PlayerJoinEvent e)
	{
		// Cleared before the reward so only this join claims it.
		if(firstLoginPending)
		{
			firstLoginPending = false;
			giveRewards(e.getPlayer(), cfg.getStringList("rewards.firstlogin.commands"));
		}
		// checkPlaytimeRewards runs off the server thread, once DataManager's thread has loaded the
		// player's data (at most 5 s); giveRewards schedules the commands back onto the server thread.
		new Thread()
		{
			@Override
			public void run()
			{
				// Up to 100 checks 50 ms apart; if the data is still missing, checkPlaytimeRewards
				// does nothing.
				for(int i = 0; i < 100 && dataManager.getData(e.getPlayer().getName()) == null; i++)
				{
					try
					{
						sleep(50);
					}
					catch(InterruptedException ex) {}
				}
				checkPlaytimeRewards(e.getPlayer());
			}
		}.start();
	}
	
	// Gives every reward in the section whose time threshold has been reached and not yet claimed;
	// a section missing from the config gives none
	private void scan(Player player, LoginData data, ConfigurationSection section, DateFormat.Field field)
	{
		if(section == null)
		{
			return;
		}
		// Keys are whole numbers of the section's unit; non-numeric keys are skipped.
		for(String key: section.getKeys(false))
		{
			int amount = 0;
			try
			{
				amount = Integer.parseInt(key);
			}
			catch(NumberFormatException ex)
			{
				continue;
			}
			if(field == DateFormat.Field.MINUTE)
			{
				// recalculate folds the running session into the total, so the check uses live
				// playtime; key 5 needs more than 300,000 ms, and the claim is stored as
				// "minute.5".
				if(data.recalculate().after(new Date(amount*60000L)) && !data.alreadyTaken("minute."+amount))
				{
					// Claimed before the commands are queued, so a scan running alongside cannot
					// give the same reward again.
					data.take("minute."+amount);
					giveRewards(player, section.getStringList(amount+".commands"));
				}
				continue;
			}
			else if(field == DateFormat.Field.HOUR1)
			{
				// Key 12 needs more than 43,200,000 ms and is stored as "hour.12".
				if(data.recalculate().after(new Date(amount*3600000L)) && !data.alreadyTaken("hour."+amount))
				{
					data.take("hour."+amount);
					giveRewards(player, section.getStringList(amount+".commands"));
				}
				continue;
			}
			else if(field == DateFormat.Field.DAY_OF_YEAR)
			{
				// Key 7 needs more than 604,800,000 ms and is stored as "day.7".
				if(data.recalculate().after(new Date(amount*86400000L)) && !data.alreadyTaken("day."+amount))
				{
					data.take("day."+amount);
					giveRewards(player, section.getStringList(amount+".commands"));
				}
				continue;
			}
		}
	}
	
	private void giveRewards(final Player player, final List<String> cmds)
	{
		// The reward scan runs on its own thread, so the commands are queued for the server
		// thread.
		Bukkit.getScheduler().runTask(this, new Runnable() {

			@Override
			public void run()
			{
				for(String s: cmds)
				{
					boolean isSay;
					// Broadcast lines are sent straight to chat with the tag and & color codes
					// translated: "say <player> won" with a player named Steve becomes TAG+" Steve
					// won".
					if((isSay = s.startsWith("say")) || s.startsWith("broadcast"))
					{
						String prefix = isSay ? "say" : "broadcast";
						Bukkit.broadcastMessage(TAG+""+ChatColor.translateAlternateColorCodes('&', s.substring(s.indexOf(prefix)+prefix.length()).replaceAll("<player>", player.getName())));
						continue;
					}
					// All other lines run as console commands with the player's name filled in.
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replaceAll("<player>", player.getName()));
				}
			}
		});
	}

	private void sendInstructions(CommandSender sender, int page)
	{
		// Total page count; any page other than 1 is reported as not found.
		int tpage = 1;
		sender.sendMessage("---"+TAG+"---");
		switch(page)
		{
			case 1:
				sender.sendMessage(TAG+" http://plugins.example/login-rewards/");
				sender.sendMessage(TAG+" By "+"ExampleAuthor");
				sender.sendMessage(TAG+" /clrw timeplayed [player] - Shows the total time online in this server.");
				sender.sendMessage(TAG+" /clrw achievements - Will be added later :)");
				sender.sendMessage(ChatColor.BLUE+"---Showed page ("+page+"/"+tpage+")---");
				break;
			default:
				sender.sendMessage(TAG+" Page not found.");
				break;
		}
	}
}
