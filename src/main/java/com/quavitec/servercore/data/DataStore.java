/*
 * Persists homes, warps, the spawn point, password hashes and skin data in three YAML files in the
 * plugin's data folder, named data.yml, auth.yml and skins.yml. Each file is held as an in-memory
 * configuration. Every setter and every delete that finds an entry writes its file back to disk at
 * once. loadAll must run before any other method, because the configuration fields stay null until
 * then. Reading and writing of Location values is handed to Locations, and both save paths funnel
 * through one private helper that logs failures instead of throwing.
 */
package com.quavitec.servercore.data;

import com.quavitec.servercore.util.Locations;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class DataStore {
  private final JavaPlugin plugin;
  /**
   * All three files and configurations are assigned only by loadAll.
   */
  private File dataFile, authFile, skinFile;
  private FileConfiguration data, auth, skins;

  public DataStore(JavaPlugin plugin) { this.plugin = plugin; }

  public void loadAll() {
    // The folder is created so later saves have a directory to write into. A file that does not
    // exist yet loads as an empty configuration.
    if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
    dataFile = new File(plugin.getDataFolder(), "data.yml");
    authFile = new File(plugin.getDataFolder(), "auth.yml");
    skinFile = new File(plugin.getDataFolder(), "skins.yml");
    data = YamlConfiguration.loadConfiguration(dataFile);
    auth = YamlConfiguration.loadConfiguration(authFile);
    skins = YamlConfiguration.loadConfiguration(skinFile);
  }

  public void saveAll() {
    save(data, dataFile); save(auth, authFile); save(skins, skinFile);
  }

  /**
   * An IOException is logged and swallowed. The in-memory change stays, but the file on disk keeps
   * its old content until a later save succeeds.
   */
  private void save(FileConfiguration cfg, File file) {
    try { cfg.save(file); }
    catch (IOException e) { plugin.getLogger().severe("Could not save " + file.getName() + ": " + e.getMessage()); }
  }

  public Location getSpawn() { return Locations.read(data.getConfigurationSection("spawn")); }
  /**
   * section() reuses the existing "spawn" section or creates it, so Locations.write always gets a
   * non-null target.
   */
  public void setSpawn(Location l) { Locations.write(section(data, "spawn"), l); save(data, dataFile); }

  public void setHome(UUID uuid, String name, Location loc) {
    // The name is lowercased, so a home set as "Base" is stored under homes.<uuid>.base and can be
    // found again as "BASE". A dot in the name adds a further nesting level to the path.
    Locations.write(section(data, "homes."+uuid+"."+name.toLowerCase(Locale.ROOT)), loc); save(data, dataFile);
  }
  public Location getHome(UUID uuid, String name) { return Locations.read(data.getConfigurationSection("homes."+uuid+"."+name.toLowerCase(Locale.ROOT))); }
  /**
   * Returns false without saving when no such path exists, so callers can report an unknown home.
   */
  public boolean delHome(UUID uuid, String name) { String p="homes."+uuid+"."+name.toLowerCase(Locale.ROOT); if(!data.contains(p))return false; data.set(p,null); save(data,dataFile); return true; }
  /**
   * Returns a sorted copy of this player's home names, or an empty set if the player has none.
   */
  public Set<String> homes(UUID uuid) { ConfigurationSection s=data.getConfigurationSection("homes."+uuid); return s==null?new TreeSet<>():new TreeSet<>(s.getKeys(false)); }

  public void setWarp(String name, Location loc) { Locations.write(section(data,"warps."+name.toLowerCase(Locale.ROOT)),loc); save(data,dataFile); }
  public Location getWarp(String name) { return Locations.read(data.getConfigurationSection("warps."+name.toLowerCase(Locale.ROOT))); }
  public boolean delWarp(String name) { String p="warps."+name.toLowerCase(Locale.ROOT); if(!data.contains(p))return false; data.set(p,null); save(data,dataFile); return true; }
  /**
   * Same pattern as homes() but over the global warps section. Keys come back in their stored,
   * lowercased form.
   */
  public Set<String> warps() { ConfigurationSection s=data.getConfigurationSection("warps"); return s==null?new TreeSet<>():new TreeSet<>(s.getKeys(false)); }

  /**
   * A player counts as registered only once a hash is stored; a stored name alone does not count.
   */
  public boolean isRegistered(UUID uuid) { return auth.contains("players."+uuid+".hash"); }
  public String passwordHash(UUID uuid) { return auth.getString("players."+uuid+".hash"); }
  public void setPassword(UUID uuid, String name, String hash) {
    auth.set("players."+uuid+".name",name);
    auth.set("players."+uuid+".hash",hash);
    // The timestamp is in epoch milliseconds.
    auth.set("players."+uuid+".updated",System.currentTimeMillis());
    save(auth,authFile);
  }

  public String getSkinName(UUID uuid) { return skins.getString("players."+uuid+".skinName"); }
  public void setSkin(UUID uuid, String skinName, String texture, String signature) {
    String p="players."+uuid;
    skins.set(p+".skinName",skinName); skins.set(p+".value",texture); skins.set(p+".signature",signature);
    save(skins,skinFile);
  }
  /**
   * Clearing the player's whole section drops the skin name, texture value and signature together.
   */
  public void resetSkin(UUID uuid) { skins.set("players."+uuid,null); save(skins,skinFile); }
  public String getSkinValue(UUID uuid) { return skins.getString("players."+uuid+".value"); }
  public String getSkinSignature(UUID uuid) { return skins.getString("players."+uuid+".signature"); }

  /**
   * Returns the existing section at the path, or creates an empty one there.
   */
  private ConfigurationSection section(FileConfiguration cfg, String path) {
    ConfigurationSection s=cfg.getConfigurationSection(path); return s==null?cfg.createSection(path):s;
  }
}
