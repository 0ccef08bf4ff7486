/*
 * Test plugin whose onCommand picks its action by command name: removetop passes its second
 * argument to removeTopData on the named manager, and anything else goes through the team API.
 * Arguments are read by position, so each command expects two, and the team path also expects an
 * online player who ends up in a team.
 */
package probe;

import com.gmail.louis1234567890987654321.datamanagerapi.DataManager;
import com.gmail.louis1234567890987654321.teams.Team;
import com.gmail.louis1234567890987654321.teams.TeamManager;
import com.gmail.louis1234567890987654321.teams.TeamPlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A test plugin for the API calls no plugin here makes: "removetop MANAGER LIST" calls
 * DataManager.removeTopData, "teamapi NAME PLAYER" TeamManager.createNewTeam and its lookups.
 */
public class ApiProbe extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equals("removetop")) {
            DataManager.getManagerByName(args[0]).removeTopData(args[1]);
            return true;
        }
        // Any command other than removetop reaches this point, so it is handled as teamapi.
        TeamManager api = TeamPlugin.getApiManager();
        try {
            Team t = api.createNewTeam(args[0], Bukkit.getPlayerExact(args[1]));
            sender.sendMessage("created " + t.getName() + " id " + t.getID() + " members " + api.listMembers(t).length);
        } catch (IllegalArgumentException ex) {
            sender.sendMessage("refused: " + ex.getMessage());
        }
        Team t = api.getTeamByName(args[0]);
        // The ID is cast to int for getTeamByID.
        sender.sendMessage("by name: " + (t == null ? null : t.getName()) + ", by id: " + (t == null ? null : api.getTeamByID((int) t.getID()).getName())
                + ", " + args[1] + "'s team: " + api.getMemberByUID(Bukkit.getPlayerExact(args[1]).getUniqueId()).getTeam().getName());
        return true;
    }
}
