// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
