// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/** An online player; each join makes a new one, with no attachments. */
public class Player implements CommandSender {
	
	private final String name;
	private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
	
	public Player(String name) {
		this.name = name;
	}
	
	/** The offline-mode UUID: the same for the same name at every join. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public void sendMessage(String message) {
		Bukkit.out.println(name + " << " + message.replace("\n", "\n" + name + " << "));
	}
	
	/** The attachment added last that sets the node decides; a node that none sets is an operator's only. */
	public boolean hasPermission(String node) {
		for (int i = attachments.size() - 1; i >= 0; i--) {
			Boolean value = attachments.get(i).getPermissions().get(node);
			if (value != null) {
				return value;
			}
		}
		return Bukkit.ops.contains(name.toLowerCase());
	}
	
	/** The host's permission state belongs to its main thread; a change from any other thread is refused. */
	public PermissionAttachment addAttachment(JavaPlugin plugin) {
		if (!Bukkit.getScheduler().isMainThread()) {
			throw new IllegalStateException("addAttachment off the main thread");
		}
		PermissionAttachment attachment = new PermissionAttachment();
		attachments.add(attachment);
		return attachment;
	}
	
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.out.println(name + " hears " + sound);
	}
	
	public Location getLocation() {
		return new Location();
	}
	
}
