// Part of the console host that stands in for a Bukkit server: a sender whose messages are printed.
package host;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

/** The console or a player: every message it receives is printed as "NAME: message", colours left out. */
public class Sender implements CommandSender {
    private final String name;
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();

    public Sender(String name) { this.name = name; }

    @Override
    public void sendMessage(String message) { System.out.println(name + ": " + ChatColor.stripColor(message)); }

    @Override
    public void sendMessage(String[] messages) {
        for (String m : messages) sendMessage(m);
    }

    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public String getName() { return name; }
    @Override public boolean isPermissionSet(Permission perm) { return isPermissionSet(perm.getName()); }
    @Override public boolean hasPermission(Permission perm) { return hasPermission(perm.getName()); }

    @Override
    public boolean isPermissionSet(String node) {
        return getServer().isPermissionSet(node) || attached(node) != null;
    }

    /** A node that an attachment sets wins; else the server's rule for ops and declared defaults. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = attached(node);
        return set != null ? set : getServer().hasPermission(this, node);
    }

    private Boolean attached(String node) {
        Boolean value = null;
        for (PermissionAttachment a : attachments) {
            if (a.getPermissions().containsKey(node.toLowerCase())) value = a.getPermissions().get(node.toLowerCase());
        }
        return value;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String node, boolean value) {
        PermissionAttachment a = addAttachment(plugin);
        a.setPermission(node, value);
        return a;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        // The plugin is ignored in this stub, whereas Bukkit throws IllegalArgumentException for a
        // null or disabled plugin.
        PermissionAttachment a = new PermissionAttachment();
        attachments.add(a);
        return a;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String node, boolean value, int ticks) {
        // The ticks are ignored, so the attachment never expires in this stub, unlike Bukkit,
        // which removes it after that many ticks.
        return addAttachment(plugin, node, value);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, int ticks) { return addAttachment(plugin); }

    @Override public void removeAttachment(PermissionAttachment attachment) { attachments.remove(attachment); }
    @Override public void recalculatePermissions() {}

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> set = new HashSet<>();
        for (PermissionAttachment a : attachments) {
            // Only attachment entries are listed in this stub, unlike Bukkit, which also lists
            // default and op permissions.
            for (Map.Entry<String, Boolean> e : a.getPermissions().entrySet()) set.add(new PermissionAttachmentInfo(e.getKey(), e.getValue()));
        }
        return set;
    }

    @Override public boolean isOp() { return getServer().isOp(this); }
    @Override public void setOp(boolean value) { getServer().setOp(name, value); }
}
