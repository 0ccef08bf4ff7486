/*
 * Runs a single shop inventory with a price for each of its 54 slots, loaded from and saved to the
 * plugin's shop folder: items through Vault, prices as a "money" file with one number per line in
 * slot order. A click listener treats clicks in the inventory titled with the shop title as
 * purchases, except for operators. The buyer's balance is found by running "bal" through a sender
 * that forwards to the console and remembers its last message. The price is then taken with "eco
 * take", and a lore-free copy of the item goes to the buyer's online team members, or to the buyer
 * if they have no team. init must run before getShop returns a shop.
 */
package com.gmail.louis1234567890987654321.teams.inventory;

import com.gmail.louis1234567890987654321.teams.Team;
import com.gmail.louis1234567890987654321.teams.TeamPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class Shop implements Listener
{
	private Inventory shopInv;
	/**
	 * Set only by the single-string sendMessage of dummySender; the click handler reads it right
	 * after dispatching "bal".
	 */
	String lastSendMessage = "";
	private static final File shopFolder = new File("plugins/TeamPlugin/shop");
	/**
	 * Behaves as the console for every query and permission call, but records each single-string
	 * message it is sent; setOp does nothing.
	 */
	private CommandSender dummySender = new CommandSender()
	{

		public void sendMessage(String message) 
		{
			lastSendMessage = message;
			Bukkit.getConsoleSender().sendMessage(message);
		}
		public void sendMessage(String[] messages) 
		{
			Bukkit.getConsoleSender().sendMessage(messages);
		}
		public Server getServer() 
		{
			return Bukkit.getConsoleSender().getServer();
		}

		public String getName() 
		{
			return Bukkit.getConsoleSender().getName();
		}

		public boolean isPermissionSet(String name) 
		{
			return Bukkit.getConsoleSender().isPermissionSet(name);
		}

		public boolean isPermissionSet(Permission permission) 
		{
			return Bukkit.getConsoleSender().isPermissionSet(permission);
		}

		public boolean hasPermission(String name) 
		{
			return Bukkit.getConsoleSender().hasPermission(name);
		}

		public boolean hasPermission(Permission permission) 
		{
			return Bukkit.getConsoleSender().hasPermission(permission);
		}

		public PermissionAttachment addAttachment(Plugin plugin, String name,
				boolean value) {
			return Bukkit.getConsoleSender().addAttachment(plugin, name, value);
		}

		public PermissionAttachment addAttachment(Plugin plugin) {
			return Bukkit.getConsoleSender().addAttachment(plugin);
		}

		public PermissionAttachment addAttachment(Plugin plugin, String name,
				boolean value, int ticks) {
			return Bukkit.getConsoleSender().addAttachment(plugin, name, value, ticks);
		}

		public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
			return Bukkit.getConsoleSender().addAttachment(plugin, ticks);
		}

		public void removeAttachment(PermissionAttachment attachment) {
			Bukkit.getConsoleSender().removeAttachment(attachment);
		}

		public void recalculatePermissions() {
			Bukkit.getConsoleSender().recalculatePermissions();
		}

		public Set<PermissionAttachmentInfo> getEffectivePermissions() {
			return Bukkit.getConsoleSender().getEffectivePermissions();
		}

		public boolean isOp() {
			return Bukkit.getConsoleSender().isOp();
		}

		public void setOp(boolean value) {}

	};
	/**
	 * Price for each shop slot, indexed by raw slot 0 to 53; the length matches the 54-slot shop
	 * inventory.
	 */
	public int[] moneyList = new int[54];
	private static Shop instance;
	private Shop()
	{
		// A plain file at the folder's path is removed so mkdir can create the directory in its
		// place.
		if(!shopFolder.isDirectory())
		{
			shopFolder.delete();
			shopFolder.mkdir();
		}
		shopInv = Vault.loadShopFromFile(shopFolder);
		for(int i = 0; i < moneyList.length; ++i)
			moneyList[i] = 10;
		File f = new File(shopFolder.getAbsolutePath() + "/money");
		if(f.exists())
			try 
			{
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				try
				{
					// Line n of the money file is the price of slot n.
					for(int i = 0; i < moneyList.length; ++i)
						moneyList[i] = Integer.parseInt(r.readLine());
				}
				finally 
				{
					if(r != null) r.close();
				}
			}
			// A missing or malformed line keeps the default 10 from there on.
			catch(IOException | NumberFormatException ex) {}
	}
	/**
	 * Writes items first, with empty slots' files deleted by Vault, then the 54 prices in slot
	 * order, which is the layout the constructor reads back.
	 */
	public void saveShop()
	{
		Vault.saveToFile(shopFolder, shopInv);
		File f = new File(shopFolder.getAbsolutePath() + "/money");
		if(!f.exists()) try {f.createNewFile();}catch(IOException ex) {}
		try
		{
			PrintWriter p = new PrintWriter(f);
			try
			{
				for(int i = 0; i < moneyList.length; ++i)
					p.println(moneyList[i]);
				p.flush();
				p.close();
			}
			finally
			{
				if(p != null) p.close();
			}
		}
		catch(FileNotFoundException ex) {}
	}
	public Inventory getInv()
	{
		return shopInv;
	}
	/**
	 * Replaces the lore of every non-empty slot with an amount-and-data line and a price line,
	 * taking the price from moneyList at the same index, so it fits the shop's layout; the
	 * purchase strips this lore from the copy it hands out.
	 */
	public void onPlayerHoverItem(Inventory inv)
	{
		for(int i = 0; i < 54; ++i)
		{
			ItemStack stack = inv.getItem(i);
			if(stack != null && stack.getType() != Material.AIR)
			{
				List<String> lore = new ArrayList<String>();
				lore.add(ChatColor.BLUE + "" + stack.getAmount() + "x " + stack.getData().toString());
				lore.add(ChatColor.RED + "Price: " + moneyList[i]);
				ItemMeta meta = stack.getItemMeta();
				meta.setLore(lore);
				stack.setItemMeta(meta);
			}
		}
	}
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerClickItem(InventoryClickEvent e)
	{
		// The shop is recognised by title alone, the title Vault.loadShopFromFile gives it.
		if(e.getInventory().getTitle().equals(TeamPlugin.TAG + " Team Shop"))
		{			
			// Operators' clicks stay uncancelled so they can rearrange stock; a shift-click is
			// cancelled and reports the raw slot, which is the index into moneyList.
			if(((Player) e.getWhoClicked()).isOp())
			{
				if(e.isShiftClick())
				{
					e.setCancelled(true);
					((Player)e.getWhoClicked()).sendMessage(TeamPlugin.TAG + ChatColor.AQUA + " Index: " + ChatColor.GREEN + e.getRawSlot());
				}
				return;
			}
			
			// For everyone else the click is cancelled and the cursor cleared, so no item leaves
			// the shop by hand; a shift-click ends here without buying.
			e.setCancelled(true);
			e.setCursor(null);
			if(e.isShiftClick()) return;
			// The balance is read from the last message the bal command sent to the dummy sender
			Bukkit.getServer().dispatchCommand(dummySender, "bal " + e.getWhoClicked().getName());
			// The number after the last '$', without colours or grouping commas, is the balance,
			// e.g. "Balance: $1,212.5" gives 1212.5. A reply with no such number counts as no money.
			String s = ChatColor.stripColor(lastSendMessage);
			// With no '$', lastIndexOf gives -1 and the substring starts at 0, so the whole reply
			// is parsed.
			s = s.substring(s.lastIndexOf("$") + 1);
			s=s.replace(",", "").trim();
			double money;
			try {
				money = Double.parseDouble(s);
			} catch (NumberFormatException ex) {
				money = 0;
			}
			
			// The balance is fetched before these checks, so "bal" runs even for clicks on empty
			// or out-of-range slots; raw slots above 53 lie in the player's own inventory below
			// the shop.
			int i = e.getRawSlot();
			if(i == -1) return;
			if(i > 53) return;
			if(e.getCurrentItem() == null) return;
			if(e.getCurrentItem().getType() == Material.AIR) return;
			double moneyNeeded = moneyList[i];
			// For example a balance of 9.5 against the default price of 10 is refused, with no
			// money taken.
			if(money < moneyNeeded)
			{
				((Player)e.getWhoClicked()).sendMessage(TeamPlugin.TAG + ChatColor.RED +" You don't have enough money! Type /vote to vote for the server and get more money!");
				return;
			}
			// The price is a double, so a price of 10 is sent as "eco take <name> 10.0".
			Bukkit.getServer().dispatchCommand(dummySender, "eco take " + e.getWhoClicked().getName() + " " + moneyNeeded);
			// Lore is cleared on a new stack built from the clicked one, so the buyer gets the
			// item without the price lines.
			ItemStack stack = new ItemStack(e.getCurrentItem());
			ItemMeta meta = stack.getItemMeta();
			meta.setLore(null);
			stack.setItemMeta(meta);
			// A buyer in a team pays for every online member's copy; a buyer without a team gets
			// one copy in their own inventory.
			if(TeamPlugin.getApiManager().getMemberByName(e.getWhoClicked().getName())!=null)
			{
				Team t = TeamPlugin.getApiManager().getMemberByName(e.getWhoClicked().getName()).getTeam();
				t.giveItemToAllMembersOnline(stack);
				t.broadcast(TeamPlugin.TAG + e.getWhoClicked().getName() + " bought some items for the team using /team shop!");
			}
			else
				e.getWhoClicked().getInventory().addItem(stack);
		}
	}
	/**
	 * Builds the shop, which reads the shop folder; until this runs, getShop returns null.
	 */
	public static void init()
	{
		instance = new Shop();
	}
	public static Shop getShop()
	{
		return instance;
	}
}
