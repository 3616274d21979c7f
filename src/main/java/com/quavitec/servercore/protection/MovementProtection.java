/*
 * Checks the movement of logged-in players without the bypass permission for excessive horizontal
 * speed and for staying airborne too long without descending. Per-player state lives in three maps
 * keyed by UUID and cleared on quit: violation counts, consecutive airborne move events, and the
 * last grounded position. Each flagged move raises the violation count. The player is warned once
 * when the count reaches the warn threshold, set back to the last grounded position if setback is
 * enabled, and kicked once the count reaches the kick threshold.
 */
package com.quavitec.servercore.protection;

import com.quavitec.servercore.UltimateServerCorePlugin;
import com.quavitec.servercore.auth.AuthManager;
import com.quavitec.servercore.util.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffectType;

public final class MovementProtection implements Listener {
  private final UltimateServerCorePlugin plugin; private final AuthManager auth;
  private final Map<UUID,Integer> violations=new HashMap<>(); private final Map<UUID,Integer> airTicks=new HashMap<>(); private final Map<UUID,Location> safe=new HashMap<>();
  public MovementProtection(UltimateServerCorePlugin plugin, AuthManager auth){this.plugin=plugin;this.auth=auth;}
  @EventHandler(ignoreCancelled=true) public void onMove(PlayerMoveEvent e){
    if(!plugin.module("anti-hack")) return; Player p=e.getPlayer(); if(!auth.isAuthenticated(p)||p.hasPermission("ultimateservercore.protection.bypass")) return;
    // Creative, spectator, riding, gliding and flying players are exempt, since their legitimate
    // movement would trip both checks.
    if(p.getGameMode()==GameMode.CREATIVE||p.getGameMode()==GameMode.SPECTATOR||p.isInsideVehicle()||p.isGliding()||p.isFlying()) return;
    // Moves across worlds are skipped, because comparing coordinates between worlds is
    // meaningless.
    if(e.getTo()==null||e.getFrom().getWorld()==null||!e.getFrom().getWorld().equals(e.getTo().getWorld())) return;
    boolean bad=false;
    // last grounded position is kept as the setback target
    if(isOnGround(p)){airTicks.put(p.getUniqueId(),0); safe.put(p.getUniqueId(),e.getFrom());} else airTicks.merge(p.getUniqueId(),1,Integer::sum);
    // For example, dx 0.8 and dz 0.6 give a distance of 1.0, which exceeds the default 0.95 and
    // flags the move unless the player has a Speed effect.
    if(plugin.getConfig().getBoolean("anti-hack.speed-check",true)){ double dx=e.getTo().getX()-e.getFrom().getX(), dz=e.getTo().getZ()-e.getFrom().getZ(); double horizontal=Math.sqrt(dx*dx+dz*dz); if(horizontal>plugin.getConfig().getDouble("anti-hack.max-horizontal-blocks-per-tick",0.95) && !p.hasPotionEffect(PotionEffectType.SPEED)) bad=true; }
    // Falling more than 0.05 per move never trips this check. Only hovering or rising after more
    // than the allowed airborne moves counts.
    if(plugin.getConfig().getBoolean("anti-hack.fly-check",true) && airTicks.getOrDefault(p.getUniqueId(),0)>plugin.getConfig().getInt("anti-hack.max-air-ticks",80) && e.getTo().getY()>=e.getFrom().getY()-0.05) bad=true;
    if(bad) flag(p,e);
  }
  @EventHandler public void onQuit(PlayerQuitEvent e){violations.remove(e.getPlayer().getUniqueId()); airTicks.remove(e.getPlayer().getUniqueId()); safe.remove(e.getPlayer().getUniqueId());}
  /**
   * The warning uses equality, so it fires once as the count passes the threshold. Counts only
   * ever grow until the player quits. The setback replaces the event's destination only if a
   * grounded position has been recorded.
   */
  private void flag(Player p, PlayerMoveEvent e){ int v=violations.merge(p.getUniqueId(),1,Integer::sum); if(v==plugin.getConfig().getInt("anti-hack.violation-warn-threshold",3)) Msg.raw(p,"&cWarning: suspicious movement detected."); if(plugin.getConfig().getBoolean("anti-hack.setback",true) && safe.containsKey(p.getUniqueId())) e.setTo(safe.get(p.getUniqueId())); if(v>=plugin.getConfig().getInt("anti-hack.violation-kick-threshold",8)) p.kickPlayer(Msg.color(plugin.getConfig().getString("anti-hack.kick-message","&cUnfair movement detected."))); }
  /**
   * Samples the block 0.15 below the feet, or falls back to the client's ground flag; a player in water counts as grounded.
   */
  private boolean isOnGround(Player p){ Material m=p.getLocation().clone().subtract(0,0.15,0).getBlock().getType(); return m.isSolid() || p.isInWater() || p.isOnGround(); }
}
