/*
 * Runs the second Tag plugin, which handles everything through one /tag command with options, end
 * to end on a fresh server per test loaded from target/classes. Console lines script players
 * joining, becoming operators, moving, hitting, falling, getting hungry, placing and breaking
 * blocks, and quitting. Each run returns only what the server printed for that batch. The plugin
 * picks who is it at random, so startGame reads the output to learn who was chosen, and other
 * names the remaining player, which lets later steps work for either outcome. Checks match whole
 * printed lines, and count tallies how often a message appears.
 */
package me.garnelio.Tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Drives 002_Tag through the stand-in server as its players would. */
class TagTest {

	/**
	 * SPAWN is where join puts players, the world spawn at 0, 64, 0. ARENA is where /tag join
	 * sends players when no location has been set.
	 */
	private static final String SPAWN = " is now at 0.0, 64.0, 0.0";
	private static final String ARENA = " is now at 10.0, 64.0, 10.0";
	@TempDir
	File folder;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Console console;

	@BeforeEach
	void start() throws Exception {
		server = new Server(folder, new PrintStream(out, true));
		server.load(new File("target/classes"));
		console = new Console(server);
	}

	/** Feeds the lines to the server's console and returns what it printed for them. */
	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.handle(line);
		}
		return out.toString();
	}

	private static void sees(String seen, String... lines) {
		for (String line : lines) {
			assertTrue(seen.contains(line + "\n"), "expected \"" + line + "\" in:\n" + seen);
		}
	}

	private static int count(String seen, String text) {
		// split with limit -1 keeps trailing empty pieces, so the number of pieces is one more
		// than the number of matches: "a You are it. b" gives 2 pieces, hence 1. The text is a
		// regex, so its dots match any character.
		return seen.split(text, -1).length - 1;
	}

	/** Alice, an operator, opens a game that Alice and Bob join; returns who was made it. */
	private String startGame() {
		// Alice is made an operator first because start is an admin option. Bob's join, the second
		// one, is what starts the game and picks who is it.
		String seen = run("join Alice", "join Bob", "op Alice", "Alice /tag start", "Alice /tag join", "Bob /tag join");
		// Only the chosen player receives "You are it.", so if Alice did not receive it, Bob must
		// have.
		return seen.contains("[Alice] You are it.") ? "Alice" : "Bob";
	}

	private static String other(String player) {
		return player.equals("Alice") ? "Bob" : "Alice";
	}

	@Test
	void enableLogsAndWritesTheConfigAndDisableSaysGoodbye() throws Exception {
		// The logger prints "[name level] message", so the second "[Tag]" is part of the plugin's
		// own message.
		sees(out.toString(), "[Tag INFO] [Tag] Tag plugin succesfully enabled!");
		assertFalse(out.toString().contains("it will not run."));
		File config = new File(folder, "plugins/Tag/config.yml");
		assertTrue(config.isFile());
		// The plugin is stopped first so the goodbye can be checked. Then the config is rewritten
		// and a new server starts on the same folder.
		out.reset();
		server.stop();
		sees(out.toString(), "[Tag INFO] [Tag] Tag has been disabled :( Thanks for playing! See you next time!");
		Files.writeString(config.toPath(), "Enabled: false\n");
		out.reset();
		start();
		sees(out.toString(), "[Tag INFO] Tag has been disabled in the config, it will not run.");
	}

	@Test
	void noOrBlankOptionShowsTheHelpAndTheUsage() {
		run("join Alice");
		String help = "[Alice] You are running tagmaker Tag version 0.9 ALPHA.\n[Alice] Usage of tag command: /tag <option>\n"
				+ "[Alice] Options: join, leave\n[Alice] Admin options: setlocation, start, stop, kick <player>\n"
				+ "[Alice] /tag <join|leave|setlocation|start|stop|kick <player>>\n";
		assertEquals(help, run("Alice /tag"));
		// A trailing space splits into one empty argument, and that must show the same help as no
		// argument at all.
		assertEquals(help, run("Alice /tag "));
	}

	@Test
	void startOpensOneGame() {
		sees(run("join Alice", "op Alice", "Alice /tag start"), "[Alice] A game of Tag is pending! Type /jointag to join.",
				"[Alice] There are not enough players to start. Type /jointag to join.");
		assertEquals("[Alice] There is already a game of Tag started.\n", run("Alice /tag start"));
	}

	@Test
	void joinNeedsAnOpenGameAndTheSecondJoinStartsIt() {
		run("join Carol");
		assertEquals("[Carol] There is no tag game in progress, ask a staff member to start one.\n", run("Carol /tag join"));
		run("join Alice", "join Bob", "op Alice", "Alice /tag start");
		sees(run("Alice /tag join"), "Alice" + ARENA, "[Bob] Alice has joined the tag game!",
				"[Alice] There are not enough players to start. Type /jointag to join.");
		// As the second player in, Bob starts the game, and exactly one of the two gets "You are
		// it.".
		String seen = run("Bob /tag join");
		sees(seen, "[Alice] The game of tag has started!");
		assertEquals(1, count(seen, "You are it."));
		seen = run("Carol /tag join");
		sees(seen, "Carol" + ARENA, "[Alice] Carol has joined the tag game!");
		// A third player joining a running game must not cause a new it to be chosen.
		assertFalse(seen.contains("chosen to be it"), seen);
	}

	@Test
	void leavingSendsToSpawnAndTheLastItLeavingEndsTheGame() {
		String it = startGame();
		run("join Carol");
		assertEquals("[Carol] You're not in a game of tag, silly!\n", run("Carol /tag leave"));
		// The player who is not it leaves first, and the game goes on because the it player
		// remains.
		sees(run(other(it) + " /tag leave"), other(it) + SPAWN, "[Alice] " + other(it) + " has left the tag game.",
				"[" + other(it) + "] You have successfully left the tag game.");
		// With no one left in the game it ends, and Bob sees the message whether he was it or the
		// one who left earlier.
		sees(run(it + " /tag leave"), it + SPAWN, "[Bob] There are not enough players to continue tag, the game has ended.");
		sees(run("Alice /tag join"), "[Alice] There is no tag game in progress, ask a staff member to start one.");
	}

	@Test
	void theAnnouncedNewItTagsAfterTheItLeaves() {
		String it = startGame();
		run("join Carol", "Carol /tag join");
		// With three in the game, the it leaving makes the plugin pick a new it from the two left.
		// Carol's line shows whether she was picked; otherwise the other starter was.
		String seen = run(it + " /tag leave");
		String newIt = seen.contains("[Carol] Carol has been randomly selected") ? "Carol" : other(it);
		String tagged = newIt.equals("Carol") ? other(it) : "Carol";
		sees(run("hit " + newIt + " " + tagged), "[" + tagged + "] You were tagged by " + newIt + ".");
	}

	@Test
	void setLocationIsSavedForJoinsAfterARestart() throws Exception {
		// setlocation stores the player's current position, here 12.7, 70.0, 3.0 after the move.
		sees(run("join Alice", "op Alice", "move Alice 12.7 70 3", "Alice /tag setlocation"), "[Alice] The tag location has been set!");
		server.stop();
		start();
		sees(run("join Alice", "op Alice", "Alice /tag start", "Alice /tag join"), "Alice is now at 12.7, 70.0, 3.0");
	}

	@Test
	void stopEndsTheGameForEveryone() {
		startGame();
		// Carol is online but not in the game, so stop must teleport Alice and Bob but not her.
		run("join Carol", "hunger Carol", "move Carol 50 64 50");
		String seen = run("Alice /tag stop");
		sees(seen, "[Bob] The tag game has ended, goodbye everyone! Ask a staff member to start another game.",
				"Alice" + SPAWN, "Bob" + SPAWN);
		assertFalse(seen.contains("Carol is now at"), seen);
		// After stop, Alice and Bob are outside any game, so a hit between them passes with full
		// damage.
		assertEquals("hit: Bob takes 1.0 damage\n", run("hit Alice Bob"));
		sees(run("Bob /tag join"), "[Bob] There is no tag game in progress, ask a staff member to start one.");
	}

	@Test
	void kickNeedsTheNameOfAnOnlinePlayer() {
		run("join Alice", "op Alice");
		assertEquals("[Alice] Please select a player to kick\n[Alice] Usage: /tag kick <player>\n"
				+ "[Alice] Kicks a player from the tag game.\n", run("Alice /tag kick"));
		// Zed never joined the server, so no online player has that name.
		assertEquals("[Alice] Can't find player.\n", run("Alice /tag kick Zed"));
	}

	@Test
	void kickTakesAPlayerOutOfTheGame() {
		startGame();
		run("join Carol", "Carol /tag join");
		String seen = run("Alice /tag kick Carol");
		sees(seen, "Carol" + SPAWN, "[Bob] Carol has left the tag game.");
		// A usage line here would mean the command returned false, which makes the server send the
		// usage.
		assertFalse(seen.contains("[Alice] /tag"), seen);
		// Once kicked, Carol is outside the game again, so her hit on Bob is refused.
		assertEquals("[Carol] You can't hit this user, they are in a game of tag!\nhit: cancelled\n", run("hit Carol Bob"));
		assertEquals("[Alice] Carol is not in a game of tag.\n", run("Alice /tag kick Carol"));
	}

	@Test
	void playersInTheGameAreProtected() {
		run("join Alice", "join Bob", "op Alice", "Alice /tag start", "Bob /tag join");
		// Bob is in the game, so hunger, placing and breaking are cancelled, while fall damage is
		// set to 0.0 instead of being cancelled. Alice started the game but never joined it, so
		// none of this applies to her.
		assertEquals("hunger: cancelled\n[Bob] You can't place blocks while in a game of tag.\nplace: cancelled\n"
				+ "[Bob] You can't break blocks while in a game of tag.\nbreak: cancelled\nfall: Bob takes 0.0 damage\n",
				run("hunger Bob", "place Bob", "break Bob", "fall Bob"));
		assertEquals("hunger: done\nplace: done\nbreak: done\nfall: Alice takes 1.0 damage\n",
				run("hunger Alice", "place Alice", "break Alice", "fall Alice"));
	}

	@Test
	void onlyTheItPlayerTagsAndOnlyWithinTheGame() {
		String it = startGame();
		String other = other(it);
		// A hit from the player who is not it gets a warning and 0.0 damage, but it is not
		// cancelled.
		assertEquals("[" + other + "] You're not it, you can't tag someone!\nhit: " + it + " takes 0.0 damage\n", run("hit " + other + " " + it));
		// When it hits the other player, the tag passes: both players get a message, and the
		// broadcast reaches Alice.
		sees(run("hit " + it + " " + other), "[" + other + "] You were tagged by " + it + ".",
				"[" + it + "] You have tagged " + other + ". You are no longer it!", "[Alice] " + other + " is now it. " + it + " is no longer it.");
		// The roles have now swapped, so the new it can tag back.
		sees(run("hit " + other + " " + it), "[" + it + "] You were tagged by " + other + ".");
		run("join Carol");
		assertEquals("[Carol] You can't hit this user, they are in a game of tag!\nhit: cancelled\n", run("hit Carol Bob"));
		assertEquals("[Bob] This user is not part of the tag game!\nhit: cancelled\n", run("hit Bob Carol"));
	}

	@Test
	void quittingTheServerLeavesTheGame() {
		startGame();
		// The server fires the quit event before removing the player, so the plugin can still
		// teleport and message Bob before the "left the game" line.
		sees(run("quit Bob"), "Bob" + SPAWN, "[Bob] You have successfully left the tag game.", "Bob left the game");
	}

	@Test
	void adminOptionsAreRefusedToOtherPlayers() {
		run("join Bob");
		// Bob is not an operator, so every admin option is refused. setlocation and kick reply
		// with the same text as stop.
		assertEquals("[Bob] You don't have permission to start a game!\n[Bob] You don't have permission to stop the game!\n"
				+ "[Bob] You don't have permission to stop the game!\n[Bob] You don't have permission to stop the game!\n",
				run("Bob /tag start", "Bob /tag stop", "Bob /tag setlocation", "Bob /tag kick Bob"));
	}
}
