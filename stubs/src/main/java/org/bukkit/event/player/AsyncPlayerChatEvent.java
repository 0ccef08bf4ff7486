// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Chat: unless cancelled, everyone sees String.format(format, name, message). */
public class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() { return message; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
}
