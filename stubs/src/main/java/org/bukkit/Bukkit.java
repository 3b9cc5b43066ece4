// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	/**
	 * This replaces any server already set, whereas Bukkit throws once a server exists.
	 */
	public static void setServer(Server running) {
		server = running;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
}
