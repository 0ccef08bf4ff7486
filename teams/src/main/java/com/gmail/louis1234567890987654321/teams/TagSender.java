/*
 * Colours each player's name tag as another player sees it, by finding both players' memberships
 * through Member.getByUID and asking the viewer's team how it relates to the named player's team.
 */
package com.gmail.louis1234567890987654321.teams;

import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.kitteh.tag.AsyncPlayerReceiveNameTagEvent;

/**
 * Handles packet-like tag colouring
 *
 */
public class TagSender implements Listener {

    /**
     * MONITOR priority runs this handler after the lower priorities, so the tag set here overrides
     * theirs.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onSendTag(AsyncPlayerReceiveNameTagEvent e) {
        Member m = Member.getByUID(e.getPlayer().getUniqueId());
        Member mm = Member.getByUID(e.getNamedPlayer().getUniqueId());
        // If either player has no team, they get the plain aqua tag and the relationship check is
        // skipped.
        if (m == null || mm == null) {
            e.setTag(ChatColor.AQUA + e.getNamedPlayer().getName());
            return;
        }
        // ALLY needs each team to list the other's ID, so a one-sided ally still shows red; with
        // relationships disabled, relationshipBetween throws, which is logged and leaves the tag
        // unchanged.
        try {
            if (m.getTeam().relationshipBetween(mm.getTeam()) == Team.Relationship.ALLY) {
                e.setTag(ChatColor.GREEN + e.getNamedPlayer().getName());
            } else {
                e.setTag(ChatColor.RED + e.getNamedPlayer().getName());
            }
        } catch (Exception ex) {
            TeamPlugin.getInstance().getLogger().log(Level.WARNING, "Error", ex);
        }
    }
}
