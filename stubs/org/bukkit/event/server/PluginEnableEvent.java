// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class PluginEnableEvent extends Event {
}
