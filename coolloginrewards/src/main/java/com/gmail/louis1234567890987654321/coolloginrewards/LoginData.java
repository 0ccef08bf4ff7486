package com.gmail.louis1234567890987654321.coolloginrewards;

import com.gmail.louis1234567890987654321.datamanagerapi.Data;
import com.gmail.louis1234567890987654321.datamanagerapi.DataManager;

import java.util.ArrayList;
import java.util.Date;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Playtime for one player: a saved total as a Date of ms since epoch, plus the session running
 * since loginTime. The reward scan thread, the server thread and the saving thread all use it, so
 * its methods hold the lock that Data.save holds.
 */
class LoginData extends Data
{
	volatile long loginTime;
	Date totalLoginTime;
	ArrayList<String> already;
	
	public LoginData(DataManager<LoginData> dataManager, Player player, JavaPlugin plugin)
	{
		super(dataManager, player, plugin);
	}
	
	@Override
	protected void onSave()
	{
		// Adds the session in progress to the saved total before storing it.
		long now = System.currentTimeMillis();
		long played = now - loginTime;
		long totalTime = totalLoginTime.getTime()+played;
		totalLoginTime = null;
		set("totallogintime", totalTime);
		set("alreadyachieved", already);
	}
	
	public synchronized String getFormattedDate()
	{
		long now = System.currentTimeMillis();
		long played = now - loginTime;
		long totalTime = totalLoginTime.getTime()+played;
		// Moving loginTime to now after adding the session keeps later calls from counting the
		// same span twice.
		loginTime = now;
		totalLoginTime.setTime(totalTime);
		// The total itself, whatever the time zone: 3,723,000 ms gives 0:1:02:03.
		long s = totalTime/1000;
		return s/86400+":"+s/3600%24+":"+String.format("%02d:%02d", s/60%60, s%60);
	}
	
	/**
	 * Same update as getFormattedDate. It returns the live field, not a copy.
	 */
	public synchronized java.util.Date recalculate()
	{
		long now = System.currentTimeMillis();
		long played = now - loginTime;
		long totalTime = totalLoginTime.getTime()+played;
		loginTime = now;
		totalLoginTime.setTime(totalTime);
		return totalLoginTime;
	}
	
	public synchronized boolean alreadyTaken(String key)
	{
		// Keys are stored lower-cased, so lookups ignore case.
		return already.contains(key.toLowerCase());
	}
	
	public synchronized void take(String key)
	{
		if(alreadyTaken(key))
		{
			return;
		}
		already.add(key.toLowerCase());
	}
}
