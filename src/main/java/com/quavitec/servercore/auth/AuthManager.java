/*
 * Holds players behind a password login until they pass it. On join a player is let through at
 * once when the module is off, when they hold the bypass permission, or when a recent session from
 * the same address is resumed; everyone else is told to register or log in. Until then the
 * handlers undo block-to-block movement and cancel chat, interaction, drops and commands that are
 * not on the allow list. register, login and changePassword check the input, store hashes in the
 * data store and verify them with the password utility. Login times and addresses live only in
 * memory and outlast a quit, which is what lets a reconnect resume.
 */
package com.quavitec.servercore.auth;

import com.quavitec.servercore.UltimateServerCorePlugin;
import com.quavitec.servercore.data.DataStore;
import com.quavitec.servercore.util.Msg;
import com.quavitec.servercore.util.PasswordUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class AuthManager implements Listener {
    private final UltimateServerCorePlugin plugin;
    private final DataStore data;
    /**
     * A concurrent set because onChat handles the async chat event off the main thread and reads
     * this set through isAuthenticated.
     */
    private final Set<UUID> authed = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Integer> attempts = new HashMap<>();
    /**
     * Epoch millis of the last successful login; onJoin compares it against the session timeout.
     */
    private final Map<UUID, Long> sessions = new HashMap<>();
    private final Map<UUID, String> sessionAddresses = new HashMap<>();

    public AuthManager(UltimateServerCorePlugin plugin, DataStore data) { this.plugin=plugin; this.data=data; }
    public boolean enabled() { return plugin.module("auth"); }
    /**
     * True when the module is off, when the player has the bypass permission, or when a login
     * succeeded during this connection.
     */
    public boolean isAuthenticated(Player p) { return !enabled() || p.hasPermission("ultimateservercore.auth.bypass") || authed.contains(p.getUniqueId()); }

    @EventHandler(priority=EventPriority.MONITOR) public void onJoin(PlayerJoinEvent e) {
        Player p=e.getPlayer(); if(!enabled() || p.hasPermission("ultimateservercore.auth.bypass")){authed.add(p.getUniqueId());return;}
        // A recent login from the same address within the session timeout is resumed without a password
        long timeout=plugin.getConfig().getLong("auth.session-timeout-minutes",10)*60000L;
        String addr=address(p);
        // With the default of 10 minutes, a player who logged in at time t and rejoins from the
        // same host before t + 600000 ms is authenticated again. A player with no session falls
        // back to 0, so the test fails, and a null address never matches.
        if(sessions.getOrDefault(p.getUniqueId(),0L)+timeout>System.currentTimeMillis() && addr!=null && addr.equals(sessionAddresses.get(p.getUniqueId()))){authed.add(p.getUniqueId());Msg.send(p,"auth-login-success");return;}
        // A new connection starts unauthenticated and with no failed attempts.
        authed.remove(p.getUniqueId()); attempts.remove(p.getUniqueId());
        // The blindness lasts effectively forever and shows no particles or icon; loginSuccess
        // removes it.
        if(plugin.getConfig().getBoolean("auth.blind-before-login",true)) p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE,1,false,false,false));
        Msg.send(p, data.isRegistered(p.getUniqueId()) ? "auth-login-first" : "auth-register-first");
    }
    /**
     * Session time and address are deliberately left in place here so that a quick reconnect can
     * resume.
     */
    @EventHandler public void onQuit(PlayerQuitEvent e){ authed.remove(e.getPlayer().getUniqueId()); attempts.remove(e.getPlayer().getUniqueId()); }
    /**
     * Only moves to a different block are undone, so an unauthenticated player can still turn and
     * shift within the same block.
     */
    @EventHandler(ignoreCancelled=true) public void onMove(PlayerMoveEvent e){ if(!isAuthenticated(e.getPlayer()) && e.hasChangedBlock()) e.setTo(e.getFrom()); }
    @EventHandler(ignoreCancelled = true) public void onChat(AsyncPlayerChatEvent e){ if(!isAuthenticated(e.getPlayer())){e.setCancelled(true);Msg.send(e.getPlayer(), data.isRegistered(e.getPlayer().getUniqueId())?"auth-login-first":"auth-register-first");} }
    @EventHandler(ignoreCancelled = true) public void onInteract(PlayerInteractEvent e){ if(!isAuthenticated(e.getPlayer())) e.setCancelled(true); }
    @EventHandler(ignoreCancelled = true) public void onDrop(PlayerDropItemEvent e){ if(!isAuthenticated(e.getPlayer())) e.setCancelled(true); }
    @EventHandler(ignoreCancelled = true) public void onCommand(PlayerCommandPreprocessEvent e){
        // Takes the first word after the leading slash and lowercases it, so "/Login abc" becomes
        // "login". Allow-list entries are compared exactly as written, so they must be lowercase
        // and have no slash.
        if(isAuthenticated(e.getPlayer())) return; String cmd=e.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        List<String> allowed=plugin.getConfig().getStringList("auth.allow-commands-before-login"); if(!allowed.contains(cmd)){e.setCancelled(true); Msg.send(e.getPlayer(), data.isRegistered(e.getPlayer().getUniqueId())?"auth-login-first":"auth-register-first");}
    }

    /**
     * Always returns true, so the caller treats the command as handled. The checks run in order
     * (registered, length, match), and a new account is logged in immediately.
     */
    public boolean register(Player p, String pass1, String pass2){
        if(!enabled()){Msg.send(p,"module-disabled");return true;}
        if(data.isRegistered(p.getUniqueId())){Msg.send(p,"auth-already-registered");return true;}
        if(pass1.length()<plugin.getConfig().getInt("auth.min-password-length",5)){Msg.send(p,"auth-password-short");return true;}
        if(!pass1.equals(pass2)){Msg.send(p,"auth-password-mismatch");return true;}
        data.setPassword(p.getUniqueId(), p.getName(), PasswordUtil.hash(pass1.toCharArray())); loginSuccess(p); Msg.send(p,"auth-registered");return true;
    }
    public boolean login(Player p, String pass){
        if(!enabled()){Msg.send(p,"module-disabled");return true;}
        if(isAuthenticated(p)){Msg.send(p,"auth-already-logged");return true;}
        if(!data.isRegistered(p.getUniqueId())){Msg.send(p,"auth-register-first");return true;}
        // Each failure raises the count for this connection; with the defaults, the fifth wrong
        // password kicks the player. Join and quit both clear the count, so it starts again after
        // a reconnect.
        if(PasswordUtil.verify(pass.toCharArray(), data.passwordHash(p.getUniqueId()))) { loginSuccess(p); Msg.send(p,"auth-login-success"); }
        else { int failed=attempts.merge(p.getUniqueId(), 1, Integer::sum); Msg.send(p,"auth-login-failed"); if(failed>=plugin.getConfig().getInt("auth.max-login-attempts",5) && plugin.getConfig().getBoolean("auth.kick-on-max-attempts",true)) p.kickPlayer(Msg.color("&cToo many failed login attempts.")); }
        return true;
    }
    /**
     * Requires the old password and skips the module and authentication checks that login
     * performs.
     */
    public boolean changePassword(Player p, String oldPass, String newPass){
        if(!data.isRegistered(p.getUniqueId()) || !PasswordUtil.verify(oldPass.toCharArray(), data.passwordHash(p.getUniqueId()))) {Msg.send(p,"auth-login-failed");return true;}
        if(newPass.length()<plugin.getConfig().getInt("auth.min-password-length",5)){Msg.send(p,"auth-password-short");return true;}
        data.setPassword(p.getUniqueId(), p.getName(), PasswordUtil.hash(newPass.toCharArray())); Msg.raw(p,"&aPassword changed.");return true;
    }
    /**
     * Stores the time and address that onJoin uses to resume a session, and drops any stale
     * address when none is known. It also removes the join blindness and resets walk speed to the
     * standard 0.2 unless the player is in spectator mode.
     */
    private void loginSuccess(Player p){ authed.add(p.getUniqueId()); sessions.put(p.getUniqueId(), System.currentTimeMillis()); String addr=address(p); if(addr!=null) sessionAddresses.put(p.getUniqueId(), addr); else sessionAddresses.remove(p.getUniqueId()); p.removePotionEffect(PotionEffectType.BLINDNESS); if(p.getGameMode()!=GameMode.SPECTATOR) p.setWalkSpeed(0.2f); }
    /**
     * Returns the remote IP as text, or null when the socket or its address is unavailable.
     */
    private static String address(Player p){ InetSocketAddress a=p.getAddress(); return (a==null || a.getAddress()==null) ? null : a.getAddress().getHostAddress(); }
}
