package pritalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Server;

/** Drives the plug-in as the stand-in server joins it: plugin.yml, enable, then typed lines. */
class PritaLioTest {
	
	/**
	 * Same text as Main.pr; the expected messages are built from it.
	 */
	private static final String PR = "§5[§bPritaLio§5] ";
	/**
	 * Relative to the working directory, inside the same folder that start deletes before each
	 * test.
	 */
	private static final Path GROUPS = Path.of("plugins/PritaLio/groups.yml");
	
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	private JavaPlugin plugin;
	
	/**
	 * Deletes the plugins folder deepest paths first, because File.delete cannot remove a folder
	 * that still holds files, so each test sees a first start. Bukkit.out is swapped before the
	 * plug-in starts so that output printed during enable is captured too.
	 */
	@BeforeEach
	void start() throws Exception {
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Bukkit.out = new PrintStream(shown, true, StandardCharsets.UTF_8);
		plugin = Server.start();
	}
	
	@AfterEach
	void stop() {
		// Disabling drops this plug-in's listeners from the shared PluginManager; without it the
		// old listeners would stay registered next to the next test's new instance and each event
		// would be handled twice. Players and ops are static, so they are cleared by hand.
		Bukkit.getPluginManager().disablePlugin(plugin);
		Bukkit.players.clear();
		Bukkit.ops.clear();
	}
	
	/**
	 * Each line runs on the server thread and returns only once it is handled, so effects made
	 * directly by the command are visible at once.
	 */
	private static void run(String... lines) {
		for (String line : lines) {
			Server.handle(line);
		}
	}
	
	private String shown() {
		return shown.toString(StandardCharsets.UTF_8);
	}
	
	/**
	 * Polls at most 100 times with 50 ms pauses, about 5 seconds, then asserts, so a condition
	 * that never holds fails instead of hanging.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
	
	/**
	 * Reads groups.yml afresh on each call; a missing file gives an empty configuration.
	 */
	private static FileConfiguration groups() {
		return YamlConfiguration.loadConfiguration(GROUPS.toFile());
	}
	
	private static String gruppe(String name) {
		File file = new File("plugins/PritaLio/userdata", Bukkit.getPlayer(name).getUniqueId() + ".yml");
		return YamlConfiguration.loadConfiguration(file).getString("Gruppe");
	}
	
	@Test
	void firstStartWritesGroupsAndALaterEnableKeepsAnEditedFile() throws Exception {
		FileConfiguration cfg = groups();
		assertTrue(Files.readString(GROUPS).startsWith("# Die Farbcodes"));
		assertEquals("Member", cfg.getString("DefaultGruppe"));
		assertEquals(List.of("Member"), cfg.getStringList("existGroups"));
		assertEquals(List.of("pritalio.default"), cfg.getStringList("Groups.Member.Permissions"));
		assertEquals("a", cfg.getString("Groups.Member.prefixfarbe"));
		assertEquals("|", cfg.getString("Groups.Member.trennzeichen1"));
		// Replaces the generated file with a single line; the assertion after the re-enable shows
		// that enabling again left the edited file untouched.
		Files.writeString(GROUPS, "DefaultGruppe: Gast\n");
		Bukkit.getPluginManager().disablePlugin(plugin);
		Bukkit.getPluginManager().enablePlugin(plugin);
		assertEquals("DefaultGruppe: Gast\n", Files.readString(GROUPS));
	}
	
	@Test
	void firstJoinSavesMemberAndGrantsItsNodes() {
		run("join Bob");
		assertEquals("Member", gruppe("Bob"));
		assertTrue(Bukkit.getPlayer("Bob").hasPermission("pritalio.default"));
	}
	
	@Test
	void quitRevokesTheGroupNodes() {
		run("join Bob");
		// Kept before quit, because quit removes Bob from Bukkit.players and getPlayer would then
		// return null; Bob is no operator, so the operator fallback in hasPermission cannot make
		// this true.
		Player bob = Bukkit.getPlayer("Bob");
		run("quit Bob");
		assertFalse(bob.hasPermission("pritalio.default"));
	}
	
	@Test
	void chatLineCarriesTheGroupStyleAndTheName() {
		run("join Bob", "Bob hello 100%");
		assertEquals("§aMember§f| §6Bob§f: §7hello 100%", shown().strip());
	}
	
	@Test
	void tpermShowsHelpToAnOperatorAndTheAuthorToAMember() {
		run("join Alice", "op Alice", "join Bob", "Alice /tperm", "Bob /tperm");
		assertTrue(shown().contains("Alice << §5====§bThePerm§5====\nAlice << §5Befehle:"));
		assertTrue(shown().contains("Bob << §e----==§6ThePerm§e==----\nBob << §5Dieses Plugin wurde von Kestrelwerk gecoded."));
		assertFalse(shown().contains("Bob << §5===="));
	}
	
	@Test
	void tpermFromTheConsoleIsRefusedWithAMessage() {
		// The console is not a Player, so the command is refused, and the stripped output must be
		// that single line.
		run("console /tperm grouplist");
		assertEquals("console << " + PR + "§cDiesen Befehl können nur Spieler ausführen!", shown().strip());
	}
	
	@Test
	void reloadAnswersAfterTheDelayWithTheNodesGrantedAgain() throws Exception {
		run("join Alice", "op Alice", "Alice /tperm reload");
		Player alice = Bukkit.getPlayer("Alice");
		// Alice is an operator, so false here means an attachment now sets the node false;
		// together with the empty output, this shows the node was withdrawn at once while the
		// answer is still pending.
		assertFalse(alice.hasPermission("pritalio.default"));
		assertEquals("", shown());
		// The level-up sound is printed last, so waiting for it means the delayed part has run.
		await(() -> shown().endsWith("Alice hears ENTITY_PLAYER_LEVELUP\n"));
		assertTrue(alice.hasPermission("pritalio.default"));
		// A chat line after the reload checks that chat is still formatted, and comparing the full
		// output fixes the order: message, sound, chat.
		run("Alice hi");
		assertEquals("Alice << " + PR + "§aDas Plugin wurde erfolgreich neu geladen!\nAlice hears ENTITY_PLAYER_LEVELUP\n"
				+ "§aMember§f| §6Alice§f: §7hi", shown().strip());
	}
	
	@Test
	void grouplistShowsTheGroups() {
		run("join Alice", "op Alice", "Alice /tperm grouplist");
		assertEquals("Alice << §5Das sind die Gruppen:\nAlice << §7[Member]", shown().strip());
	}
	
	@Test
	void createWritesTheGroupWithItsDefaultStyle() {
		run("join Alice", "op Alice", "Alice /tperm create VIP");
		assertTrue(shown().contains("Alice << " + PR + "§aDu hast erfolgreich die Gruppe §5VIP §aerstellt!"));
		FileConfiguration cfg = groups();
		assertEquals(List.of("Member", "VIP"), cfg.getStringList("existGroups"));
		assertEquals(List.of("pritalio.default"), cfg.getStringList("Groups.VIP.Permissions"));
		assertEquals("VIP", cfg.getString("Groups.VIP.prefix"));
		assertEquals("7", cfg.getString("Groups.VIP.prefixfarbe"));
		assertEquals(":", cfg.getString("Groups.VIP.trennzeichen2"));
	}
	
	@Test
	void removeDeletesTheGroupAndItsSection() {
		run("join Alice", "op Alice", "Alice /tperm create VIP", "Alice /tperm remove VIP");
		assertTrue(shown().contains("Alice << " + PR + "§aDie Gruppe §5VIP §awurde entfernt!"));
		assertEquals(List.of("Member"), groups().getStringList("existGroups"));
		// getString gives null once the whole Groups.VIP section is gone.
		assertNull(groups().getString("Groups.VIP"));
	}
	
	@Test
	void groupAddMovesThePlayerAndSwapsTheNodes() throws Exception {
		// member.chat is added before Bob joins, so he starts with it; after the move he must hold
		// vip.chat and have lost member.chat.
		run("join Alice", "op Alice", "Alice /tperm group Member permadd member.chat", "join Bob",
				"Alice /tperm create VIP", "Alice /tperm group VIP permadd vip.chat", "Alice /tperm group VIP add Bob");
		Player bob = Bukkit.getPlayer("Bob");
		// The move shows up only later, so it is polled for before the old node is checked.
		await(() -> bob.hasPermission("vip.chat"));
		assertFalse(bob.hasPermission("member.chat"));
		assertEquals("VIP", gruppe("Bob"));
		assertTrue(shown().contains("Alice << " + PR + "§aDu hast den Spieler §5Bob §ain die Gruppe §5VIP §agesetzt!"));
		assertTrue(shown().contains("Bob << " + PR + "§aDu hast den Rang §5VIP §abekommen!"));
	}
	
	@Test
	void groupRemovePutsThePlayerBackInTheDefaultGroup() throws Exception {
		run("join Alice", "op Alice", "join Bob", "Alice /tperm create VIP", "Alice /tperm group VIP add Bob");
		// Waiting for the first rank message means the remove starts with Bob already in VIP.
		await(() -> shown().contains("Bob << " + PR + "§aDu hast den Rang §5VIP §abekommen!"));
		run("Alice /tperm group VIP remove Bob");
		await(() -> shown().contains("Bob << " + PR + "§aDu hast den Rang §5Member §abekommen!"));
		assertTrue(shown().contains("Alice << " + PR + "§aDu hast den Spieler §5Bob §ain die Gruppe §5Member §agesetzt!"));
		assertEquals("Member", gruppe("Bob"));
	}
	
	@Test
	void permaddAddsTheNode() {
		run("join Alice", "op Alice", "Alice /tperm group Member permadd chat.farbe");
		assertTrue(shown().contains("Alice << " + PR + "§aDie Permissions §5chat.farbe §awurde hinzugefügt!"));
		// The new node is appended after the existing one.
		assertEquals(List.of("pritalio.default", "chat.farbe"), groups().getStringList("Groups.Member.Permissions"));
	}
	
	@Test
	void permremoveRemovesTheNode() {
		run("join Alice", "op Alice", "Alice /tperm group Member permremove pritalio.default");
		assertTrue(shown().contains("Alice << " + PR + "§aDie Permissions §5pritalio.default §awurde entfernt!"));
		// An empty list, which getStringList also returns for a missing key.
		assertEquals(List.of(), groups().getStringList("Groups.Member.Permissions"));
	}
	
	@Test
	void refusalsChangeNothing() {
		// Eleven commands, each expected to be refused with exactly one message, in the order
		// listed below; lower-case member is still refused as the default group in both remove
		// forms, and Bob, who is not an operator, is refused twice.
		run("join Alice", "op Alice", "join Bob", "Alice /tperm create Member", "Alice /tperm remove Nix",
				"Alice /tperm remove member", "Alice /tperm group Nix add Bob", "Alice /tperm group Member add Carl",
				"Alice /tperm group member remove Bob", "Alice /tperm group Member permadd pritalio.default",
				"Alice /tperm group Member permremove x", "Alice /tperm group Nix permadd x",
				"Bob /tperm create VIP", "Bob /tperm remove Member");
		// replaceFirst turns "Alice §cX" into "Alice << " + PR + "§cX", the form that sendMessage
		// prints.
		String expected = Stream.of("Alice §cDiese Gruppe gibt es bereits!", "Alice §cDiese Gruppe gibt es nicht!",
				"Alice §cDie Default-Gruppe kannst du nicht löschen!", "Alice §cDiese Gruppe gibt es nicht!",
				"Alice §cDer Spieler ist nicht Online!", "Alice §cDu darfst die DefaultGruppe nicht löschen!",
				"Alice §cDiese Permissions ist schon eingetragen.", "Alice §cDiese Permissions ist noch nicht eingetragen.",
				"Alice §cDiese Gruppe gibt es nicht!", "Bob §cDu hast leider keine Permissions für diesen Befehl!",
				"Bob §cDu hast leider keine Permissions für diesen Befehl!")
				.map(line -> line.replaceFirst(" ", " << " + PR)).collect(Collectors.joining("\n"));
		// Comparing the whole output also shows that no other message or sound was printed.
		assertEquals(expected, shown().strip());
		// The group list, Member's nodes and Bob's group are as before, so no refused command
		// changed any state.
		assertEquals(List.of("Member"), groups().getStringList("existGroups"));
		assertEquals(List.of("pritalio.default"), groups().getStringList("Groups.Member.Permissions"));
		assertEquals("Member", gruppe("Bob"));
	}
	
}
