// Stand-in for an economy plugin (not any plugin's code): balances kept in memory while the server runs.
package economy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** "bal [player]" answers "Balance: $<amount>"; ops run "eco give|take|set <player> <amount>". */
public class Economy extends JavaPlugin {
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equals("bal")) {
            String name = args.length > 0 ? args[0] : sender.getName();
            sender.sendMessage("Balance: $" + balances.getOrDefault(name.toLowerCase(), 0.0));
            return true;
        }
        if (!sender.isOp()) {
            sender.sendMessage("You do not have permission.");
            return true;
        }
        if (args.length < 3) return false;
        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException ex) {
            return false;
        }
        String name = args[1].toLowerCase();
        double now = balances.getOrDefault(name, 0.0);
        switch (args[0].toLowerCase()) {
            case "give": now += amount; break;
            case "take": now -= amount; break;
            case "set": now = amount; break;
            default: return false;
        }
        balances.put(name, now);
        sender.sendMessage(args[1] + " now has $" + now);
        return true;
    }
}
