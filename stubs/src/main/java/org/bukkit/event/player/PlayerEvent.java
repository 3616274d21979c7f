// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Base of the player events; every one here can be cancelled. */
public class PlayerEvent {
    private final Player player; private boolean cancelled;
    public PlayerEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
    /**
     * Every event here keeps a cancel flag; in Bukkit, PlayerEvent itself has none, and join, quit
     * and login events cannot be cancelled.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
