/*
 * Refuses logins that exceed either of two sliding-window rate limits. One window covers all
 * logins server-wide; the other is kept per IP address. Each window is a deque of timestamps.
 * Entries older than the window are dropped from the front, and the new login is appended before
 * its deque's size is compared against its configured limit.
 */
package com.quavitec.servercore.protection;

import com.quavitec.servercore.UltimateServerCorePlugin;
import com.quavitec.servercore.util.Msg;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public final class BotProtection implements Listener {
  private final UltimateServerCorePlugin plugin;
  private final Deque<Long> joins = new ArrayDeque<>();
  /**
   * Each IP address string maps to its own window of join timestamps.
   */
  private final Map<String, Deque<Long>> ipJoins = new HashMap<>();
  public BotProtection(UltimateServerCorePlugin plugin){this.plugin=plugin;}
  @EventHandler public void onLogin(PlayerLoginEvent e){
    if(!plugin.module("anti-bot")) return;
    long now=System.currentTimeMillis();
    // sliding windows: 10 s for all joins, 60 s per address
    while(!joins.isEmpty() && joins.peekFirst() < now-10000) joins.removeFirst(); joins.addLast(now);
    // Logins with no known address share a single "unknown" bucket.
    InetAddress addr=e.getAddress(); String ip=addr==null?"unknown":addr.getHostAddress();
    Deque<Long> q=ipJoins.computeIfAbsent(ip,k->new ArrayDeque<>());
    while(!q.isEmpty() && q.peekFirst()<now-60000) q.removeFirst(); q.addLast(now);
    // The current login is already counted. With the defaults, the 13th login within 10 seconds,
    // or the 5th from one address within a minute, is refused. Refused attempts stay in the
    // windows and count toward later checks.
    if(joins.size()>plugin.getConfig().getInt("anti-bot.max-joins-per-10-seconds",12) || q.size()>plugin.getConfig().getInt("anti-bot.max-joins-per-ip-per-minute",4))
      e.disallow(PlayerLoginEvent.Result.KICK_OTHER, Msg.color(plugin.getConfig().getString("anti-bot.kick-message","&cToo many connections.")));
  }
}
