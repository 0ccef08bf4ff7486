// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot: the slots of the open inventory first, then the player's own. */
public class InventoryClickEvent extends Event {
    private final Player who;
    private final Inventory top;
    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(Player who, Inventory top, int rawSlot, boolean shift) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
        this.shift = shift;
    }

    public Inventory getInventory() { return top; }
    public Player getWhoClicked() { return who; }
    public int getRawSlot() { return rawSlot; }
    public boolean isShiftClick() { return shift; }
    public void setCursor(ItemStack item) { who.setItemOnCursor(item); }

    public ItemStack getCurrentItem() {
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : who.getInventory().getItem(rawSlot - top.getSize());
    }

    public void setCurrentItem(ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else who.getInventory().setItem(rawSlot - top.getSize(), item);
    }
}
