// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit;

public final class World {
    private final String name;
    public World(String name) { this.name = name; }
    public String getName() { return name; }
}
