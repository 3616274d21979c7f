// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String node);
}
