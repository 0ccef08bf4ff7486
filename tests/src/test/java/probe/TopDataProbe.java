package probe;

import com.gmail.louis1234567890987654321.datamanagerapi.DataManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** A test plugin: "removetop MANAGER LIST" calls DataManager.removeTopData, which no plugin here calls. */
public class TopDataProbe extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        DataManager.getManagerByName(args[0]).removeTopData(args[1]);
        return true;
    }
}
