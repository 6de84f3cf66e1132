// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionAttachment {
	
	private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
	
	public void setPermission(String name, boolean value) {
		permissions.put(name, value);
	}
	
	public Map<String, Boolean> getPermissions() {
		return permissions;
	}
	
}
