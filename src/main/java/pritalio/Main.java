/*
 * Registers two listeners and the tperm command's executor on enable, each given this plug-in; pr
 * holds the colour-coded message prefix.
 */
package pritalio;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	public String pr = "§5[§bPritaLio§5] ";
	
	@Override
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(new JoinEvent(this), this);
		Bukkit.getPluginManager().registerEvents(new ChatingEvent(this), this);
		getCommand("tperm").setExecutor(new BefehlGroups(this));
	}
	
}
