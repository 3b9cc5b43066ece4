// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GREEN('a'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
