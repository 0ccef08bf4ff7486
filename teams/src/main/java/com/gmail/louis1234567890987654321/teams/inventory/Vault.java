/*
 * Stores inventory contents in a configuration section, one "item<index>" section per filled slot
 * holding ItemStack.serialize output, and rebuilds 54-slot inventories from it. The two loaders
 * differ only in inventory title. A slot with no section loads as empty.
 */
package com.gmail.louis1234567890987654321.teams.inventory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Vault {
	public static void saveToFile(ConfigurationSection config, Inventory inv) {
		// Empty slots are skipped, so only filled slots get a section; the loop follows the
		// inventory's own size, not 54.
		for (int i = 0; i < inv.getSize(); i++) {
			ItemStack is = inv.getItem(i);
			if (is != null) {
				saveIsToFile(config, is, i);
			}
		}
	}
	public static Inventory loadShopFromFile(ConfigurationSection config) {
		Inventory inv;
		inv = Bukkit.createInventory(null, 54, ChatColor.BLUE + " Shop for your teams!");
		// A null config gives an empty 54-slot inventory.
		if (config == null) {
			return inv;
		}
		for (int i = 0; i < 54; i++) {
			ItemStack is = loadIsFromFile(config, i);
			inv.setItem(i, is);
		}
		return inv;
	}
	
	public static Inventory loadFromFile(ConfigurationSection config) {
		Inventory inv;
		inv = Bukkit.createInventory(null, 54, "YOUR TEAM'S VAULT");
		if (config == null) {
			return inv;
		}
		for (int i = 0; i < 54; i++) {
			ItemStack is = loadIsFromFile(config, i);
			inv.setItem(i, is);
		}
		return inv;
	}
	
	private static void saveIsToFile(ConfigurationSection config, ItemStack is, int index) {
		config.createSection("item" + index, is.serialize());
	}
	
	private static ItemStack loadIsFromFile(ConfigurationSection config, int index) {
		// The parameter is replaced by the slot's sub-section, and its full nested value map is
		// passed to ItemStack.deserialize.
		config = config.getConfigurationSection("item" + index);
		if (config == null) {
			return null;
		}
		return ItemStack.deserialize(config.getValues(true));
	}
}
