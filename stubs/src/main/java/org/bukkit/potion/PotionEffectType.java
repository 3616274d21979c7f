// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS"), SPEED = new PotionEffectType("SPEED");
    private final String name;
    private PotionEffectType(String name) { this.name = name; }
    public String getName() { return name; }
}
