package pritalio;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Builds each chat line from the style keys of the sender's group in groups.yml.
 */
public class ChatingEvent implements Listener {
	
	public Main main;
	
	public ChatingEvent(Main main) {
		this.main = main;
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		
		Player p = e.getPlayer();
		// '%' in the message would otherwise be read as a format specifier
		String msg = e.getMessage().replace("%", "%%");
		
		File file1 = new File("plugins//PritaLio//userdata", p.getUniqueId() + ".yml");
		FileConfiguration cfg1 = YamlConfiguration.loadConfiguration(file1);
		
		File file = new File("plugins//PritaLio", "groups.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		// Both files are read again from disk for every chat message. A key missing from the group
		// is null and appears as the text "null".
		String group = cfg1.getString("Gruppe");
		String txtfarbe = cfg.getString("Groups." + group + ".textfarbe");
		String prefarbe = cfg.getString("Groups." + group + ".prefixfarbe");
		String namenfarbe = cfg.getString("Groups." + group + ".namenfarbe");
		String prefix = cfg.getString("Groups." + group + ".prefix");
		String trenn1 = cfg.getString("Groups." + group + ".trennzeichen1");
		String trenn2 = cfg.getString("Groups." + group + ".trennzeichen2");
		String ftrenn1 = cfg.getString("Groups." + group + ".trennzeichen1farbe");
		String ftrenn2 = cfg.getString("Groups." + group + ".trennzeichen2farbe");
		
		// With the Member defaults the line reads "§aMember§f| §6<name>§f: §7<message>". The name
		// and message are placed in the format text directly, which is why their % signs are
		// doubled.
		e.setFormat("§" + prefarbe+ prefix + "§" + ftrenn1 + trenn1 + " §" + namenfarbe
		+ p.getName().replace("%", "%%") + "§" + ftrenn2 + trenn2 + " §" + txtfarbe+ msg);
	}
	
}
