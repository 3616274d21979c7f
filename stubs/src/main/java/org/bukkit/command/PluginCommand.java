// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.command;

public final class PluginCommand extends Command {
    public final String usage; public CommandExecutor executor; public TabCompleter completer;
    public PluginCommand(String name, String usage) { super(name); this.usage = usage; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
