// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;
    /**
     * Only the type is kept, while Bukkit's effect also keeps the duration, amplifier and flags.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) { this.type = type; }
    public PotionEffectType getType() { return type; }
}
