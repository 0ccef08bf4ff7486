/*
 * Keeps a shop inventory and 54 slot prices, both read from plugins/TeamPlugin/shop by the private
 * constructor and written back by saveShop. init() builds the single instance that getShop()
 * returns, so init must run before getShop is used. onPlayerClickItem handles clicks in the
 * inventory titled with the shop title. Operators may rearrange it and shift-click to learn slot
 * numbers. Anyone else buys the clicked stack: the handler learns their balance by running bal
 * through a sender that records the last message, charges with eco take, and hands a lore-free
 * copy to their team or to them alone.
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
     * Holds the latest single-string message sent to dummySender. The click handler reads it right
     * after dispatching bal. Only sendMessage(String) updates it; the String[] overload does not.
     */
    String lastSendMessage = "";
    private static final File shopFolder = new File("plugins/TeamPlugin/shop");
    /**
     * Forwards every call to the console sender, so commands run with console permissions and
     * their output still reaches the console. It only adds the capture of the last reply.
     */
    private CommandSender dummySender = new CommandSender()
    {
        @Override
        public void sendMessage(String message)
        {
            // Stored before forwarding, so the value is already set when dispatchCommand returns
            // to the click handler.
            lastSendMessage = message;
            Bukkit.getConsoleSender().sendMessage(message);
        }

        @Override
        public void sendMessage(String[] strings)
        {
            Bukkit.getConsoleSender().sendMessage(strings);
        }

        @Override
        public Server getServer()
        {
            return Bukkit.getConsoleSender().getServer();
        }

        @Override
        public String getName()
        {
            return Bukkit.getConsoleSender().getName();
        }

        @Override
        public boolean isPermissionSet(String name)
        {
            return Bukkit.getConsoleSender().isPermissionSet(name);
        }

        @Override
        public boolean isPermissionSet(Permission permission)
        {
            return Bukkit.getConsoleSender().isPermissionSet(permission);
        }

        @Override
        public boolean hasPermission(String name)
        {
            return Bukkit.getConsoleSender().hasPermission(name);
        }

        @Override
        public boolean hasPermission(Permission permission)
        {
            return Bukkit.getConsoleSender().hasPermission(permission);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value)
        {
            return Bukkit.getConsoleSender().addAttachment(plugin, name, value);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin)
        {
            return Bukkit.getConsoleSender().addAttachment(plugin);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks)
        {
            return Bukkit.getConsoleSender().addAttachment(plugin, name, value, ticks);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, int ticks)
        {
            return Bukkit.getConsoleSender().addAttachment(plugin, ticks);
        }

        @Override
        public void removeAttachment(PermissionAttachment permissionAttachment)
        {
            Bukkit.getConsoleSender().removeAttachment(permissionAttachment);
        }

        @Override
        public void recalculatePermissions()
        {
            Bukkit.getConsoleSender().recalculatePermissions();
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions()
        {
            return Bukkit.getConsoleSender().getEffectivePermissions();
        }

        @Override
        public boolean isOp()
        {
            return Bukkit.getConsoleSender().isOp();
        }

        @Override
        public void setOp(boolean value)
        {}
    };
    /**
     * Prices indexed by raw slot, one per slot for six rows of nine. The array is public and can
     * be changed; the click handler reads it through instance.
     */
    public int[] moneyList = new int[54];
    /**
     * Null until init() runs, and replaced on each later call.
     */
    private static Shop instance;

    private Shop()
    {
        // A missing path and a regular file with this name are both treated as not a folder.
        // Either way the path is deleted and recreated as a directory.
        if (!shopFolder.isDirectory()) {
            FileUtils.delete(shopFolder);
            shopFolder.mkdir();
        }

        // When shop.yml cannot be loaded, each catch still passes this yaml to Vault, so the shop
        // is built from whatever it holds, which for a missing file is an empty configuration.
        YamlConfiguration yaml = new YamlConfiguration();
        try
        {
            yaml.load(new File(shopFolder, "shop.yml"));
            shopInv = Vault.loadShopFromFile(yaml);
        }
        catch (FileNotFoundException ex) {
            shopInv = Vault.loadShopFromFile(yaml);
        }
        catch (IOException ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: ", ex);
            shopInv = Vault.loadShopFromFile(yaml);
        }
        catch (InvalidConfigurationException ex) {
            // An unreadable shop.yml also leaves an empty shop.
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: ", ex);
            shopInv = Vault.loadShopFromFile(yaml);
        }
        // Every slot defaults to 10. These defaults are set before reading the money file, so
        // lines read before an I/O error, a missing line or one that is no number keep their
        // values and the rest stay at 10.
        for(int i = 0; i < moneyList.length; i++)
        {
            moneyList[i] = 10;
        }
        
        // The money file has no extension and holds one integer per line, in slot order. saveShop
        // writes it in the same layout.
        File moneyFile = new File(shopFolder.getAbsolutePath()+"/money");
        if(moneyFile.exists())
        {
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(moneyFile))))
            {
                for(int i = 0; i < moneyList.length; i++)
                {
                    // readLine returns null past the last line, and parseInt(null) throws
                    // NumberFormatException, which ends the loop. For example, a three-line file
                    // sets slots 0 to 2.
                    moneyList[i] = Integer.parseInt(reader.readLine());
                }
            }
            catch(IOException | NumberFormatException ignore)
            {
            }
        }
    }

    /**
     * Writes both files read by the constructor, so a later init() sees the same inventory and
     * prices. An I/O error on shop.yml is logged, and the money file is still written.
     */
    public void saveShop()
    {
        YamlConfiguration yaml = new YamlConfiguration();
        Vault.saveToFile(yaml, shopInv);
        try
        {
            yaml.save(new File(shopFolder, "shop.yml"));
        }
        catch (IOException ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "error: ", ex);
        }
        
        File moneyFile = new File(shopFolder.getAbsolutePath()+"/money");
        // A failure to create the file is ignored here. new PrintWriter(File) below creates or
        // truncates the file itself.
        if(!moneyFile.exists())
        {
            try {
                moneyFile.createNewFile();
            } catch (IOException ex) {
            }
        }
        
        // PrintWriter does not throw on println errors. Only a failure to open the file reaches
        // the catch, and that skips writing the prices.
        try(PrintWriter writer = new PrintWriter(moneyFile))
        {
            for(int i = 0; i < moneyList.length; i++)
            {
                writer.println(moneyList[i]);
            }
            writer.flush();
        }
        catch(FileNotFoundException ignore)
        {
        }
    }

    public Inventory getInv()
    {
        return shopInv;
    }
    
    /**
     * Despite the name, this does no hover handling. It reads slots 0 to 53 of the given inventory
     * and sets lore with the amount, item data and this shop's price on each non-empty stack. The
     * buy path clears that lore before handing items out.
     */
    public void onPlayerHoverItem(Inventory inv)
    {
        for(int i = 0; i < 54; i++)
        {
            ItemStack item = inv.getItem(i);
            if(item != null && item.getType() != Material.AIR)
            {
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.BLUE+""+item.getAmount()+"x "+item.getData().toString());
                lore.add(ChatColor.RED+"Price: "+moneyList[i]);
                ItemMeta meta = item.getItemMeta();
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
        }
    }

    /**
     * Runs after lower-priority listeners, so its cancel and cursor changes come last.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerClickItem(InventoryClickEvent event)
    {
        // The match is case-insensitive but must include the colour code and the leading space of
        // the title.
        if (event.getInventory().getTitle().equalsIgnoreCase(ChatColor.BLUE + " Shop for your teams!"))
        {
            if (((Player) event.getWhoClicked()).isOp())
            {
                // For operators, only shift-click is cancelled. It replies with the raw slot,
                // which is the index to use in the money file. Other operator clicks move items
                // normally.
                if (event.isShiftClick())
                {
                    event.setCancelled(true);
                    ((Player) event.getWhoClicked()).sendMessage(TeamPlugin.TAG + ChatColor.AQUA + " Index: " + ChatColor.GREEN + event.getRawSlot());
                }
            } else
            {
                // Buyers never move items: the click is cancelled and the cursor is cleared. A
                // shift-click then ends with nothing else done.
                event.setCancelled(true);
                event.setCursor(null);
                if(event.isShiftClick())
                    return;
                // The reply reaches lastSendMessage synchronously. The amount is read after its
                // last '$', without colours or grouping commas: "Balance: $1,150.5" gives 1150.5.
                // A reply with no such number counts as no money.
                Bukkit.getServer().dispatchCommand(dummySender, "bal "+event.getWhoClicked().getName());
                String balance = ChatColor.stripColor(lastSendMessage);
                // lastIndexOf gives -1 when there is no '$', so the whole text is kept. "Balance:
                // 1150" then fails to parse and counts as 0.
                balance = balance.substring(balance.lastIndexOf("$") + 1);
                balance = balance.replace(",","").trim();
                double money;
                try {
                    money = Double.parseDouble(balance);
                } catch (NumberFormatException ex) {
                    money = 0;
                }
                // Raw slots 0 to 53 are the shop rows. Higher numbers belong to the player's own
                // inventory shown below, so those clicks buy nothing.
                int slot = event.getRawSlot();
                if(slot == -1)
                    return;
                if(slot > 53)
                    return;
                if(event.getCurrentItem() == null)
                    return;
                if(event.getCurrentItem().getType() == Material.AIR)
                    return;
                // Price is compared as a double against the parsed balance. Being short reopens
                // the shop without charging. The prices and the inventory are those of the current
                // shop, which init() may have made since this listener was registered.
                double moneyNeeded = instance.moneyList[slot];
                if(money < moneyNeeded)
                {
                    ((Player) event.getWhoClicked()).sendMessage(TeamPlugin.TAG + ChatColor.RED + " You don't have enough money!");
                    event.getWhoClicked().closeInventory();
                    event.getWhoClicked().openInventory(instance.shopInv);
                    return;
                }
                // The price is passed as a double, so a price of 10 sends "eco take Name 10.0".
                // The charge is issued before any item is given.
                Bukkit.getServer().dispatchCommand(dummySender, "eco take "+event.getWhoClicked().getName()+" "+moneyNeeded);
                // A copy is handed out, so the stock in the shop stays in place for the next
                // buyer. Clearing the lore removes the amount and price lines that
                // onPlayerHoverItem added.
                ItemStack bought = new ItemStack(event.getCurrentItem());
                ItemMeta meta = bought.getItemMeta();
                meta.setLore(null);
                bought.setItemMeta(meta);
                // A team member's purchase goes to every online member of the team, and the team
                // is told who bought it. A player in no team gets the copy in their own inventory.
                if(TeamPlugin.getApiManager().getMemberByName(event.getWhoClicked().getName()) != null)
                {
                    Team team = TeamPlugin.getApiManager().getMemberByName(event.getWhoClicked().getName()).getTeam();
                    team.giveItemToAllMembersOnline(bought);
                    team.broadcast(TeamPlugin.TAG+event.getWhoClicked().getName()+" bought some items for the team using /team shop!");
                    event.getWhoClicked().closeInventory();
                    event.getWhoClicked().openInventory(instance.shopInv);
                    return;
                }
                event.getWhoClicked().getInventory().addItem(bought);
                event.getWhoClicked().closeInventory();
                // Closing and reopening shows the current shop again after every purchase path.
                event.getWhoClicked().openInventory(instance.shopInv);
            }
        }
    }
    
    /**
     * Builds a new Shop that rereads both files and replaces the instance that getShop and the
     * click handler use.
     */
    public static void init()
    {
        instance = new Shop();
    }
    
    /**
     * Returns null if init() has not run yet.
     */
    public static Shop getShop()
    {
        return instance;
    }
}
