/*
 * Runs the first Tag plugin end to end. Before each test, start builds a fresh server rooted in a
 * temporary folder, loads the compiled plugin from target/classes (which also enables it), and
 * wraps the server in a console that takes scripted lines. Log lines and player messages all land
 * in one byte buffer, and run empties it before each batch so a test reads only that batch's
 * output. Steps within a test build on shared state, so later lines see the players and games left
 * by earlier ones. A restart reuses the same folder, so the saved config carries over.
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

/** Drives 001_Tag through the stand-in server as its players would. */
class TagTest {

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
			// The added newline forces the expected text to end a printed line, so "enabled!"
			// would not match inside "enabled!!".
			assertTrue(seen.contains(line + "\n"), "expected \"" + line + "\" in:\n" + seen);
		}
	}

	@Test
	void enableLogsAndWritesTheConfig() throws Exception {
		sees(out.toString(), "[Tag INFO] Garnelio Tag has been enabled!");
		assertFalse(out.toString().contains("it will not run."));
		File config = new File(folder, "plugins/Tag/config.yml");
		assertTrue(config.isFile());
		// Writing Enabled: false and then calling start again gives a second server on the same
		// folder, and that server reads the saved file instead of the bundled default.
		Files.writeString(config.toPath(), "Enabled: false\n");
		out.reset();
		start();
		sees(out.toString(), "[Tag INFO] Tag has been disabled in the config, it will not run.");
	}

	@Test
	void disableSaysGoodbye() {
		out.reset();
		server.stop();
		sees(out.toString(), "[Tag INFO] Tag has been disabled :( See you next time.");
	}

	@Test
	void startTagStartsOneGame() {
		sees(run("join Alice", "Alice /starttag"), "[Alice] A game of Tag has started! Type /jointag to join.",
				"[Alice] There are not enought players to start a tag game. To join type /jointag.");
		assertEquals("[Alice] There is already a game of Tag started.\n", run("Alice /starttag"));
	}

	@Test
	void joinTagNeedsAStartedGameAndTeleportsToTheConfigSpot() {
		run("join Alice", "join Bob");
		assertEquals("[Alice] There is no tag game in progress, ask a staff member to start one.\n", run("Alice /jointag"));
		// 10.0, 64.0, 10.0 differs from the world spawn at 0.0, 64.0, 0.0 where join puts players,
		// so the teleport is visible in the output.
		sees(run("Bob /starttag", "Alice /jointag"), "[Alice] You have successfully joined the tag game.",
				"Alice is now at 10.0, 64.0, 10.0", "[Bob] Alice has joined the tag game!");
	}

	@Test
	void leaveTagSendsAPlayerInTheGameToSpawnAndTellsOthersTheyAreNotIn() {
		run("join Alice", "join Bob", "Alice /starttag", "Alice /jointag");
		sees(run("Alice /leavetag"), "Alice is now at 0.0, 64.0, 0.0", "[Alice] You have left the game of tag.",
				"[Bob] Alice has left the tag game.");
		assertEquals("[Alice] You're not in a game of tag, silly!\n", run("Alice /leavetag"));
	}

	@Test
	void setTagLocationIsSavedForJoinsAfterARestart() throws Exception {
		sees(run("join Alice", "move Alice 12.7 70 3", "Alice /settaglocation"), "[Alice] The tag location has been set!");
		// Stopping and starting a new server shows that the location was written to disk and not
		// only held in memory.
		server.stop();
		start();
		sees(run("join Alice", "Alice /starttag", "Alice /jointag"), "Alice is now at 12.7, 70.0, 3.0");
	}

	@Test
	void hitsAcrossTheGameEdgeAreCancelled() {
		run("join Alice", "join Bob", "join Carol", "Alice /starttag", "Alice /jointag");
		// Alice is in the game and Bob is not, so a hit in either direction is cancelled and the
		// attacker gets a warning.
		assertEquals("[Alice] This user is not part of the tag game!\nhit: cancelled\n", run("hit Alice Bob"));
		assertEquals("[Bob] You can't attack this user, they are in a game of tag!\nhit: cancelled\n", run("hit Bob Alice"));
		// Two players outside the game are left alone, and the hit keeps the 1.0 damage the
		// console gives every hit.
		assertEquals("hit: Carol takes 1.0 damage\n", run("hit Bob Carol"));
		run("Bob /jointag");
		// With both players in the game, the warning is still sent, but the hit is not cancelled
		// and keeps its 1.0 damage.
		assertEquals("[Bob] You're not it, you can't tag someone!\nhit: Alice takes 1.0 damage\n", run("hit Bob Alice"));
	}
}
