// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The values of a plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) { this.yml = yml; }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }

    @SuppressWarnings("unchecked")
    public List<String> getDepend() { return (List<String>) yml.getOrDefault("depend", Collections.emptyList()); }

    /** Each command's own map (usage, aliases) by its name. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Collections.emptyMap()); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() { return (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Collections.emptyMap()); }
}
