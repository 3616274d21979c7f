/*
 * Wires the plugin together on enable: it writes the default config and messages, loads the data
 * store, and builds the auth, skin and movement components that share it. It registers those
 * components and two further protections as event listeners, and routes a fixed list of commands
 * to one shared executor that handles both execution and tab completion. A repeating task on the
 * main thread saves the store on an interval, and disable cancels that task before a final save.
 * Other classes reach the shared components through the accessors and read feature toggles through
 * module.
 */
package com.quavitec.servercore;

import com.quavitec.servercore.auth.AuthManager;
import com.quavitec.servercore.commands.CoreCommand;
import com.quavitec.servercore.data.DataStore;
import com.quavitec.servercore.protection.AdProtection;
import com.quavitec.servercore.protection.BotProtection;
import com.quavitec.servercore.protection.MovementProtection;
import com.quavitec.servercore.skin.SkinManager;
import com.quavitec.servercore.util.Msg;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class UltimateServerCorePlugin extends JavaPlugin {
    private DataStore dataStore;
    private AuthManager authManager;
    private SkinManager skinManager;
    private MovementProtection movementProtection;
    /**
     * Holds -1 until onEnable schedules the autosave, so onDisable only cancels a task that
     * actually exists.
     */
    private int saveTaskId = -1;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        saveResource("messages.yml", false);
        Msg.init(this);
        // Data is loaded before any manager that takes the store is constructed.
        dataStore = new DataStore(this); dataStore.loadAll();
        authManager = new AuthManager(this, dataStore);
        skinManager = new SkinManager(this, dataStore);
        movementProtection = new MovementProtection(this, authManager);

        getServer().getPluginManager().registerEvents(authManager, this);
        getServer().getPluginManager().registerEvents(skinManager, this);
        getServer().getPluginManager().registerEvents(new AdProtection(this), this);
        getServer().getPluginManager().registerEvents(new BotProtection(this), this);
        getServer().getPluginManager().registerEvents(movementProtection, this);

        CoreCommand executor = new CoreCommand(this, dataStore, authManager, skinManager);
        for (String name : Arrays.asList("spawn","setspawn","home","sethome","delhome","warp","warps","setwarp","delwarp","tp","tphere","heal","feed","fly","register","login","changepassword","skin","usc")) {
            PluginCommand pc = getCommand(name);
            // getCommand gives null for names the plugin descriptor does not declare, so those are
            // skipped instead of throwing.
            if (pc != null) { pc.setExecutor(executor); pc.setTabCompleter(executor); }
        }
        // Autosave interval in ticks (minutes * 20 ticks * 60 seconds)
        long interval = Math.max(1, getConfig().getLong("settings.save-interval-minutes", 5)) * 20L * 60L;
        // The first save also waits one full interval; with the default 5 minutes that is 5 * 20 *
        // 60 = 6000 ticks.
        saveTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> dataStore.saveAll(), interval, interval);
        getLogger().info("UltimateServerCore enabled for Paper 1.20.1+.");
    }

    @Override public void onDisable() {
        if (saveTaskId != -1) Bukkit.getScheduler().cancelTask(saveTaskId);
        // The null check covers a disable that happens before onEnable built the store.
        if (dataStore != null) dataStore.saveAll();
    }

    /**
     * The autosave task is not rescheduled here, so a changed save interval applies only after the
     * next enable.
     */
    public void reloadCore() { reloadConfig(); Msg.init(this); dataStore.loadAll(); }
    /**
     * A module with no entry in the config counts as enabled.
     */
    public boolean module(String key) { return getConfig().getBoolean("modules." + key, true); }
    public DataStore data() { return dataStore; }
    public AuthManager auth() { return authManager; }
    public SkinManager skins() { return skinManager; }
}
