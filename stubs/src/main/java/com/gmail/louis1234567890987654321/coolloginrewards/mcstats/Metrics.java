// Stand-in for MCStats' Metrics (not its code): the statistics server is not rebuilt, so start() sends nothing.
package com.gmail.louis1234567890987654321.coolloginrewards.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
    public Metrics(Plugin plugin) throws IOException {
    }

    /** Sends nothing; false says no statistics are sent. */
    public boolean start() {
        return false;
    }
}
