// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A view on one map of a YAML tree; paths are keys joined by dots. */
@SuppressWarnings("unchecked")
public class ConfigurationSection {
    protected final Map<String, Object> map;
    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    private Map<String, Object> parent(String[] keys, boolean create) {
        Map<String, Object> m = map;
        for (int i = 0; i < keys.length - 1 && m != null; i++) {
            Object o = m.get(keys[i]);
            if (!(o instanceof Map) && create) m.put(keys[i], o = new LinkedHashMap<String, Object>());
            m = o instanceof Map ? (Map<String, Object>) o : null;
        }
        return m;
    }
    public Object get(String path) { String[] k = path.split("\\."); Map<String, Object> m = parent(k, false); return m == null ? null : m.get(k[k.length - 1]); }
    public void set(String path, Object value) {
        String[] k = path.split("\\."); Map<String, Object> m = parent(k, true);
        if (value == null) m.remove(k[k.length - 1]); else m.put(k[k.length - 1], value);
    }
    public boolean contains(String path) { return get(path) != null; }
    /**
     * The deep flag is ignored here and only this section's top-level keys come back, whereas
     * Bukkit with true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { Set<String> keys = new LinkedHashSet<>(); map.keySet().forEach(k -> keys.add(String.valueOf(k))); return keys; }
    public ConfigurationSection getConfigurationSection(String path) { Object o = get(path); return o instanceof Map ? new ConfigurationSection((Map<String, Object>) o) : null; }
    public ConfigurationSection createSection(String path) { Map<String, Object> m = new LinkedHashMap<>(); set(path, m); return new ConfigurationSection(m); }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object o = get(path); return o == null || o instanceof Map ? def : String.valueOf(o); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public List<String> getStringList(String path) { List<String> out = new ArrayList<>(); if (get(path) instanceof List<?> l) l.forEach(o -> out.add(String.valueOf(o))); return out; }
}
