// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.command;

public interface CommandExecutor { boolean onCommand(CommandSender sender, Command command, String label, String[] args); }
