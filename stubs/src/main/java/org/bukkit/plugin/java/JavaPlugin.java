// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;

    /** Called by the host once, before onEnable. */
    public final void init(PluginDescriptionFile description) { this.description = description; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return Logger.getLogger(description.getName()); }

    public void onEnable() {}

    public void onDisable() {}

    /** A false return makes the server send the command's usage. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
