// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.Host;

public abstract class JavaPlugin {
    private Host host; private File dataFolder; private PluginDescriptionFile description; private FileConfiguration config;
    private final Logger logger = Logger.getAnonymousLogger();

    /** Called by the server before onEnable. */
    public final void init(Host host, File dataFolder, PluginDescriptionFile description) {
        this.host = host; this.dataFolder = dataFolder; this.description = description;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            // Messages are printed without the plugin-name prefix that Bukkit's plugin logger
            // adds.
            @Override public void publish(LogRecord r) { host.print("[" + r.getLevel() + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }
    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return host; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginDescriptionFile getDescription() { return description; }
    public PluginCommand getCommand(String name) { return host.commands.get(name); }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Unlike Bukkit, the jar's own config.yml is not set as defaults, so a key missing from the
     * file on disk has no fallback value.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }
    /** Copies a resource of the plugin into the data folder; a file already there stays unless replace is set. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        if (file.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) { dataFolder.mkdirs(); Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
