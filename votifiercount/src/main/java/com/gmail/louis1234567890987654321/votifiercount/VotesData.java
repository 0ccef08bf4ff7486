package com.gmail.louis1234567890987654321.votifiercount;

import com.gmail.louis1234567890987654321.datamanagerapi.Data;
import com.gmail.louis1234567890987654321.datamanagerapi.DataManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A object which holds the data of a Player for this plugin <br>
 * <br>
 * This object holds the votes integer, which is written out when the data is saved <br>
 * @see DataManager#generateDataManager(java.lang.String, org.bukkit.plugin.java.JavaPlugin, com.gmail.louis1234567890987654321.datamanagerapi.DataLoader)
 */

public class VotesData extends Data {

    /** Votes of the player, written out on save */
    protected int votes = 0;

    /**
     * Creates the votes data of a Player for a plugin
     */
    protected VotesData(DataManager<VotesData> manager, Player p, JavaPlugin plug) {
        super(manager,p,plug);
    }

    /**
     * Called by DataManagerAPI when it needs to save the data.
     */
    @Override
    protected void onSave() {
        set("votes",votes);
    }
}
