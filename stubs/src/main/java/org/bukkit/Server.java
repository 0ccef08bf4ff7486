// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import host.Sender;

/**
 * The plain server behind the API: the plugins found on the class path, their commands and
 * permissions, the players online, the ops and the two worlds.
 */
public class Server {
    private static final Logger LOG = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Sender console = new Sender("CONSOLE");
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    /** The user cache: each player who ever joined, by lower-cased name, with the name as at the join. */
    private static final Path USER_CACHE = Paths.get("usercache.txt");
    private final Map<String, String> joined = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final List<World> worlds = Arrays.asList(new World("world"), new World("world_nether"));
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    /** The "default" of each permission node that a plugin.yml declares: true, false or op. */
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public Server() throws IOException {
        if (Files.exists(USER_CACHE)) {
            for (String name : Files.readAllLines(USER_CACHE)) joined.put(name.toLowerCase(), name);
        }
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    /** Enables every plugin whose plugin.yml is on the class path, each after the plugins it depends on. */
    @SuppressWarnings("unchecked")
    public void enablePlugins() throws Exception {
        List<PluginDescriptionFile> found = new ArrayList<>();
        Enumeration<URL> urls = getClass().getClassLoader().getResources("plugin.yml");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                found.add(new PluginDescriptionFile((Map<String, Object>) new Yaml().load(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            }
        }
        List<String> enabled = new ArrayList<>();
        for (boolean progress = true; progress; ) {
            progress = false;
            for (PluginDescriptionFile d : new ArrayList<>(found)) {
                // Only depend is read in this stub, unlike Bukkit, which also orders plugins by
                // softdepend and loadbefore.
                if (enabled.containsAll(d.getDepend())) {
                    found.remove(d);
                    progress = true;
                    if (enable(d)) enabled.add(d.getName());
                }
            }
        }
        for (PluginDescriptionFile d : found) LOG.severe("Could not enable " + d.getName() + ": it depends on " + d.getDepend());
    }

    @SuppressWarnings("unchecked")
    private boolean enable(PluginDescriptionFile d) {
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(d);
            for (Map.Entry<String, Map<String, Object>> c : d.getCommands().entrySet()) {
                Map<String, Object> v = c.getValue() == null ? Collections.emptyMap() : c.getValue();
                List<String> aliases = (List<String>) v.getOrDefault("aliases", Collections.emptyList());
                Command command = new Command(c.getKey(), (String) v.getOrDefault("usage", "/<command>"), plugin);
                commands.put(c.getKey().toLowerCase(), command);
                for (String a : aliases) commands.put(a.toLowerCase(), command);
            }
            for (Map.Entry<String, Map<String, Object>> p : d.getPermissions().entrySet()) {
                permissionDefaults.put(p.getKey().toLowerCase(), String.valueOf(p.getValue().get("default")));
            }
            plugins.add(plugin);
            plugin.onEnable();
            System.out.println("Enabled " + d.getName() + " v" + d.getVersion());
            return true;
        } catch (Throwable ex) {
            LOG.log(Level.SEVERE, "Error enabling " + d.getName(), ex);
            return false;
        }
    }

    /** Disables the plugins in the reverse order of enabling. */
    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin p = plugins.get(i);
            try {
                p.onDisable();
            } catch (Throwable ex) {
                LOG.log(Level.SEVERE, "Error disabling " + p.getDescription().getName(), ex);
            }
            pluginManager.unregister(p);
            scheduler.cancelTasks(p);
            System.out.println("Disabled " + p.getDescription().getName());
        }
        plugins.clear();
    }

    public Command getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs "label args..." for the sender; a false return sends the command's usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // say is the only built-in command in this stub, so other Bukkit server commands such as
        // help get the unknown-command message unless a plugin declares them.
        if (label.equalsIgnoreCase("say") && sender.isOp()) {
            broadcastMessage("[" + sender.getName() + "] " + String.join(" ", args));
            return true;
        }
        Command c = getPluginCommand(label);
        if (c == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            // A command's plugin.yml permission is never tested in this stub, unlike Bukkit, which
            // checks it before the plugin's onCommand runs.
            if (!c.getPlugin().onCommand(sender, c, label, args)) {
                for (String u : c.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(u);
            }
        } catch (Throwable ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            LOG.log(Level.SEVERE, "Exception executing command '" + label + "' in plugin " + c.getPlugin().getDescription().getName(), ex);
        }
        return true;
    }

    public int broadcastMessage(String message) {
        Player[] online = getOnlinePlayers();
        for (Player p : online) p.sendMessage(message);
        console.sendMessage(message);
        return online.length;
    }

    public boolean isOp(CommandSender sender) { return sender == console || ops.contains(sender.getName().toLowerCase()); }

    public void setOp(String name, boolean op) {
        if (op) ops.add(name.toLowerCase());
        else ops.remove(name.toLowerCase());
    }

    /** Ops have every node; others only those that a plugin.yml declares with default: true. */
    public boolean hasPermission(CommandSender sender, String node) {
        // Ops get every node here, even one declared default: false, and a node declared default:
        // not op is given to nobody, unlike Bukkit, which honours both defaults.
        return sender.isOp() || "true".equals(permissionDefaults.get(node.toLowerCase()));
    }

    public boolean isPermissionSet(String node) { return permissionDefaults.containsKey(node.toLowerCase()); }

    public Player[] getOnlinePlayers() {
        synchronized (players) {
            return players.values().toArray(new Player[0]);
        }
    }

    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    /** The player of that exact name, else the first whose name starts with it, ignoring case. */
    public Player getPlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Player pp : getOnlinePlayers()) {
            // The first prefix match wins in this stub, whereas Bukkit picks the online player
            // whose name is closest in length to the one asked.
            if (pp.getName().toLowerCase().startsWith(name.toLowerCase())) return pp;
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return null;
    }

    /** The same UUID for a name on every start, whatever its case. */
    public UUID uuidOf(String name) {
        // Lower-casing gives one UUID for a name in any case in this stub, unlike Bukkit's
        // offline-mode UUID, which hashes the name exactly as given.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
        names.putIfAbsent(id, name);
        return id;
    }

    /** An online player, else one who joined before under the name of that join, whatever case is asked. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        return p != null ? p : offline(joined.getOrDefault(name.toLowerCase(), name), uuidOf(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : offline(names.get(id), id);
    }

    private OfflinePlayer offline(String name, UUID id) {
        return new OfflinePlayer() {
            @Override public String getName() { return name; }
            @Override public UUID getUniqueId() { return id; }
            @Override public Player getPlayer() { return Server.this.getPlayer(id); }
        };
    }

    public World getWorld(UUID id) {
        for (World w : worlds) {
            if (w.getUID().equals(id)) return w;
        }
        return null;
    }

    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equalsIgnoreCase(name)) return w;
        }
        return null;
    }

    public void join(String name) {
        if (getPlayerExact(name) != null) return;
        Player p = new Player(name, new Location(worlds.get(0), 0, 64, 0));
        uuidOf(name);
        if (!name.equals(joined.put(name.toLowerCase(), name))) {
            try {
                Files.write(USER_CACHE, joined.values());
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Could not save " + USER_CACHE, ex);
            }
        }
        players.put(name.toLowerCase(), p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    /** A quit, or with kicked a kick event and then the quit. */
    public void quit(Player p, boolean kicked) {
        if (kicked) pluginManager.callEvent(new PlayerKickEvent(p));
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase());
    }
}
