/*
 * Stores inventories as text, one file per slot named "is" plus the slot number inside a given
 * folder. Each file holds "id:durability", then the amount, then a name line and a level line for
 * each enchantment. Saving writes every filled slot and deletes the file of every empty one. The
 * two loaders read slots 0 to 53 into new 54-slot inventories that differ only in title, leaving a
 * slot empty when its file is missing or cannot be read.
 */
package com.gmail.louis1234567890987654321.teams.inventory;

import com.gmail.louis1234567890987654321.teams.TeamPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Vault
{
	/**Save an Inventory to file*/
	public static void saveToFile(File f, Inventory i)
	{
		for(int slot = 0; slot < i.getSize(); ++slot)
		{
			ItemStack item = i.getItem(slot);
			// Deleting the file for an empty slot keeps a later load from bringing back an item
			// that has since been removed.
			if(item != null) saveIsToFile(f, item, slot);
			else new File(f.getAbsolutePath() + "/is" + slot).delete();
		}
	}
	public static Inventory loadShopFromFile(File f)
	{
		// This title is how Shop's click handler recognises the shop inventory.
		Inventory i = Bukkit.createInventory(null, 54, TeamPlugin.TAG + " Team Shop");
		// Always reads exactly 54 slots, whatever size of inventory was saved.
		for(int slot = 0; slot < 54; ++slot)
		{
			ItemStack item = loadIsFromFile(f, slot);
			i.setItem(slot, item);
		}
		return i;
	}
	/**Load a team vault inventory from file.*/
	public static Inventory loadFromFile(File f)
	{
		Inventory i = Bukkit.createInventory(null, 54, "YOUR TEAM'S VAULT");
		for(int slot = 0; slot < 54; ++slot)
		{
			ItemStack item = loadIsFromFile(f, slot);
			i.setItem(slot, item);
		}
		return i;
	}
	/**Save an ItemStack.*/
	private static void saveIsToFile(File f, ItemStack i, int count)
	{
		PrintWriter p = null;
		try
		{
			File thisF = new File(f.getAbsolutePath() + "/is" + count);
			// The old file is removed first, so the new one holds only this stack's lines.
			if(thisF.exists()) thisF.delete();
			p = new PrintWriter(thisF);
			// For example id 5 with durability 2 is written as "5:2".
			p.println(i.getTypeId() + ":" + i.getDurability());
			p.println(i.getAmount());
			Map<Enchantment, Integer> m = i.getEnchantments();
			// Each enchantment takes two lines, name then level, and loadIsFromFile reads them
			// back in the same pairs.
			for(Map.Entry<Enchantment, Integer> e : m.entrySet())
			{
				p.println(e.getKey().getName());
				p.println(e.getValue());
			}
			p.flush();
		}
		catch(FileNotFoundException ex)
		{
			Logger.getLogger(Vault.class.getName()).log(Level.SEVERE, null, ex);
			return;
		}
		finally
		{
			if(p != null) p.close();
		}
	}
	/**Returns null if no itemstack is saved in that file.*/
	private static ItemStack loadIsFromFile(File f, int count)
	{
		File thisF = new File(f.getAbsolutePath() + "/is" + count);
		if(!thisF.exists()) return null;
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(thisF)));
			try
			{
				// The first line is "id:durability"; the durability also holds the data value,
				// such as a colour. Files saved without it hold the id alone.
				String[] type = r.readLine().split(":");
				int id = Integer.parseInt(type[0]);
				int amount = Integer.parseInt(r.readLine());
				// A first line with no ':' gives durability 0.
				ItemStack item = new ItemStack(id, amount, type.length > 1 ? Short.parseShort(type[1]) : 0);
				// Reads name and level pairs until end of file; addUnsafeEnchantment accepts
				// levels beyond the normal limits, so saved levels come back unchanged.
				for(String s; (s = r.readLine()) != null;)
				{
					Enchantment enchantment = Enchantment.getByName(s);
					int level = Integer.parseInt(r.readLine());
					item.addUnsafeEnchantment(enchantment, level);
				}
				return item;
			}
			finally
			{
				if(r != null) r.close();
			}
		}
		catch(IOException e)
		{
			// Read errors leave the slot empty, but a malformed number is not caught here and
			// propagates to the loader's caller.
			return null;
		}
	}
}
