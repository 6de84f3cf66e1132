// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The server shows the line as String.format(getFormat(), the player's name, getMessage()). */
public class AsyncPlayerChatEvent extends PlayerEvent {
	
	private final String message;
	private String format = "<%1$s> %2$s";
	
	public AsyncPlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
}
