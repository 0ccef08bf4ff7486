// Stand-in for TagAPI's event (not TagAPI's code): which name tag a player sees above another; "tag VIEWER NAMED" asks.
package org.kitteh.tag;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerReceiveNameTagEvent extends Event {
    private final Player player, named;
    private String tag;

    public AsyncPlayerReceiveNameTagEvent(Player player, Player named) {
        this.player = player;
        this.named = named;
        this.tag = named.getName();
    }

    /** The player who sees the tag. */
    public Player getPlayer() { return player; }
    public Player getNamedPlayer() { return named; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
}
