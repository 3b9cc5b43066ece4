// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit.entity;

public enum EntityType {
	PLAYER
}
