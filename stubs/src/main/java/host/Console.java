// The console host that stands in for a Bukkit server: enables the plugins and plays the lines of standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.kitteh.tag.AsyncPlayerReceiveNameTagEvent;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

/**
 * Reads one line at a time and runs it on the server thread:
 * join/quit/kick NAME, "NAME: /command" or "NAME: chat", a console command, op/deop NAME,
 * move NAME WORLD X Y Z, where NAME, hit/shoot A B DAMAGE, kill A B, give NAME MATERIAL AMOUNT,
 * inv NAME, click NAME SLOT [shift], vote NAME, tag VIEWER NAMED, and stop (or the end of input).
 */
public final class Console {
    private static Server server;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (java.util.logging.Handler h : root.getHandlers()) root.removeHandler(h);
        ConsoleHandler err = new ConsoleHandler();
        err.setFormatter(new SimpleFormatter());
        root.addHandler(err);

        server = new Server();
        Bukkit.setServer(server);
        server.enablePlugins();
        System.out.println("Done: the server reads lines from standard input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String l = line.trim();
                    server.getScheduler().runTask(null, () -> handle(l));
                }
            } catch (Exception ex) {
                Logger.getLogger("Server").log(Level.SEVERE, "Error reading input", ex);
            }
            server.getScheduler().runTask(null, () -> handle("stop"));
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            try {
                server.getScheduler().takeServerTask().run();
            } catch (Throwable ex) {
                Logger.getLogger("Server").log(Level.SEVERE, "Error on the server thread", ex);
            }
        }
    }

    private static void handle(String line) {
        if (line.isEmpty()) return;
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            Player p = player(line.substring(0, colon));
            String text = line.substring(colon + 2);
            if (p == null) return;
            if (text.startsWith("/")) {
                PlayerCommandPreprocessEvent e = call(new PlayerCommandPreprocessEvent(p, text));
                if (!e.isCancelled()) server.dispatchCommand(p, text.substring(1));
            } else {
                // Player chat fires AsyncPlayerChatEvent here on the server thread, whereas Bukkit
                // fires it for player chat off the main thread.
                AsyncPlayerChatEvent e = call(new AsyncPlayerChatEvent(p, text));
                if (!e.isCancelled()) {
                    String shown = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
                    for (Player to : server.getOnlinePlayers()) to.sendMessage(shown);
                    server.getConsoleSender().sendMessage(shown);
                }
            }
            return;
        }
        String[] w = line.split(" +");
        Player a = w.length > 1 ? server.getPlayerExact(w[1]) : null;
        Player b = w.length > 2 ? server.getPlayerExact(w[2]) : null;
        switch (w[0].toLowerCase()) {
            case "join": server.join(w[1]); break;
            case "quit": if (player(w[1]) != null) server.quit(a, false); break;
            case "kick": if (player(w[1]) != null) server.quit(a, true); break;
            case "op": server.setOp(w[1], true); break;
            case "deop": server.setOp(w[1], false); break;
            case "stop":
                server.disablePlugins();
                System.out.flush();
                System.exit(0);
                break;
            case "move": {
                World world = server.getWorld(w[2]);
                if (player(w[1]) == null) break;
                if (world == null) {
                    System.out.println("No world " + w[2]);
                    break;
                }
                a.teleport(new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
                break;
            }
            case "where": if (player(w[1]) != null) System.out.println(a.getName() + " is at " + a.getLocation()); break;
            case "hit":
            case "shoot": {
                if (player(w[1]) == null || player(w[2]) == null) break;
                Projectile arrow = new Projectile() {
                    @Override public World getWorld() { return a.getWorld(); }
                    @Override public LivingEntity getShooter() { return a; }
                };
                EntityDamageByEntityEvent e = call(new EntityDamageByEntityEvent(w[0].equalsIgnoreCase("hit") ? a : arrow, b, Double.parseDouble(w[3])));
                System.out.println(w[0].toLowerCase() + " " + a.getName() + " " + b.getName() + ": " + (e.isCancelled() ? "cancelled" : "damage " + e.getDamage()));
                break;
            }
            case "kill":
                if (player(w[1]) == null || player(w[2]) == null) break;
                b.setKiller(a);
                // The death event fires with no damage taken and no change in health in this stub,
                // unlike Bukkit, where it follows health reaching zero.
                call(new EntityDeathEvent(b));
                System.out.println(b.getName() + " was killed by " + a.getName());
                break;
            case "give": if (player(w[1]) != null) a.getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()), Integer.parseInt(w[3]))); break;
            case "inv":
                if (player(w[1]) == null) break;
                System.out.println(a.getName() + " inventory: " + items(a.getInventory()) + ", cursor: " + a.getItemOnCursor());
                Inventory open = a.getOpenInventory();
                System.out.println(a.getName() + " open: " + (open == null ? "none" : ChatColor.stripColor(open.getTitle()) + ": " + items(open)));
                break;
            case "click": {
                if (player(w[1]) == null) break;
                if (a.getOpenInventory() == null) {
                    System.out.println(a.getName() + " has no inventory open");
                    break;
                }
                InventoryClickEvent e = call(new InventoryClickEvent(a, a.getOpenInventory(), Integer.parseInt(w[2]), w.length > 3 && w[3].equalsIgnoreCase("shift")));
                if (e.isCancelled()) {
                    System.out.println("click cancelled");
                } else {
                    ItemStack current = e.getCurrentItem();
                    // With shift the slot is still swapped with the cursor in this stub, unlike
                    // Minecraft, where a shift-click moves the stack to the other inventory.
                    e.setCurrentItem(a.getItemOnCursor());
                    a.setItemOnCursor(current);
                }
                break;
            }
            case "vote": {
                Vote v = new Vote();
                v.setUsername(w[1]);
                call(new VotifierEvent(v));
                break;
            }
            case "tag": {
                if (player(w[1]) == null || player(w[2]) == null) break;
                AsyncPlayerReceiveNameTagEvent e = call(new AsyncPlayerReceiveNameTagEvent(a, b));
                String tag = e.getTag();
                for (ChatColor c : ChatColor.values()) tag = tag.replace(c.toString(), "[" + c.name() + "]");
                System.out.println(a.getName() + " sees " + b.getName() + " as " + tag);
                break;
            }
            default: server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) System.out.println("No player " + name + " online");
        return p;
    }

    private static <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private static String items(Inventory inv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) out.add(i + "=" + ChatColor.stripColor(inv.getItem(i).toString()));
        }
        return out.toString();
    }
}
