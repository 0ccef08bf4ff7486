/*
 * Runs a 54-slot shop where a click by a non-op buys the clicked item for that slot's price. The
 * constructor loads the item layout from shop.yml through Vault and the prices from a "money" file
 * that holds one integer per line. saveShop writes both back. A purchase reads the clicker's
 * balance by dispatching a "bal" command through a console-forwarding sender that records its last
 * single-string message. It then dispatches "eco take" and gives a lore-free copy of the item to
 * the buyer's online team members, or to the buyer alone. init must run before getShop returns
 * anything but null.
 */
package com.gmail.louis1234567890987654321.teams.inventory;

import com.gmail.louis1234567890987654321.teams.FileUtils;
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
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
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

public class Shop implements Listener {
	private Inventory shopInv;
	/**
	 * Written only by dummySender.sendMessage(String) and read in onPlayerClickItem straight after
	 * the bal command is dispatched.
	 */
	String lastSendMessage = "";
	private static final File shopFolder = new File("plugins/TeamPlugin/shop");
	// Forwards to the console, remembering the last message so command output can be read back
	private CommandSender dummySender = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			lastSendMessage = message;
			Bukkit.getConsoleSender().sendMessage(message);
		}

		@Override
		public void sendMessage(String[] messages) {
			Bukkit.getConsoleSender().sendMessage(messages);
		}

		@Override
		public Server getServer() {
			return Bukkit.getConsoleSender().getServer();
		}

		@Override
		public String getName() {
			return Bukkit.getConsoleSender().getName();
		}

		@Override
		public boolean isPermissionSet(String name) {
			return Bukkit.getConsoleSender().isPermissionSet(name);
		}

		@Override
		public boolean isPermissionSet(Permission perm) {
			return Bukkit.getConsoleSender().isPermissionSet(perm);
		}

		@Override
		public boolean hasPermission(String name) {
			return Bukkit.getConsoleSender().hasPermission(name);
		}

		@Override
		public boolean hasPermission(Permission perm) {
			return Bukkit.getConsoleSender().hasPermission(perm);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
			return Bukkit.getConsoleSender().addAttachment(plugin, name, value);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin) {
			return Bukkit.getConsoleSender().addAttachment(plugin);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
			return Bukkit.getConsoleSender().addAttachment(plugin, name, value, ticks);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
			return Bukkit.getConsoleSender().addAttachment(plugin, ticks);
		}

		@Override
		public void removeAttachment(PermissionAttachment attachment) {
			Bukkit.getConsoleSender().removeAttachment(attachment);
		}

		@Override
		public void recalculatePermissions() {
			Bukkit.getConsoleSender().recalculatePermissions();
		}

		@Override
		public Set<PermissionAttachmentInfo> getEffectivePermissions() {
			return Bukkit.getConsoleSender().getEffectivePermissions();
		}

		@Override
		public boolean isOp() {
			return Bukkit.getConsoleSender().isOp();
		}

		@Override
		public void setOp(boolean value) {

		}

	};
	/**
	 * Price for each shop slot, indexed by raw slot 0 to 53; every slot starts at 10 before the
	 * money file is read.
	 */
	public int[] moneyList = new int[54];
	private static Shop instance;

	/**
	 * If the shop path exists but is not a directory, it is deleted and recreated as a folder
	 * before shop.yml is read from it.
	 */
	private Shop() {
		if (!shopFolder.isDirectory()) {
			FileUtils.delete(shopFolder);
			shopFolder.mkdir();
		}
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(new File(shopFolder, "shop.yml"));
			this.shopInv = Vault.loadShopFromFile(config);
		} catch (FileNotFoundException e) {
			// With no shop.yml the config is empty, so every slot has no item section and the shop
			// opens empty.
			this.shopInv = Vault.loadShopFromFile(config);
		} catch (IOException e) {
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: ", e);
			this.shopInv = Vault.loadShopFromFile(config);
		} catch (InvalidConfigurationException e) {
			// An unreadable shop.yml also leaves an empty shop.
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: ", e);
			this.shopInv = Vault.loadShopFromFile(config);
		}
		for (int i = 0; i < moneyList.length; i++) {
			moneyList[i] = 10;
		}
		File moneyFile = new File(shopFolder.getAbsolutePath() + "/money");
		if (moneyFile.exists()) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(moneyFile)))) {
				// Exactly 54 lines are read, in slot order, matching the order saveShop writes
				// them.
				for (int i = 0; i < moneyList.length; i++) {
					moneyList[i] = Integer.parseInt(reader.readLine());
				}
			} catch (IOException | NumberFormatException e) {
				// A missing or malformed line keeps the default 10 from there on.
			}
		}
	}

	public void saveShop() {
		// A fresh config is built, so slots emptied since loading leave no old item section
		// behind.
		YamlConfiguration config = new YamlConfiguration();
		Vault.saveToFile(config, this.shopInv);
		try {
			config.save(new File(shopFolder, "shop.yml"));
		} catch (IOException e1) {
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: ", e1);
		}
		File moneyFile = new File(shopFolder.getAbsolutePath() + "/money");
		if (!moneyFile.exists()) {
			try {
				moneyFile.createNewFile();
			} catch (IOException e1) {
			}
		}
		// PrintWriter truncates the file, so it always ends up holding exactly 54 price lines.
		try (PrintWriter writer = new PrintWriter(moneyFile)) {
			for (int i = 0; i < moneyList.length; i++) {
				writer.println(moneyList[i]);
			}
			writer.flush();
		} catch (FileNotFoundException e) {

		}
	}

	public Inventory getInv() {
		return shopInv;
	}

	/**
	 * The inventory must have at least 54 slots. The lore shows amount and material data, then the
	 * price at the same index in moneyList.
	 */
	public void onPlayerHoverItem(Inventory inv) {
		for (int i = 0; i < 54; i++) {
			ItemStack is = inv.getItem(i);
			if (is == null)
				continue;
			if (is.getType() != Material.AIR) {
				List<String> lore = new ArrayList<>();
				lore.add(ChatColor.BLUE + "" + is.getAmount() + "x " + is.getData().toString());
				lore.add(ChatColor.RED + "Price: " + moneyList[i]);
				ItemMeta meta = is.getItemMeta();
				meta.setLore(lore);
				is.setItemMeta(meta);
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerClickItem(InventoryClickEvent event) {
		// Clicks in any inventory without exactly this title are ignored.
		if (!event.getInventory().getTitle().equals(TeamPlugin.TAG + " Team Shop"))
			return;
		// Ops are never charged. A plain click returns without cancelling, so the item moves as
		// normal. A shift-click is cancelled and reports the raw slot, which is the index into
		// moneyList.
		if (((Player) event.getWhoClicked()).isOp()) {
			if (event.isShiftClick()) {
				// Debug: show ops the slot index
				event.setCancelled(true);
				((Player) event.getWhoClicked())
						.sendMessage(TeamPlugin.TAG + ChatColor.AQUA + " Index: " + ChatColor.GREEN + event.getRawSlot());
				return;
			} else {
				return;
			}
		}
		// For everyone else the click is cancelled and the cursor cleared first, so no item leaves
		// the shop by hand; a shift-click then buys nothing.
		event.setCancelled(true);
		event.setCursor(null);
		if (event.isShiftClick()) {
			return;
		}
		Bukkit.getServer().dispatchCommand(dummySender, "bal " + event.getWhoClicked().getName());
		// Takes the text after the last "$" of the balance reply without colours or grouping
		// commas, so "Balance: $1,125.5" parses as 1125.5. A reply with no such number counts as
		// no money.
		String theLine = ChatColor.stripColor(lastSendMessage);
		theLine = theLine.substring(theLine.lastIndexOf("$") + 1);
		theLine = theLine.replace(",", "").trim();
		double money;
		try {
			money = Double.parseDouble(theLine);
		} catch (NumberFormatException ex) {
			money = 0;
		}
		// Raw slot -1 is outside the window and slots above 53 belong to the player's own
		// inventory, so only the 54 shop slots can be bought.
		int slot = event.getRawSlot();
		if (slot == -1)
			return;
		if (slot > 53)
			return;
		if (event.getCurrentItem() == null)
			return;
		if (event.getCurrentItem().getType() == Material.AIR)
			return;
		// Example: slot 3 priced 10 and a reply of "$9.5" give 9.5 < 10.0, so the buyer is refused
		// and nothing is taken.
		double moneyNeeded = moneyList[slot];
		if (money < moneyNeeded) {
			((Player) event.getWhoClicked())
					.sendMessage(TeamPlugin.TAG + ChatColor.RED + " You don't have enough money! Type /vote to vote for the server and get more money!");
			return;
		}
		// The double price is written into the command, so a price of 10 sends "eco take <name>
		// 10.0".
		Bukkit.getServer().dispatchCommand(dummySender, "eco take " + event.getWhoClicked().getName() + " " + moneyNeeded);
		// Copying leaves the shop's own stack untouched, and clearing the lore drops the price
		// text added by onPlayerHoverItem.
		ItemStack item = new ItemStack(event.getCurrentItem());
		ItemMeta meta = item.getItemMeta();
		meta.setLore(null);
		item.setItemMeta(meta);
		// Team members get the item through the team and the team is told about it; a clicker with
		// no team gets it in their own inventory.
		if (TeamPlugin.getApiManager().getMemberByName(event.getWhoClicked().getName()) != null) {
			Team team = TeamPlugin.getApiManager().getMemberByName(event.getWhoClicked().getName()).getTeam();
			team.giveItemToAllMembersOnline(item);
			team.broadcast(TeamPlugin.TAG + event.getWhoClicked().getName() + " bought some items for the team using /team shop!");
		} else {
			event.getWhoClicked().getInventory().addItem(item);
		}
	}

	public static void init() {
		instance = new Shop();
	}

	public static Shop getShop() {
		return instance;
	}
}
