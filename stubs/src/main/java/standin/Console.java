// Stand-in for a Minecraft server's console: loads one plugin jar, then reads players' actions and
// commands from standard input, a line each, and prints what the players see.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class Console {

	private final Server server;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: java -jar stubs/target/server.jar PLUGIN.jar < actions.txt");
			return;
		}
		Server server = new Server(new File("."), System.out);
		server.load(new File(args[0]));
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			console.handle(line);
		}
		server.stop();
	}

	/** One line: join, op, move, hit, fall, hunger, place, break or quit NAME ..., or NAME /LABEL ARGS. */
	public void handle(String line) {
		String[] words = line.trim().split(" +");
		try {
			if (words.length == 2 && words[0].equals("join")) {
				server.join(words[1]);
				return;
			}
			Player typing = server.getPlayerExact(words[0]);
			if (typing != null && words.length > 1 && words[1].startsWith("/")) {
				server.dispatch(typing, line.substring(line.indexOf('/')));
				return;
			}
			Player player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
			if (player == null) {
				server.print("Can't read \"" + line + "\": no such action or player online.");
				return;
			}
			Event event;
			switch (words[0]) {
			case "op":
				player.setOp(true);
				return;
			case "move":
				player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
				return;
			case "quit":
				server.quit(player);
				return;
			case "hit":
				Player victim = server.getPlayerExact(words[2]);
				if (victim == null) {
					throw new IllegalArgumentException(words[2] + " is not online");
				}
				// Hits and falls always start at 1 damage here, where a real server works the
				// amount out from the game, so the damage printed below differs from 1 only when a
				// listener changed it.
				event = new EntityDamageByEntityEvent(player, victim, 1);
				break;
			case "fall":
				event = new EntityDamageEvent(player, 1);
				break;
			case "hunger":
				event = new FoodLevelChangeEvent(player);
				break;
			case "place":
				event = new BlockPlaceEvent(player);
				break;
			case "break":
				event = new BlockBreakEvent(player);
				break;
			default:
				server.print("Can't read \"" + line + "\": no such action.");
				return;
			}
			server.getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				server.print(words[0] + ": cancelled");
			} else if (event instanceof EntityDamageEvent) {
				server.print(words[0] + ": " + words[words.length - 1] + " takes " + ((EntityDamageEvent) event).getDamage() + " damage");
			} else {
				server.print(words[0] + ": done");
			}
		} catch (RuntimeException e) {
			server.print("Can't read \"" + line + "\": " + e);
		}
	}
}
