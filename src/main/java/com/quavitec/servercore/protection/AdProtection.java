/*
 * Blocks chat messages and commands that match any configured regular expression, unless the text
 * contains a whitelisted fragment. Both listeners share the same checks: they return early when
 * the module or its per-channel toggle is off, or when the player has the bypass permission. On a
 * match the event is cancelled and punish() runs. punish() sends the blocked message and, if
 * configured, runs a console command with %player% replaced by the sender's name.
 */
package com.quavitec.servercore.protection;

import com.quavitec.servercore.UltimateServerCorePlugin;
import com.quavitec.servercore.util.Msg;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public final class AdProtection implements Listener {
  private final UltimateServerCorePlugin plugin;
  public AdProtection(UltimateServerCorePlugin plugin){this.plugin=plugin;}
  private boolean enabled(){return plugin.module("anti-advertising");}
  private boolean containsAd(String message){
    String lower=message.toLowerCase(Locale.ROOT);
    // any whitelisted fragment lets the whole message through
    for(String white: plugin.getConfig().getStringList("anti-advertising.whitelist")) if(!white.isBlank() && lower.contains(white.toLowerCase(Locale.ROOT))) return false;
    // Patterns are read and compiled from the config on every message, so edited patterns apply to
    // the next message checked.
    List<Pattern> patterns=plugin.getConfig().getStringList("anti-advertising.patterns").stream().map(Pattern::compile).collect(Collectors.toList());
    // Patterns see the message in its original case, unlike the lowercased whitelist check. find()
    // matches anywhere in the text, not just the whole string.
    return patterns.stream().anyMatch(p->p.matcher(message).find());
  }
  /**
   * The command is scheduled onto the main server thread, because the chat event arrives
   * asynchronously. A blank or missing punish-command skips this step.
   */
  private void punish(Player p){ Msg.raw(p, plugin.getConfig().getString("anti-advertising.blocked-message","&cAdvertising is not allowed.")); String cmd=plugin.getConfig().getString("anti-advertising.punish-command",""); if(cmd!=null&&!cmd.isBlank()) Bukkit.getScheduler().runTask(plugin, ()->Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%",p.getName()))); }
  @EventHandler(ignoreCancelled=true) public void onChat(AsyncPlayerChatEvent e){ if(!enabled() || !plugin.getConfig().getBoolean("anti-advertising.block-chat",true) || e.getPlayer().hasPermission("ultimateservercore.protection.bypass")) return; if(containsAd(e.getMessage())){ e.setCancelled(true); punish(e.getPlayer()); } }
  /**
   * The command message includes its leading slash, which the patterns see as well.
   */
  @EventHandler(ignoreCancelled=true) public void onCommand(PlayerCommandPreprocessEvent e){ if(!enabled() || !plugin.getConfig().getBoolean("anti-advertising.block-commands",true) || e.getPlayer().hasPermission("ultimateservercore.protection.bypass")) return; if(containsAd(e.getMessage())){ e.setCancelled(true); punish(e.getPlayer()); } }
}
