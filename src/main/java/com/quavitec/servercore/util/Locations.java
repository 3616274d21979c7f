/*
 * Writes a location into a configuration section as world name, x, y, z, yaw and pitch, and reads
 * one back from such a section.
 */
package com.quavitec.servercore.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

public final class Locations {
    private Locations() {}
    public static void write(ConfigurationSection s, Location l) {
        s.set("world", l.getWorld().getName()); s.set("x", l.getX()); s.set("y", l.getY()); s.set("z", l.getZ());
        // Yaw and pitch are floats in a Location, so they are stored widened to double and read
        // narrows them again.
        s.set("yaw", (double) l.getYaw()); s.set("pitch", (double) l.getPitch());
    }
    /** The world is looked up by name; a null section gives null. */
    public static Location read(ConfigurationSection s) {
        if (s == null) return null;
        // Missing numbers read as 0, and a world name the server does not know gives a Location
        // whose world is null.
        return new Location(Bukkit.getWorld(s.getString("world")), s.getDouble("x", 0), s.getDouble("y", 0), s.getDouble("z", 0), (float) s.getDouble("yaw", 0), (float) s.getDouble("pitch", 0));
    }
}
