/*
 * Keeps group permissions in step with a player's presence: joining grants the nodes of the group
 * in the player's userdata file, and quitting sets them to false. registerPermissions and
 * unregisterPermissions work like those in BefehlGroups, reading the userdata and groups.yml from
 * disk on each call. On plugin enable, it writes a starter groups.yml holding a single Member
 * group. Member is both the DefaultGruppe and the Gruppe given to players who have none.
 */
package pritalio;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.PermissionAttachment;

public class JoinEvent implements Listener {
	
	public Main main;
	
	public JoinEvent(Main main) {
		this.main = main;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		
		Player p = e.getPlayer();
		// Also saves Gruppe Member for a first-time player, so later reads of Gruppe find a value.
		registerPermissions(p);
		
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		
		Player p = e.getPlayer();
		// Sets the current group's nodes to false, on new attachments, as the player leaves.
		unregisterPermissions(p);
		
	}
	
	/**
	 * PluginEnableEvent fires for each plugin enabled while this listener is registered.
	 * createFile writes only when groups.yml is missing, so repeated calls change nothing.
	 */
	@EventHandler
	public void onRegister(PluginEnableEvent e) {
		createFile();
	}
	
	public void registerPermissions(Player p) {
		File file1 = new File("plugins//PritaLio//userdata", p.getUniqueId() + ".yml");
		FileConfiguration cfg1 = YamlConfiguration.loadConfiguration(file1);
		
		File file = new File("plugins//PritaLio", "groups.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		cfg1.addDefault("Gruppe", "Member");
		cfg1.options().copyDefaults(true);
		String pgroup = cfg1.getString("Gruppe");
		List<String> list = cfg.getStringList("Groups." + pgroup + ".Permissions");
		try {
			cfg1.save(file1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String s : list) {
			PermissionAttachment attachment = p.addAttachment(main);
			attachment.setPermission(s, true);
		}
	}
	
	
	
	public void unregisterPermissions(Player p) {
		File file1 = new File("plugins//PritaLio//userdata", p.getUniqueId() + ".yml");
		FileConfiguration cfg1 = YamlConfiguration.loadConfiguration(file1);
		
		File file = new File("plugins//PritaLio", "groups.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		String pgroup = cfg1.getString("Gruppe");
		List<String> list = cfg.getStringList("Groups." + pgroup + ".Permissions");
		for (String s : list) {
			PermissionAttachment attachment = p.addAttachment(main);
			attachment.setPermission(s, false);
		}
	}
	
	public void createFile() {
		// groups.yml
		File groups = new File("plugins//PritaLio", "groups.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(groups);
		List<String> list;
		// Read before the existence check; from a missing file both lists come back empty and are
		// filled below.
		list = cfg.getStringList("Groups.Member.Permissions");
		List<String> list1;
		list1 = cfg.getStringList("existGroups");
		
		if (!groups.exists()) {
			cfg.options().header("Die Farbcodes findet ihr hier: https://minecraft.gamepedia.com/Formatting_codes");
			
	        // Member matches the default that registerPermissions writes into userdata files
	        // without a Gruppe.
	        cfg.set("DefaultGruppe", "Member");
			list.add("pritalio.default");
			list1.add("Member");
			cfg.set("existGroups", list1);
			cfg.set("Groups.Member.Permissions", list);
			cfg.set("Groups.Member.prefix", "Member");
			cfg.set("Groups.Member.prefixfarbe", "a");
			cfg.set("Groups.Member.textfarbe", "7");
			cfg.set("Groups.Member.namenfarbe", "6");
			cfg.set("Groups.Member.trennzeichen1farbe", "f");
			cfg.set("Groups.Member.trennzeichen2farbe", "f");
			cfg.set("Groups.Member.trennzeichen1", "|");
			cfg.set("Groups.Member.trennzeichen2", ":");
			try {
				cfg.save(groups);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
