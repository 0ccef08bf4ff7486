// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Player[] getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static World getWorld(UUID id) { return server.getWorld(id); }
    public static Command getPluginCommand(String name) { return server.getPluginCommand(name); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    /**
     * The holder is ignored in this stub, whereas Bukkit keeps it as the inventory's holder.
     */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
