// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command that a plugin.yml declares, with the plugin that runs it. */
public class Command {
    private final String name;
    private final String usage;
    private final JavaPlugin plugin;

    public Command(String name, String usage, JavaPlugin plugin) {
        this.name = name;
        this.usage = usage;
        this.plugin = plugin;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public JavaPlugin getPlugin() { return plugin; }
}
