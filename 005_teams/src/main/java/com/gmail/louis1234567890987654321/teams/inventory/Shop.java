/*
 * A 54-slot shop inventory for a Bukkit plugin, with a price for each slot. The constructor loads
 * the items from shop.yml through Vault and the prices from a "money" file, and saveShop writes
 * both back in the same layout. When a player who is not an op clicks an item, onPlayerClickItem
 * reads their balance by running "bal" through a console proxy that records the reply. It then
 * charges the price with "eco take" and gives a lore-free copy of the item to the buyer's online
 * team, or to the buyer alone. init must run before getShop returns anything but null.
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

public class Shop implements Listener
{

	private Inventory shopInv;
	/**
	 * Holds the last single-string message sent to dummySender; onPlayerClickItem reads it right
	 * after dispatching "bal", so it only reflects the balance if that command replies through
	 * sendMessage(String) before dispatchCommand returns.
	 */
	String lastSendMessage = "";
	private static final File shopFolder = new File("plugins/TeamPlugin/shop");
	/**
	 * Every call is forwarded to the console sender, so dispatched commands run with console
	 * permissions, while single-string replies are also captured in lastSendMessage.
	 */
	private CommandSender dummySender = new CommandSender() {

		@Override
		public void sendMessage(String msg) {
			lastSendMessage = msg;
			Bukkit.getConsoleSender().sendMessage(msg);
		}

		@Override
		public void sendMessage(String[] msgs) {
			// Array messages are not captured, so a reply sent this way leaves lastSendMessage
			// holding an older message.
			Bukkit.getConsoleSender().sendMessage(msgs);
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
		public boolean isPermissionSet(String arg0)
		{
			return Bukkit.getConsoleSender().isPermissionSet(arg0);
		}

		@Override
		public boolean isPermissionSet(Permission arg0) {
			return Bukkit.getConsoleSender().isPermissionSet(arg0);
		}

		@Override
		public boolean hasPermission(String arg0) {
			return Bukkit.getConsoleSender().hasPermission(arg0);
		}

		@Override
		public boolean hasPermission(Permission arg0) {
			return Bukkit.getConsoleSender().hasPermission(arg0);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin arg0, String arg1, boolean arg2) {
			return Bukkit.getConsoleSender().addAttachment(arg0, arg1, arg2);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin arg0) {
			return Bukkit.getConsoleSender().addAttachment(arg0);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin arg0, String arg1, boolean arg2, int arg3) {
			return Bukkit.getConsoleSender().addAttachment(arg0, arg1, arg2, arg3);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin arg0, int arg1) {
			return Bukkit.getConsoleSender().addAttachment(arg0, arg1);
		}

		@Override
		public void removeAttachment(PermissionAttachment arg0) {
			Bukkit.getConsoleSender().removeAttachment(arg0);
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
		public boolean isOp()
		{
			return Bukkit.getConsoleSender().isOp();
		}

		@Override
		public void setOp(boolean arg0) {
			// Requests to change op status are ignored; isOp keeps reporting the console's status.
			return;
		}
	};

	/**
	 * Price for each raw shop slot 0 to 53, stored one per line in the money file in slot order.
	 */
	public int[] moneyList = new int[54];

	private Shop()
	{


		// A plain file at this path is deleted and replaced by a directory; mkdir creates only the
		// last path level.
		if(!shopFolder.isDirectory()){
			FileUtils.delete(shopFolder);
			shopFolder.mkdir();
		}

		YamlConfiguration yaml = new YamlConfiguration();
		try {
			// Every branch below still calls loadShopFromFile, passing an empty configuration when
			// loading failed.
			yaml.load(new File(shopFolder, "shop.yml"));
			shopInv = Vault.loadShopFromFile(yaml);
		} catch (FileNotFoundException ex) {
			shopInv = Vault.loadShopFromFile(yaml);
		} catch (IOException ex) {
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: " , ex);
			shopInv = Vault.loadShopFromFile(yaml);
		} catch (InvalidConfigurationException ex) {
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: " , ex);
			shopInv = Vault.loadShopFromFile(yaml);
		}

		// Defaults are filled first so that a short or unreadable money file leaves the remaining
		// slots at 10.
		for(int i = 0; i < moneyList.length; i++){
			moneyList[i] = 10;
		}

		File moneyFile = new File(shopFolder.getAbsolutePath() + "/money");
		if(moneyFile.exists()){
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(moneyFile)));
				try{
					for(int i = 0; i < moneyList.length; i++){
						moneyList[i] = Integer.parseInt(r.readLine());
					}
				}	finally {
					r.close();
				}
			}	catch (IOException | NumberFormatException ex) {
				// A missing or malformed line keeps the default 10 from there on.
				TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: " , ex);
			}
		}

	}

	public void saveShop() {
		YamlConfiguration yaml = new YamlConfiguration();
		// A fresh configuration is filled from the current inventory, so save writes only the
		// current contents of the shop.
		Vault.saveToFile(yaml, shopInv);
		try {
			yaml.save(new File(shopFolder, "shop.yml"));
		} catch (IOException ex) {
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: " , ex);
		}

		File moneyFile = new File(shopFolder.getAbsolutePath() + "/money");

		if(!moneyFile.exists()){
			try {
				moneyFile.createNewFile();
			} catch (IOException ex) { }
		}

		try	{
			// Opening the writer truncates the file; the 54 lines are written in the order the
			// constructor reads them back.
			PrintWriter w = new PrintWriter(moneyFile);
			try	{
				for(int i = 0; i < moneyList.length; i++){
					w.println(moneyList[i]);
				}
				w.flush();
				w.close();
			}	finally{
				w.close();
			}
		}	catch (FileNotFoundException ex) {
			TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: " , ex);
		}

	}

	public Inventory getInv(){
		return shopInv;
	}

	/**
	 * Adds two lore lines to each non-empty stack: the amount and item data, then the price from
	 * moneyList at the same index. Slots 0 to 53 are read, so the inventory needs at least 54
	 * slots.
	 */
	public void onPlayerHoverItem(Inventory inv){
		for(int i = 0; i < 54; i++){
			ItemStack stack = inv.getItem(i);

			if(stack == null || stack.getType() == Material.AIR){
				continue;
			}

			List<String> lore = new ArrayList<String>();
			lore.add(ChatColor.BLUE + "" + stack.getAmount() + "x " + stack.getData().toString());
			lore.add(ChatColor.RED + "Price: " + moneyList[i]);

			ItemMeta meta = stack.getItemMeta();
			meta.setLore(lore);
			stack.setItemMeta(meta);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerClickItem(InventoryClickEvent evt){
		// Clicks in any other inventory are left to other handlers.
		if(shopInv == null || !shopInv.equals(evt.getInventory())){
			return;
		}

		//op administer shop
		if(((Player)evt.getWhoClicked()).isOp()){
			// Ops may move items freely; a shift-click is cancelled and shows the raw slot index,
			// which is the line to edit in the money file.
			if(evt.isShiftClick()){
				evt.setCancelled(true);
				((Player)evt.getWhoClicked()).sendMessage(TeamPlugin.TAG + ChatColor.AQUA + " Index: " + ChatColor.GREEN + evt.getRawSlot());
			}
			return;
		}

		//non ops buy stuff
		evt.setCancelled(true);
		// Clearing the cursor keeps a buyer from picking up the shop's stack.
		evt.setCursor(null);

		if(evt.isShiftClick()){
			return;
		}

		// The balance reply is read from lastSendMessage just below; for example, "Balance:
		// $1,234.50" becomes "1,234.50", then 1234.5. With no '$' present, lastIndexOf gives -1,
		// so the whole message is parsed.
		Bukkit.getServer().dispatchCommand(dummySender, "bal " + evt.getWhoClicked().getName());

		// The number after the last '$', without colours or grouping commas, is the balance; a
		// reply with no such number counts as no money.
		String s = ChatColor.stripColor(lastSendMessage);
		s = s.substring(s.lastIndexOf("$") + 1);
		s = s.replace(",", "").trim();
		double money;
		try {
			money = Double.parseDouble(s);
		} catch (NumberFormatException ex) {
			money = 0;
		}

		// Raw slot -1 is a click outside the window, and slots above 53 have no entry in
		// moneyList.
		int i = evt.getRawSlot();
		if(i == -1){
			return;
		}
		if(i > 53){
			return;
		}
		if(evt.getCurrentItem() == null){
			return;
		}
		if(evt.getCurrentItem().getType() == Material.AIR){
			return;
		}

		double moneyNeeded = moneyList[i];

		// Closing and reopening the shop redraws it for the buyer.
		if(money < moneyNeeded){
			((Player)evt.getWhoClicked()).sendMessage(TeamPlugin.TAG + ChatColor.RED + " You don't have enough money!");
			evt.getWhoClicked().closeInventory();
			evt.getWhoClicked().openInventory(shopInv);
			return;
		}

		//take the money
		Bukkit.getServer().dispatchCommand(dummySender, "eco take " + evt.getWhoClicked().getName() + " " + moneyNeeded);

		// A copy is handed out so the shop's own stack stays in place, and the price lore set by
		// onPlayerHoverItem is removed from it.
		ItemStack newItem = new ItemStack(evt.getCurrentItem());
		ItemMeta meta = newItem.getItemMeta();
		meta.setLore(null);
		newItem.setItemMeta(meta);

		// A team member's purchase goes to every online member of that team; a player with no team
		// gets it in their own inventory.
		if(TeamPlugin.getApiManager().getMemberByUID(evt.getWhoClicked().getUniqueId()) != null){

			Team team = TeamPlugin.getApiManager().getMemberByUID(evt.getWhoClicked().getUniqueId()).getTeam();

			team.giveItemToAllMembersOnline(newItem);
			team.broadcast(TeamPlugin.TAG + evt.getWhoClicked().getName() + " bought some items for the team using /team shop!");

			//refresh inv
			evt.getWhoClicked().closeInventory();
			evt.getWhoClicked().openInventory(shopInv);
		}	else{
			//give item to player
			evt.getWhoClicked().getInventory().addItem(newItem);

			//refresh inv
			evt.getWhoClicked().closeInventory();
			evt.getWhoClicked().openInventory(shopInv);
		}
	}

	static private Shop instance;

	/**
	 * Builds the single shared shop, loading its files; getShop returns null until this runs.
	 */
	public static void init() {
		instance = new Shop();
	}

	public static Shop getShop() {
		return instance;
	}

}
