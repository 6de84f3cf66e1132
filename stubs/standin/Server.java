// Stand-in for the Minecraft server that hosts the plug-in (not rebuilt here): it loads the plug-in
// that plugin.yml names and reads what players do from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	
	private static JavaPlugin plugin;
	private static final CommandSender CONSOLE = message -> Bukkit.out.println("console << " + message);
	
	public static void main(String[] args) throws Exception {
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			handle(line);
		}
		Bukkit.getScheduler().shutdown();
	}
	
	/** Creates the main class that plugin.yml names, gives it the declared commands and enables it. */
	@SuppressWarnings("unchecked")
	public static JavaPlugin start() throws ReflectiveOperationException {
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		for (String name : ((Map<String, Object>) yml.get("commands")).keySet()) {
			plugin.commands.put(name, new PluginCommand());
		}
		Bukkit.getPluginManager().enablePlugin(plugin);
		return plugin;
	}
	
	/** One input line, handled on the main thread: join NAME, quit NAME, op NAME, NAME /COMMAND ARGS...,
	 * console /COMMAND ARGS... or NAME TEXT (chat). */
	public static void handle(String line) {
		Bukkit.getScheduler().runNow(() -> read(line));
	}
	
	private static void read(String line) {
		String[] words = line.trim().split(" +", 2);
		if (words.length < 2) {
			return;
		}
		String name = words[1].toLowerCase();
		switch (words[0]) {
		case "join" -> {
			Player p = new Player(words[1]);
			Bukkit.players.put(name, p);
			Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(p));
		}
		case "quit" -> {
			Player p = Bukkit.players.remove(name);
			if (p != null) {
				Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(p));
			}
		}
		case "op" -> Bukkit.ops.add(name);
		default -> act(words[0].equals("console") ? CONSOLE : Bukkit.getPlayer(words[0]), words[0], words[1]);
		}
	}
	
	private static void act(CommandSender sender, String name, String text) {
		if (sender == null) {
			Bukkit.out.println(name + " is not online.");
		} else if (text.startsWith("/")) {
			String[] args = text.substring(1).trim().split(" +");
			PluginCommand command = plugin.getCommand(args[0]);
			if (command == null) {
				Bukkit.out.println("Unknown command: /" + args[0]);
			} else {
				command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
			}
		} else if (sender instanceof Player p) {
			AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text);
			Bukkit.getPluginManager().callEvent(e);
			Bukkit.out.println(String.format(e.getFormat(), p.getName(), e.getMessage()));
		}
	}
	
}
