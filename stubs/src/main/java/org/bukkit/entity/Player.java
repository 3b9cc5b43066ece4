// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements Entity, CommandSender {

	private final Server server;
	private final String name;
	private Location location;
	private boolean op;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public Player getPlayer() {
		return this;
	}

	public EntityType getType() {
		return EntityType.PLAYER;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean hasPermission(String permission) {
		return server.hasPermission(this, permission);
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	/** A copy: changing it does not move the player. */
	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * This always moves the player and returns true without firing a teleport event. In Bukkit, a
	 * PlayerTeleportEvent can cancel the move.
	 */
	public boolean teleport(Location to) {
		location = to.clone();
		server.print(name + " is now at " + location);
		return true;
	}
}
