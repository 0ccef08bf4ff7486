// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A world is only its name and a UUID that stays the same for that name on every start. */
public class World {
    private final String name;
    private final UUID uid;

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
}
