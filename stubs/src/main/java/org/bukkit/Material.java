// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER;
    public boolean isSolid() { return this == STONE; }
}
