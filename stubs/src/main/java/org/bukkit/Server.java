// Stand-in for a Minecraft server running the Bukkit API: one world, the online players, and one
// plugin loaded from its jar (or classes folder) as a server does.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final List<World> worlds = List.of(new World(0, 64, 0)); // "world", the only one
	private final List<Player> players = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();
	private JavaPlugin plugin;

	/** A server whose plugins/ folder is in the given folder, printing what its players see. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	/** Reads plugin.yml, creates the main class, registers its commands and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File jar) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description = FileConfiguration.read(loader.findResource("plugin.yml").openStream());
		String name = (String) description.get("name");
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			// Aliases and the plugin-name prefix form are not registered here, unlike in Bukkit.
			commands.put(command.getKey(), new Command(command.getKey(), String.valueOf(command.getValue().get("usage"))));
		}
		declared = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
		for (Map.Entry<String, Map<String, Object>> permission : declared.entrySet()) {
			permissionDefaults.put(permission.getKey(), String.valueOf(permission.getValue().get("default")));
		}
		Logger logger = new Logger(name, null) {
		};
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLoggerName() + " " + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, logger, new File(folder, "plugins/" + name), loader);
		plugin.setEnabled(true);
		return plugin;
	}

	public void stop() {
		plugin.setEnabled(false);
	}

	/** Prints a line as a person sees it, without colour codes. */
	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	/** The online players, in the order they joined. */
	public List<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players);
	}

	public Player getPlayerExact(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	public void broadcastMessage(String message) {
		print("[Broadcast] " + message);
		for (Player player : players) {
			player.sendMessage(message);
		}
	}

	/** True where the plugin.yml default is true, and for operators where it is op or not declared. */
	public boolean hasPermission(Player player, String permission) {
		String given = permissionDefaults.get(permission);
		// A notop default grants nothing here, whereas Bukkit gives it to players who are not
		// operators.
		return "true".equals(given) || player.isOp() && (given == null || "op".equals(given));
	}

	public Player join(String name) {
		Player player = new Player(this, name, worlds.get(0).getSpawnLocation());
		players.add(player);
		// No PlayerJoinEvent is fired here, unlike in Bukkit.
		print(name + " joined the game at " + player.getLocation());
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player);
		print(player.getName() + " left the game");
	}

	/** Runs "/label args" for a player; when the plugin returns false, the command's usage is sent. */
	public void dispatch(Player player, String line) {
		String[] words = line.substring(1).split(" ", -1);
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!plugin.isEnabled()) {
			// For a disabled plugin's command, Bukkit throws a CommandException instead of sending
			// this line.
			player.sendMessage("/" + words[0] + " can't be used: its plugin is disabled.");
		} else if (!plugin.onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			for (String usage : command.getUsage().replace("<command>", words[0]).split("\n")) {
				player.sendMessage(usage);
			}
		}
	}
}
