// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.event.player;

import java.net.InetAddress;
import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_OTHER }
    /**
     * Only two of Bukkit's results exist here, and the host refuses a login by result alone, never
     * by the cancel flag.
     */
    private final InetAddress address; public Result result = Result.ALLOWED; public String message;
    public PlayerLoginEvent(Player player, InetAddress address) { super(player); this.address = address; }
    public InetAddress getAddress() { return address; }
    public void disallow(Result result, String message) { this.result = result; this.message = message; }
}
