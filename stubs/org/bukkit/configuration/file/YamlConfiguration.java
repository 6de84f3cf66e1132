// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.StringJoiner;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	
	/** A missing file gives an empty configuration. */
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration cfg = new YamlConfiguration();
		if (file.isFile()) {
			try {
				String text = Files.readString(file.toPath());
				if (new Yaml().load(text) instanceof Map<?, ?> data) {
					cfg.root = (Map<String, Object>) data;
				}
				// the # lines at the top are the header, kept for the next save
				StringJoiner header = new StringJoiner("\n");
				for (String line : text.split("\n")) {
					if (!line.startsWith("# ")) {
						break;
					}
					header.add(line.substring(2));
				}
				if (header.length() > 0) {
					cfg.options().header(header.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cfg;
	}
	
	@Override
	protected String saveToString() {
		StringBuilder text = new StringBuilder();
		if (options().header != null) {
			for (String line : options().header.split("\n")) {
				text.append("# ").append(line).append('\n');
			}
		}
		DumperOptions block = new DumperOptions();
		block.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return text.append(new Yaml(block).dump(root)).toString();
	}
	
}
