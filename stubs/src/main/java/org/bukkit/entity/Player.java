// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import host.Sender;

/** An online player: where they stand, their 36-slot inventory, the inventory they have open and their cursor. */
public class Player extends Sender implements LivingEntity, OfflinePlayer {
    private Location location;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Inventory open;
    private ItemStack cursor;
    private Player killer;

    public Player(String name, Location spawn) {
        super(name);
        location = spawn;
    }

    public String getDisplayName() { return getName(); }
    @Override public UUID getUniqueId() { return Bukkit.getServer().uuidOf(getName()); }
    @Override public Player getPlayer() { return this; }
    public boolean isOnline() { return Bukkit.getPlayerExact(getName()) == this; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public Location getLocation() { return location; }

    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    public Inventory getInventory() { return inventory; }
    public Inventory getOpenInventory() { return open; }
    public void openInventory(Inventory inv) { open = inv; }
    public void closeInventory() { open = null; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }
}
