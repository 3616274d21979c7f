// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent { public PlayerJoinEvent(Player player) { super(player); } }
