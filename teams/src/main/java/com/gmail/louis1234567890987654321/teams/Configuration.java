/*
 * Loads and saves plugin settings in plugins/TeamPlugin/config.yml and copies each value into
 * static fields on TeamPlugin and Update. When the file is missing, save writes out the current
 * static values. When the file exists but can't be read or parsed, NEEDS_SAVING is cleared so that
 * save leaves the file untouched. The prefix is stored with & colour codes and is translated to
 * section-sign codes on load and back again on save.
 */
package com.gmail.louis1234567890987654321.teams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

class Configuration {
	static YamlConfiguration defConfig;
	protected static final File CONFIG = new File("plugins/TeamPlugin/config.yml");
	/**
	 * This is cleared only when the existing file fails to load. Each call to load sets it to true
	 * again first.
	 */
	protected static boolean	 NEEDS_SAVING = true;
	protected static void load() {
		defConfig = new YamlConfiguration();
		NEEDS_SAVING = true;
		try {
			defConfig.load(CONFIG);
		} catch (FileNotFoundException ex) {
			/* handle it by using default config */
			defConfig.set("team.maxmembers", 20);
			defConfig.set("team.maxteams", 500);
			defConfig.set("team.price.createteam", 0);
			defConfig.set("team.price.jointeam", 0);
			defConfig.set("team.prefix", translateToNonColourCode(TeamPlugin.TAG));
			defConfig.set("team.checkupdates", true);
			defConfig.set("team.daysinactivebeforedisband", 7);
			defConfig.set("team.worlds","*");
			save();
			return;
		} catch (IOException ex) {
			NEEDS_SAVING = false;
			TeamPlugin.inst.getLogger().log(Level.SEVERE, "Error in loading config file: " + CONFIG.getAbsolutePath() + "\nVariables are set to its default values!",ex);
			return;
		} catch (InvalidConfigurationException ex) {
			NEEDS_SAVING = false;
			TeamPlugin.inst.getLogger().log(Level.SEVERE, "Invalid configuration: " + CONFIG.getAbsolutePath() + "\nVariables are set to its default values!",ex);
			return;
		} 
		// A missing key falls back to the same default that is written for a missing file; TAG
		// falls back to its current value.
		TeamPlugin.MAX_MEMBERS_SIZE = 		defConfig.getInt(	     "team.maxmembers",			20);
		TeamPlugin.MAX_TEAMS_SIZE = 		defConfig.getInt(            "team.maxteams",			500);
		TeamPlugin.CREATE_TEAM_PRICE = 		defConfig.getInt(			 "team.price.createteam",	0);
		TeamPlugin.JOIN_TEAM_PRICE = 		defConfig.getInt(            "team.price.jointeam",		0);
		TeamPlugin.TAG = 			 		translateToColourCode(defConfig.getString(       "team.prefix",				TeamPlugin.TAG));
		Update.CHECK_UPDATES = 		 		defConfig.getBoolean(        "team.checkupdates", 		true);
		TeamPlugin.DAYS_INACTIVE_DISBAND = 	defConfig.getInt(			 "team.daysinactivebeforedisband", 		7);
		TeamPlugin.WORLDS_ENABLED =			defConfig.getString(		 "team.worlds", 		"*");
	}
	protected static void save() {
		if (!NEEDS_SAVING) return;
		defConfig.set("team.maxmembers", TeamPlugin.MAX_MEMBERS_SIZE);
		defConfig.set("team.maxteams", TeamPlugin.MAX_TEAMS_SIZE);
		defConfig.set("team.price.createteam", TeamPlugin.CREATE_TEAM_PRICE);
		defConfig.set("team.price.jointeam", TeamPlugin.JOIN_TEAM_PRICE);
		defConfig.set("team.prefix", translateToNonColourCode(TeamPlugin.TAG));
		defConfig.set("team.checkupdates", Update.CHECK_UPDATES);
		defConfig.set("team.daysinactivebeforedisband",TeamPlugin.DAYS_INACTIVE_DISBAND);
		defConfig.set("team.worlds",TeamPlugin.WORLDS_ENABLED);
		try {
			defConfig.save(CONFIG);
		} catch (IOException ex) {
			TeamPlugin.inst.getLogger().log(Level.SEVERE, "Error in saving config file: " + CONFIG.getAbsolutePath()  + "\nUnsaved changes are lost!",ex);
		}
	}
	
	/**
	 * Turns &0–&9, &a–&f, &k–&o and &r into section-sign colour codes, so "&aTeam" becomes
	 * "§aTeam" while "&A" is left as it is. replaceAll reads its pattern as a regex, but these
	 * patterns contain no special characters.
	 */
	protected static String translateToColourCode(String s) {
		for (int i = 0; i < 10 ; ++i) {
			s = s.replaceAll("&" + i, "\247" + i);
		}
		char[] c = {'a','b','c','d','e','f','k','l','m','n','o','r'};
		for (char cc : c) {
			s  = s.replaceAll("&" + cc, "\247" + cc);
		}
		return s;
	}
	
	/**
	 * The inverse of translateToColourCode, so a prefix comes through a save and load round trip
	 * unchanged.
	 */
	protected static String translateToNonColourCode(String s) {
		for (int i = 0; i < 10 ; ++i) {
			s = s.replaceAll("\247" + i, "&" + i);
		}
		char[] c = {'a','b','c','d','e','f','k','l','m','n','o','r'};
		for (char cc : c) {
			s  = s.replaceAll("\247" + cc, "&" + cc);
		}
		return s;
	}
}
