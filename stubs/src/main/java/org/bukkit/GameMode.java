// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
