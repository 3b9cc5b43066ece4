// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit;

public class World {

	private final Location spawn;

	public World(double x, double y, double z) {
		spawn = new Location(this, x, y, z);
	}

	/** A copy, so that callers moving it leave the world's spawn where it is. */
	public Location getSpawnLocation() {
		return spawn.clone();
	}
}
