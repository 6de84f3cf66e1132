/*
 * Handles the /tperm command for players. With no arguments it shows help. Otherwise, by argument
 * count and keyword, it reloads the plugin, lists, creates or deletes groups in groups.yml, moves
 * online players between groups through their per-UUID userdata file, or edits a group's
 * permission list. Nothing is cached: every branch loads the YAML files from disk when it runs and
 * saves them right after a change. A group change first calls unregisterPermissions while the
 * userdata still names the old group. After 20 ticks it writes the new Gruppe and calls
 * registerPermissions, which reads the file again.
 */
package pritalio;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class BefehlGroups implements CommandExecutor {
	
	/**
	 * Plugin instance that supplies the message prefix pr and owns the scheduled tasks and every
	 * permission attachment made here.
	 */
	public Main main;
	
	public BefehlGroups(Main main) {
		this.main = main;
	}
	
	/**
	 * Always returns true, so Bukkit never prints the command's usage text. Argument counts other
	 * than 0, 1, 2 and 4 end without a message, as do unknown keywords and, outside create and
	 * remove, missing permissions.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console and command blocks are refused because every branch messages the sender as a
		// Player and plays sounds at its location.
		if (!(sender instanceof Player)) {
			sender.sendMessage(main.pr + "§cDiesen Befehl können nur Spieler ausführen!");
			return true;
		}
		Player p = (Player) sender;
		String pr = main.pr;
		if (args.length == 0) {
			// pritalio.* is checked next to each specific node and works as a catch-all for every
			// subcommand.
			if (p.hasPermission("pritalio.help") || p.hasPermission("pritalio.*")) {
				p.sendMessage("§5====§bThePerm§5====\n" + "§5Befehle:\n"
				+ "§6/tperm reload\n" + "§6/tperm grouplist\n" + "§6/tperm create [Gruppennamen]\n"
				+ "§6/tperm remove [Gruppennamen]\n" + "§6/tperm group [Gruppennamen] add [Spielername]\n"
				+ "§6/tperm group [Gruppennamen] remove [Spielername]\n" + "§6/tperm group [Gruppennamen] permadd [Permissions]\n"
				+ "§6/tperm group [Gruppennamen] permremove [Permissions]\n" + "§5====§bThePerm§5====");
			} else if (p.hasPermission("pritalio.default")) {
				p.sendMessage("§e----==§6ThePerm§e==----\n" + "§5Dieses Plugin wurde von Kestrelwerk gecoded.");
			}
		}
		if (args.length == 1) {
			// reload
			if (args[0].equalsIgnoreCase("reload")) {
				if (p.hasPermission("pritalio.reload") || p.hasPermission("pritalio.*")) {
					// The sender's current group nodes are set to false before the plugin is
					// cycled; the delayed task grants them again.
					unregisterPermissions(p);
					Bukkit.getPluginManager().disablePlugin(main);
					Bukkit.getPluginManager().enablePlugin(main);
					// Scheduled only after enablePlugin, because Bukkit rejects tasks from a
					// disabled plugin; 20 ticks is about one second at the normal tick rate.
					Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
						
						@Override
						public void run() {
							registerPermissions(p);
							p.sendMessage(pr + "§aDas Plugin wurde erfolgreich neu geladen!");
							p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
						}
					}, 20);
				}
			}
			// grouplist
			if (args[0].equalsIgnoreCase("grouplist")) {
				if (p.hasPermission("pritalio.grouplist") || p.hasPermission("pritalio.*")) {
					// The relative path resolves against the server's working directory, and File
					// treats the doubled slash as one separator. A missing groups.yml loads as
					// empty, so the list prints as [].
					File file = new File("plugins//PritaLio", "groups.yml");
					FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
					List<String> list;
					list = cfg.getStringList("existGroups");
					p.sendMessage("§5Das sind die Gruppen:\n" + "§7" + list.toString());
				}
			}
		}
		if (args.length == 2) {
			// create
			if (args[0].equalsIgnoreCase("create")) {
				if (p.hasPermission("pritalio.groups.create") || p.hasPermission("pritalio.*")) {
					File file = new File("plugins//PritaLio", "groups.yml");
					FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
					// existGroups
					List<String> list;
					list = cfg.getStringList("existGroups");
					// permissions
					List<String> perms;
					// For a new name this path is normally absent, because remove deletes the
					// whole section. The group then starts with only pritalio.default.
					perms = cfg.getStringList("Groups." + args[1] + ".Permissions");
					
					// The check is case-sensitive: with VIP listed, create vip still makes a
					// second group.
					if (list.contains(args[1])) {
						p.sendMessage(pr + "§cDiese Gruppe gibt es bereits!");
					} else {
						// Example: create VIP on a fresh setup gives existGroups [Member, VIP] and
						// a Groups.VIP section with Permissions [pritalio.default], prefix VIP,
						// grey prefix and text (7), gold name (6), and white separators | and :.
						list.add(args[1]);
						perms.add("pritalio.default");
						// leere Gruppe
						cfg.set("existGroups", list);
						cfg.set("Groups." + args[1] + ".Permissions", perms);
						cfg.set("Groups." + args[1] + ".prefix", args[1]);
						cfg.set("Groups." + args[1] + ".prefixfarbe", "7");
						cfg.set("Groups." + args[1] + ".textfarbe", "7");
						cfg.set("Groups." + args[1] + ".namenfarbe", "6");
						cfg.set("Groups." + args[1] + ".trennzeichen1farbe", "f");
						cfg.set("Groups." + args[1] + ".trennzeichen2farbe", "f");
						cfg.set("Groups." + args[1] + ".trennzeichen1", "|");
						cfg.set("Groups." + args[1] + ".trennzeichen2", ":");
						// A failed save is only printed to the console; the success message and
						// sound below are still sent.
						try {
							cfg.save(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						p.sendMessage(pr + "§aDu hast erfolgreich die Gruppe §5" + args[1] + " §aerstellt!");
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
					}
				} else {
					p.sendMessage(pr + "§cDu hast leider keine Permissions für diesen Befehl!");
				}
			}
			// remove
			if (args[0].equalsIgnoreCase("remove")) {
				if (p.hasPermission("pritalio.groups.remove") || p.hasPermission("pritalio.*")) {
					File file = new File("plugins//PritaLio", "groups.yml");
					FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
					List<String> list;
					list = cfg.getStringList("existGroups");
					
					String defaultgruppe = cfg.getString("DefaultGruppe");
					
					// Compared ignoring case, so remove member is refused when DefaultGruppe is
					// Member. If DefaultGruppe is missing, defaultgruppe is null and this never
					// matches.
					if (args[1].equalsIgnoreCase(defaultgruppe)) {
						p.sendMessage(pr + "§cDie Default-Gruppe kannst du nicht löschen!");
					} else {
					
					if(list.contains(args[1])) {
						list.remove(args[1]);
						
						cfg.set("existGroups", list);
						// Setting the path to null deletes the whole Groups.<name> section, prefix
						// and colours included.
						cfg.set("Groups." + args[1], null);
						try {
							cfg.save(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						p.sendMessage(pr + "§aDie Gruppe §5" + args[1] + " §awurde entfernt!");
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
					} else {
						p.sendMessage(pr + "§cDiese Gruppe gibt es nicht!");
					}
					}
				} else {
					p.sendMessage(pr + "§cDu hast leider keine Permissions für diesen Befehl!");
				}
			}
			
			
		}
		// The keyword sits in args[2], between the group name and the player or node: group VIP
		// add Name gives gname VIP and sname Name.
		if (args.length == 4 && args[0].equalsIgnoreCase("group")) {
			// group add
			if (args[2].equalsIgnoreCase("add")) {
				// Without this permission no message is sent, unlike create and remove.
				if (p.hasPermission("pritalio.groups.add") || p.hasPermission("pritalio.*")) {
					String gname = args[1];
					String sname = args[3];
					
					File file1 = new File("plugins//PritaLio", "groups.yml");
					FileConfiguration cfg1 = YamlConfiguration.loadConfiguration(file1);
					List<String> list;
					list = cfg1.getStringList("existGroups");
					
					// Only online players can be moved, since their attachments are changed
					// directly.
					Player q = Bukkit.getPlayer(sname);
					if (q == null) {
						p.sendMessage(pr + "§cDer Spieler ist nicht Online!");
					} else {
						// A group counts as existing only if it is listed in existGroups, matched
						// case-sensitively.
						if (list.contains(gname)) {
							File file = new File("plugins//PritaLio//userdata", q.getUniqueId() + ".yml");
							FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
							// Must run now, while the userdata still names the old group, so the
							// old group's nodes are set to false before Gruppe is overwritten.
							unregisterPermissions(q);
							Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
								
								@Override
								public void run() {
									p.sendMessage(pr + "§aDu hast den Spieler §5" + q.getName() + " §ain die Gruppe §5" + gname + " §agesetzt!");
									q.sendMessage(pr + "§aDu hast den Rang §5" + gname + " §abekommen!");
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
									q.playSound(q.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
									
									// cfg was loaded before the delay, so saving writes that
									// snapshot with only Gruppe changed.
									cfg.set("Gruppe", gname);
									try {
										cfg.save(file);
									} catch (IOException e) {
										e.printStackTrace();
									}
									
									// Runs after the save because registerPermissions reads the
									// userdata from disk again.
									registerPermissions(q);
								}
							}, 20);
						} else {
							p.sendMessage(pr + "§cDiese Gruppe gibt es nicht!");
						}
					}
					
				} 
			}
			// group remove
			if(args[2].equalsIgnoreCase("remove")) {
				// The same node also guards deleting a whole group with the two-argument remove.
				if(p.hasPermission("pritalio.groups.remove") || p.hasPermission("pritalio.*")) {
					String gname = args[1];
					Player q = Bukkit.getPlayer(args[3]);
					if (q == null) {
						p.sendMessage(pr + "§cDer Spieler ist nicht Online!");
					} else {
						
						File file1 = new File("plugins//PritaLio", "groups.yml");
						FileConfiguration cfg1 = YamlConfiguration.loadConfiguration(file1);
						String defaultgroup = cfg1.getString("DefaultGruppe");
						
						File file = new File("plugins//PritaLio//userdata", q.getUniqueId() + ".yml");
						FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
						// Only a player in the named group is moved to DefaultGruppe, and the default
						// group itself may not be named.
						if (args[1].equalsIgnoreCase(defaultgroup)) {
							p.sendMessage(pr + "§cDu darfst die DefaultGruppe nicht löschen!");
						} else if (!gname.equals(cfg.getString("Gruppe"))) {
							p.sendMessage(pr + "§cDer Spieler ist nicht in dieser Gruppe!");
						} else {
						
						unregisterPermissions(q);
						Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
							
							@Override
							public void run() {
								cfg.set("Gruppe", defaultgroup);
								try {
									cfg.save(file);
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Granted after the save, for the same reason as in add.
								registerPermissions(q);
								p.sendMessage(pr + "§aDu hast den Spieler §5" + q.getName() + " §ain die Gruppe §5" + defaultgroup + " §agesetzt!");
								q.sendMessage(pr + "§aDu hast den Rang §5" + defaultgroup + " §abekommen!");
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
								q.playSound(q.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 27, 27);
								
								
							}
						}, 20);
						}
					}
				}
			}
			// permadd
			if(args[2].equalsIgnoreCase("permadd")) {
				if (p.hasPermission("pritalio.groups.permadd") || p.hasPermission("pritalio.*")) {
					String gname = args[1];
					String perm = args[3];
					
					File file = new File("plugins//PritaLio", "groups.yml");
					FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
					
					List<String> perms;
					// For a group with no section, getStringList gives an empty list; the
					// existGroups check below is what decides whether the group exists.
					perms = cfg.getStringList("Groups." + gname + ".Permissions");
					List<String> list;
					list = cfg.getStringList("existGroups");
					if (list.contains(gname)) {
						// Duplicates are refused, so this command never adds a node twice.
						if (perms.contains(perm)) {
							p.sendMessage(pr + "§cDiese Permissions ist schon eingetragen.");
						} else {
							perms.add(perm);
							// Only the file changes: online members get the node the next time
							// registerPermissions runs for them, for example on join or a group
							// change.
							cfg.set("Groups." + gname + ".Permissions", perms);
							try {
								cfg.save(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							p.sendMessage(pr + "§aDie Permissions §5" + perm + " §awurde hinzugefügt!");
						}
					} else {
						p.sendMessage(pr + "§cDiese Gruppe gibt es nicht!");
					}
					
				}
			}
			// permremove
			if(args[2].equalsIgnoreCase("permremove")) {
				if (p.hasPermission("pritalio.groups.permremove") || p.hasPermission("pritalio.*")) {
					String gname = args[1];
					String perm = args[3];
					
					File file = new File("plugins//PritaLio", "groups.yml");
					FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
					
					List<String> perms;
					perms = cfg.getStringList("Groups." + gname + ".Permissions");
					List<String> list;
					list = cfg.getStringList("existGroups");
					if (list.contains(gname)) {
						if (perms.contains(perm)) {
							// List.remove(Object) drops the first equal entry; matching is exact
							// and case-sensitive.
							perms.remove(perm);
							cfg.set("Groups." + gname + ".Permissions", perms);
							try {
								cfg.save(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							p.sendMessage(pr + "§aDie Permissions §5" + perm + " §awurde entfernt!");
						} else {
							p.sendMessage(pr + "§cDiese Permissions ist noch nicht eingetragen.");
						}
					} else {
						p.sendMessage(pr + "§cDiese Gruppe gibt es nicht!");
					}
					
				}
			}
		}
		return true;
	}
	
	/**
	 * Grants every node of the player's group through a new attachment per node. The "Member"
	 * default is applied before the group is read, so a file without Gruppe, as on a first join,
	 * grants Member's nodes at once and gets Member saved.
	 */
	public void registerPermissions(Player p) {
		// Userdata lives in one YAML file per player UUID, while groups live in the shared
		// groups.yml.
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
		// Each call adds one new attachment per node and keeps no reference to them, so repeated
		// calls stack further attachments.
		for (String s : list) {
			PermissionAttachment attachment = p.addAttachment(main);
			attachment.setPermission(s, true);
		}
	}
	
	/**
	 * Counterpart of registerPermissions. It removes no earlier attachments; instead it adds a new
	 * attachment per node of the group named in the userdata, set to false. No Member default
	 * applies: without a saved Gruppe the path is built from the text null and usually finds no
	 * list, so nothing is set.
	 */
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
	
}
