// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, COBBLESTONE, WOOD, DIAMOND, IRON_INGOT, GOLD_INGOT, BREAD, ARROW, DIAMOND_SWORD
}
