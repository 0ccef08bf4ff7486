// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.command;

import java.util.Set;

import org.bukkit.Server;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(String[] messages);
    Server getServer();
    String getName();
    /**
     * Unlike Bukkit, where these permission and operator methods come from Permissible and
     * ServerOperator, this interface declares them itself and extends neither.
     */
    boolean isPermissionSet(String name);
    boolean isPermissionSet(Permission perm);
    boolean hasPermission(String name);
    boolean hasPermission(Permission perm);
    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);
    PermissionAttachment addAttachment(Plugin plugin);
    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks);
    PermissionAttachment addAttachment(Plugin plugin, int ticks);
    void removeAttachment(PermissionAttachment attachment);
    void recalculatePermissions();
    Set<PermissionAttachmentInfo> getEffectivePermissions();
    boolean isOp();
    void setOp(boolean value);
}
