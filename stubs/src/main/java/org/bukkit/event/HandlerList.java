// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregister(listener); }
    public static void unregisterAll(Plugin plugin) { Bukkit.getPluginManager().unregister(plugin); }
}
