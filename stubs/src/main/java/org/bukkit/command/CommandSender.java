// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit.command;

public interface CommandSender {

	String getName();

	void sendMessage(String message);

	boolean hasPermission(String name);
}
