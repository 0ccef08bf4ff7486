package com.gmail.louis1234567890987654321.votifiercount;

import com.gmail.louis1234567890987654321.datamanagerapi.DataLoader;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * DataLoader for VotesData
 */

public class VotesLoader extends DataLoader<VotesData> {

    /**
     * This method will be called when the data needs to be loaded or restored <br>
     * @param p Player whose data needs to load
     * @param plugin Plugin whose data needs to load
     * @return Data ready to load, or restore to client code
     */
    @Override
    protected VotesData loadData(Player p, JavaPlugin plugin) {
        VotesData votesD = new VotesData(getDataManager(),p,plugin);
        votesD.votes = getInt("votes",0);
        return votesD;
    }

    @Override
    protected VotesData getNewData(Player p, JavaPlugin plugin) {
        return new VotesData(getDataManager(), p , plugin);
    }
}
