// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Host;

public final class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}
    private final List<Handler> handlers = new ArrayList<>(); private final Host host;
    public PluginManager(Host host) { this.host = host; }
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, and the plugin argument is ignored; Bukkit also
        // registers non-public handlers and refuses a plugin that is not enabled.
        for (Method m : listener.getClass().getMethods()) { EventHandler h = m.getAnnotation(EventHandler.class); if (h != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, h)); }
        handlers.sort(Comparator.comparing((Handler h) -> h.info().priority()));
    }
    /** Lowest priority first, MONITOR last; a handler with ignoreCancelled skips a cancelled event. */
    public <E extends PlayerEvent> E callEvent(E event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event) || h.info().ignoreCancelled() && event.isCancelled()) continue;
            try { h.method().invoke(h.listener(), event); }
            catch (ReflectiveOperationException e) { host.print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + h.listener().getClass().getSimpleName() + ": " + (e.getCause() == null ? e : e.getCause())); }
        }
        return event;
    }
}
