// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	
	boolean copyDefaults;
	String header;
	
	/** With true, save writes each added default whose key is absent. */
	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
	
	/** Written as # lines at the top of the saved file. */
	public FileConfigurationOptions header(String value) {
		header = value;
		return this;
	}
	
}
