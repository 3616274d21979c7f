// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.block;

import org.bukkit.Material;

public final class Block {
    private final Material type;
    public Block(Material type) { this.type = type; }
    public Material getType() { return type; }
}
