// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

/** Nodes that a plugin set on one sender; the sender's hasPermission reads them first. */
public class PermissionAttachment {
    final Map<String, Boolean> permissions = new HashMap<>();

    public Map<String, Boolean> getPermissions() { return permissions; }
    public void setPermission(String name, boolean value) { permissions.put(name.toLowerCase(), value); }
}
