// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.Host;

/** The server keeps one Player a name: op, nodes and state stay across a rejoin; a join puts it at 0.5 64 0.5 with no skin. */
public class Player implements CommandSender {
    private final Host host; private final String name; private final UUID id;
    public final Set<String> perms = new HashSet<>(); public final Map<String, PotionEffect> effects = new TreeMap<>();
    public boolean op, online, allowFlight, flying; public InetSocketAddress address; public Location location;
    public GameMode gameMode = GameMode.SURVIVAL; public double health = 20; public int food = 20, fire; public float saturation = 5, walkSpeed = 0.2f;
    public PlayerProfile profile;

    public Player(Host host, String name) { this.host = host; this.name = name; id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public boolean hasPermission(String node) { return perms.contains(node) || host.permDefault(node, op); }
    public void sendMessage(String message) { host.print("[" + name + "] " + message); }
    public InetSocketAddress getAddress() { return address; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always succeeds here and fires no event, whereas a Bukkit teleport can be cancelled by a
     * listener.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public boolean isOnline() { return online; }
    public void kickPlayer(String reason) { host.print("[kick] " + name + ": " + reason); host.quit(this); }
    public GameMode getGameMode() { return gameMode; }
    public void setWalkSpeed(float speed) { walkSpeed = speed; }
    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType().getName(), effect); return true; }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type.getName()); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type.getName()); }
    public void setHealth(double health) { this.health = health; }
    /**
     * Fixed at 20 here, whereas Bukkit returns the player's current maximum health.
     */
    public double getMaxHealth() { return 20; }
    public void setFireTicks(int ticks) { fire = ticks; }
    public void setFoodLevel(int level) { food = level; }
    public void setSaturation(float value) { saturation = value; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allow) { allowFlight = allow; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean value) { flying = value; }
    /**
     * Always false here, whereas Bukkit reports whether the player rides an entity.
     */
    public boolean isInsideVehicle() { return false; }
    /**
     * Always false here, whereas Bukkit reports elytra gliding.
     */
    public boolean isGliding() { return false; }
    /** On the ground when the block just below the feet is solid. */
    public boolean isOnGround() { return getLocation().subtract(0, 0.01, 0).getBlock().getType().isSolid(); }
    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }
}
