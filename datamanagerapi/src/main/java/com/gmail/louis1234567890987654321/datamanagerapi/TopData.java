/*
 * Keeps a five-slot leaderboard for one named statistic, held as two parallel arrays of scores and
 * player names sorted from highest to lowest. onValueChange places a player's new value into the
 * first slot it beats and shifts lower entries down. getTopData exposes the slots in order as
 * read-only pairs. save and load write and read the same two lists under a YAML section named
 * after the statistic.
 */
package com.gmail.louis1234567890987654321.datamanagerapi;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

class TopData {
    private int[] data;
    private String[] players;
    private String dataName;

    protected TopData(String name) {
        this.dataName = name;
        this.data = new int[5];
        // Integer.MIN_VALUE marks an empty slot, so any other value beats it, and unused names
        // read "nil player".
        Arrays.fill(this.data, Integer.MIN_VALUE);
        this.players = new String[5];
        Arrays.fill(this.players, "nil player");
    }

    /**
     * Example: with slots 90 A, 70 B, 50 C, a new value of 80 for C stops at slot 1. C takes that
     * slot, B moves to slot 2 and C's old 50 is overwritten, giving 90 A, 80 C, 70 B.
     */
    public void onValueChange(Data playerData, int value) {
        for (int i = 0; i < data.length; i++) {
            // Strictly greater, so a tie leaves the current holder in place and the new value is
            // tried against the next slot.
            if (value > data[i]) {
                //a different player takes this slot: insert and shift the rest down
                if (!(playerData.getPlayerName().equalsIgnoreCase(players[i]))) {
                    int orgValue = data[i];
                    String orgPlayer = players[i];

                    data[i] = value;
                    players[i] = playerData.getPlayerName();

                    // Each lower entry moves down one slot, up to the player's own old entry, which
                    // is overwritten; without one, the entry in the last slot drops off.
                    for (int j = i+1; j < data.length; j++) {
                        int tmpValue = orgValue;
                        String tmpPlayer = orgPlayer;

                        orgValue = data[j];
                        orgPlayer = players[j];

                        data[j] = tmpValue;
                        players[j] = tmpPlayer;
                        if (playerData.getPlayerName().equalsIgnoreCase(orgPlayer)) {
                            break;
                        }
                    }
                } else {
                    // The same player already holds this slot, so only the score changes and
                    // nothing shifts.
                    data[i] = value;
                }
                // Only the first slot beaten is changed.
                break;
            }
        }
    }

    /**
     * Stores names and scores as two lists in slot order, under the keys that load reads back.
     */
    public void save(YamlConfiguration config) {
        ConfigurationSection sec = config.createSection(dataName);

        sec.set("players", Arrays.asList(players));

        List<Integer> list = new ArrayList<>();
        for (int i : data) {
            list.add(i);
        }
        sec.set("data", list);
    }

    public String getName() {
        return dataName;
    }

    List<Map.Entry<String, Integer>> getTopData() {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(players[i], data[i]));
        }
        return Collections.unmodifiableList(entries);
    }

    static TopData load(String name, ConfigurationSection section) {
        TopData top = new TopData(name);

        top.players = section.getStringList("players").toArray(new String[5]);
        List<Integer> list = section.getIntegerList("data");
        // Slots beyond the stored list keep the empty-slot sentinel set by the constructor.
        for (int i = 0; i < list.size(); i++) {
            top.data[i] = list.get(i);
        }

        return top;
    }
}
