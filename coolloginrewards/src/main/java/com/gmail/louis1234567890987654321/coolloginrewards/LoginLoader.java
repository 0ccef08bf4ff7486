/*
 * Builds each player's LoginData for the DataManager: loadData restores the saved total and
 * claimed reward keys, while getNewData starts from zero with nothing claimed. Both start the
 * session clock now, so playtime counts from when the data is created.
 */
package com.gmail.louis1234567890987654321.coolloginrewards;

import com.gmail.louis1234567890987654321.datamanagerapi.DataLoader;

import java.util.ArrayList;
import java.util.Date;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

class LoginLoader extends DataLoader<LoginData>
{

	@Override
	protected LoginData loadData(Player p, JavaPlugin plugin)
	{
		LoginData d = new LoginData(getDataManager(), p, plugin);
		d.loginTime = System.currentTimeMillis();
		// A missing saved total is read as 0 ms.
		d.totalLoginTime = new Date(getLong("totallogintime", 0));
		ArrayList<String> already = new ArrayList<String>();
		already.addAll(getStringList("alreadyachieved"));
		d.already = already;
		return d;
	}

	@Override
	protected LoginData getNewData(Player p, JavaPlugin plugin)
	{
		LoginData d = new LoginData(getDataManager(), p, plugin);
		d.loginTime = System.currentTimeMillis();
		d.totalLoginTime = new Date(0);
		d.already = new ArrayList<String>();
		return d;
	}
}
