// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit;

import org.bukkit.block.Block;

/** In the one flat world, blocks below y=64 are stone, but water from y=60 where x<0, and the rest air. */
public final class Location {
    private final World world; private double x, y, z; private final float yaw, pitch;
    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) { this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    public Location subtract(double dx, double dy, double dz) { x -= dx; y -= dy; z -= dz; return this; }
    public Block getBlock() { return new Block(Math.floor(y) >= 64 ? Material.AIR : x < 0 && y >= 60 ? Material.WATER : Material.STONE); }
    /**
     * Bukkit prints a Location{world=...} form instead of this.
     */
    @Override public String toString() { return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z; }
}
