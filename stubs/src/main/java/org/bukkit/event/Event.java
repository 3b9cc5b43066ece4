// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit.event;

/**
 * Every event here can be cancelled, unlike Bukkit, where only Cancellable events can.
 */
public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
