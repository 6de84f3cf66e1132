// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
	
	public PlayerJoinEvent(Player player) {
		super(player);
	}
	
}
