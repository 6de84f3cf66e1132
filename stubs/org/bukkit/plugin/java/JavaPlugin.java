// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
	
	/** The commands that plugin.yml declares; the server fills it when it loads the plug-in. */
	public final Map<String, PluginCommand> commands = new HashMap<>();
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}
	
}
