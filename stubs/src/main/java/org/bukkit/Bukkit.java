// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Host;

public final class Bukkit {
    public static Host host;
    private Bukkit() {}
    public static BukkitScheduler getScheduler() { return host.scheduler; }
    public static Player getPlayerExact(String name) { return host.online.get(name); }
    public static Collection<Player> getOnlinePlayers() { return host.online.values(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return host.command(sender, line); }
    public static CommandSender getConsoleSender() { return host.console; }
    /**
     * Only the host's single world is known here, whereas Bukkit searches all loaded worlds.
     */
    public static World getWorld(String name) { return host.world.getName().equals(name) ? host.world : null; }
    public static PlayerProfile createProfile(UUID id, String name) { return new PlayerProfile(id, name); }
}
