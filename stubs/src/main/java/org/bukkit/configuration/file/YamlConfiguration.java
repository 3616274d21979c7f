// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<String, Object> map) { super(map); }
    /** A missing or empty file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            // Unlike Bukkit, read errors throw instead of being logged.
            Map<String, Object> m = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            return new YamlConfiguration(m == null ? new LinkedHashMap<>() : m);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
