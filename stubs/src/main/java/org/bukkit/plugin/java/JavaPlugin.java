// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    /** Held for the plugin's life: java.util.logging keeps loggers only weakly. */
    private Logger logger;

    /** Called by the host once, before onEnable. */
    public final void init(PluginDescriptionFile description) {
        this.description = description;
        logger = Logger.getLogger(description.getName());
    }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return logger; }

    public void onEnable() {}

    public void onDisable() {}

    /** A false return makes the server send the command's usage. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
