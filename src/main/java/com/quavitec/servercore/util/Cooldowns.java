/*
 * Tracks per-player cooldowns under string keys as absolute expiry times in milliseconds; mark
 * records an expiry and remaining reports the whole seconds left.
 */
package com.quavitec.servercore.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Cooldowns {
    private final Map<String, Map<UUID, Long>> map = new HashMap<>();

    public long remaining(Player p, String key, long seconds) {
        if (p.hasPermission("ultimateservercore.admin")) return 0;
        // An unknown key or player gives an expiry of 0, so the time left comes out as 0.
        long until = map.getOrDefault(key, Map.of()).getOrDefault(p.getUniqueId(), 0L);
        long left = until - System.currentTimeMillis();
        // Rounds up: 1500 ms left gives 2 seconds, and −5000 ms gives −4, clamped to 0.
        return Math.max(0, (left + 999) / 1000);
    }

    public void mark(Player p, String key, long seconds) {
        map.computeIfAbsent(key, k -> new HashMap<>())
                .put(p.getUniqueId(), System.currentTimeMillis() + seconds * 1000L);
    }
}
