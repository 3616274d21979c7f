/*
 * Handles the plugin's commands through one executor and tab completer: account commands, an admin
 * command, and essentials such as spawn, homes, warps, teleports, heal, feed, fly and skin.
 * onCommand routes by the registered command name and applies its gates in a fixed order: account
 * commands first, then the admin command, then the essentials module switch, then the login
 * requirement for players. Handlers share small helpers for permission checks, argument counts,
 * per-player cooldowns and delayed teleports, and read locations from the data store. Tab
 * completion draws from the same warp and home data and from online players.
 */
package com.quavitec.servercore.commands;

import com.quavitec.servercore.UltimateServerCorePlugin;
import com.quavitec.servercore.auth.AuthManager;
import com.quavitec.servercore.data.DataStore;
import com.quavitec.servercore.skin.SkinManager;
import com.quavitec.servercore.util.Cooldowns;
import com.quavitec.servercore.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class CoreCommand implements CommandExecutor, TabCompleter {
    /**
     * The single Cooldowns instance holds cooldown state for every command here and is queried by
     * player and key in cool.
     */
    private final UltimateServerCorePlugin plugin; private final DataStore data; private final AuthManager auth; private final SkinManager skins; private final Cooldowns cooldowns=new Cooldowns();
    public CoreCommand(UltimateServerCorePlugin plugin, DataStore data, AuthManager auth, SkinManager skins){this.plugin=plugin;this.data=data;this.auth=auth;this.skins=skins;}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // The name comes from the registered command, not the typed label, so aliases reach the
        // same branch; lowercasing lets the string comparisons and switch cases match.
        String cmd=command.getName().toLowerCase(Locale.ROOT);
        // Account commands are dispatched before the module and login checks, so players who are
        // not logged in can still reach them.
        if(cmd.equals("register")) return player(sender,p->{if(args.length<2) Msg.send(p,"auth-register-usage"); else auth.register(p,args[0],args[1]);});
        if(cmd.equals("login")) return player(sender,p->{if(args.length<1) Msg.send(p,"auth-login-usage"); else auth.login(p,args[0]);});
        if(cmd.equals("changepassword")) return player(sender,p->{if(args.length<2) Msg.raw(p,"&eUse /changepassword <old> <new>"); else auth.changePassword(p,args[0],args[1]);});
        if(cmd.equals("usc")) return usc(sender,args);
        // With the essentials module off, only skin gets past this point; the admin command has
        // already been handled above.
        if(!plugin.module("essentials") && !cmd.equals("skin")) { Msg.send(sender,"module-disabled"); return true; }
        // Only players are held back until they log in, while console senders fall through. The
        // message depends on whether an account already exists for the player.
        if(sender instanceof Player p && !auth.isAuthenticated(p)) { Msg.send(p, data.isRegistered(p.getUniqueId())?"auth-login-first":"auth-register-first"); return true;}
        return switch(cmd){
            case "spawn"->player(sender,p->spawn(p)); case "setspawn"->player(sender,p->{if(perm(p,"setspawn")) {data.setSpawn(p.getLocation());Msg.send(p,"spawn-set");}});
            case "home"->player(sender,p->home(p,args)); case "sethome"->player(sender,p->setHome(p,args)); case "delhome"->player(sender,p->delHome(p,args));
            case "warp"->player(sender,p->warp(p,args)); case "warps"->{Msg.raw(sender,"&aWarps: &e"+String.join("&7, &e",data.warps()));yield true;}
            case "setwarp"->player(sender,p->{if(perm(p,"setwarp")&&requireArgs(p,args,1,"/setwarp <name>")){data.setWarp(args[0],p.getLocation());Msg.raw(p,Msg.replace(Msg.get("warp-set"),"%warp%",args[0]));}});
            case "delwarp"->{if(perm(sender,"delwarp")&&requireArgs(sender,args,1,"/delwarp <name>")) Msg.raw(sender,data.delWarp(args[0])?Msg.replace(Msg.get("warp-deleted"),"%warp%",args[0]):Msg.get("warp-missing")); yield true;}
            case "tp"->tp(sender,args); case "tphere"->player(sender,p->tphere(p,args)); case "heal"->heal(sender,args); case "feed"->feed(sender,args); case "fly"->fly(sender,args);
            // An unmatched name returns false, which makes Bukkit show the command's usage text.
            case "skin"->player(sender,p->skin(p,args)); default->false;
        };
    }
    /**
     * No argument behaves like status, and an unknown subcommand prints usage but still returns
     * true.
     */
    private boolean usc(CommandSender s,String[] args){ if(!s.hasPermission("ultimateservercore.admin")){Msg.send(s,"no-permission");return true;} if(args.length==0||args[0].equalsIgnoreCase("status")){Msg.raw(s,"&aUltimateServerCore v"+plugin.getDescription().getVersion()+" &7| modules: &e"+plugin.getConfig().getConfigurationSection("modules").getKeys(false));return true;} if(args[0].equalsIgnoreCase("reload")){plugin.reloadCore();Msg.send(s,"reload");return true;} Msg.raw(s,"&eUse /usc reload|status");return true;}
    /**
     * The cooldown is checked and marked before the spawn is looked up, so the cooldown also
     * starts when no spawn is set.
     */
    private void spawn(Player p){ if(!perm(p,"spawn")||!cool(p,"spawn")) return; Location l=data.getSpawn(); if(l==null) Msg.send(p,"spawn-missing"); else teleport(p,l,"spawn"); }
    private void home(Player p,String[] args){ if(!perm(p,"home")||!cool(p,"home")) return; String name=args.length>0?args[0]:"home"; Location l=data.getHome(p.getUniqueId(),name); if(l==null) Msg.send(p,"home-missing"); else teleport(p,l,"home"); }
    /**
     * Existing homes are matched by lowercased name, so overwriting one skips the limit. With a
     * limit of 3 and homes a, b and c, /sethome b succeeds while /sethome d is refused.
     */
    private void setHome(Player p,String[] args){ if(!perm(p,"sethome")) return; String name=args.length>0?args[0]:"home"; Set<String> homes=data.homes(p.getUniqueId()); int limit=homeLimit(p); if(!homes.contains(name.toLowerCase(Locale.ROOT))&&homes.size()>=limit){Msg.raw(p,Msg.replace(Msg.get("home-limit"),"%limit%",String.valueOf(limit)));return;} data.setHome(p.getUniqueId(),name,p.getLocation()); Msg.raw(p,Msg.replace(Msg.get("home-set"),"%home%",name)); }
    private void delHome(Player p,String[] args){ if(!perm(p,"delhome")) return; String name=args.length>0?args[0]:"home"; Msg.raw(p,data.delHome(p.getUniqueId(),name)?Msg.replace(Msg.get("home-deleted"),"%home%",name):Msg.get("home-missing")); }
    /**
     * The argument check runs before the cooldown, so a bare /warp does not start the cooldown.
     */
    private void warp(Player p,String[] args){ if(!perm(p,"warp")||!requireArgs(p,args,1,"/warp <name>")||!cool(p,"warp")) return; Location l=data.getWarp(args[0]); if(l==null) Msg.send(p,"warp-missing"); else teleport(p,l,"warp"); }
    /**
     * With one argument the sender, who must be a player, goes to that player. With three or more,
     * the coordinates apply to the fourth-argument player or else the sender, in that target's
     * current world. For example, /tp 10 64 -5 run by a player moves that player to x=10, y=64,
     * z=-5.
     */
    private boolean tp(CommandSender s,String[] args){ if(!perm(s,"tp")||!requireArgs(s,args,1,"/tp <player>|<x> <y> <z> [player]")) return true; if(args.length==1) return player(s,p->{Player t=Bukkit.getPlayerExact(args[0]); if(t==null)Msg.raw(p,"&cPlayer not found."); else p.teleport(t.getLocation());}); if(!requireArgs(s,args,3,"/tp <player>|<x> <y> <z> [player]")) return true; Player target=args.length>=4?Bukkit.getPlayerExact(args[3]):(s instanceof Player p? p:null); if(target==null){Msg.raw(s,"&cTarget player not found.");return true;} try{World w=target.getWorld(); target.teleport(new Location(w,Double.parseDouble(args[0]),Double.parseDouble(args[1]),Double.parseDouble(args[2])));Msg.send(s,"teleported");}catch(NumberFormatException ex){Msg.raw(s,"&cCoordinates must be numbers.");} return true; }
    private void tphere(Player p,String[] args){ if(perm(p,"tphere")&&requireArgs(p,args,1,"/tphere <player>")){ Player t=Bukkit.getPlayerExact(args[0]); if(t==null) Msg.raw(p,"&cPlayer not found."); else {t.teleport(p.getLocation());Msg.send(p,"teleported");}}}
    private boolean heal(CommandSender s,String[] args){Player t=target(s,args,"heal");if(t!=null){t.setHealth(t.getMaxHealth());t.setFireTicks(0);Msg.raw(s,Msg.replace(Msg.get("healed"),"%player%",t.getName()));}return true;}
    private boolean feed(CommandSender s,String[] args){Player t=target(s,args,"feed");if(t!=null){t.setFoodLevel(20);t.setSaturation(20f);Msg.raw(s,Msg.replace(Msg.get("fed"),"%player%",t.getName()));}return true;}
    /**
     * Toggles the flight permission. Flying is also switched off when disabling, so a player in
     * the air stops flying at once.
     */
    private boolean fly(CommandSender s,String[] args){Player t=target(s,args,"fly");if(t!=null){boolean val=!t.getAllowFlight();t.setAllowFlight(val);if(!val)t.setFlying(false);Msg.raw(s,Msg.replace(Msg.get(val?"fly-enabled":"fly-disabled"),"%player%",t.getName()));}return true;}
    private void skin(Player p,String[] args){if(!perm(p,"skin")||!cool(p,"skin")||!requireArgs(p,args,1,"/skin <username|reset>"))return; if(args[0].equalsIgnoreCase("reset"))skins.resetSkin(p); else skins.setSkin(p,args[0]);}    
    /**
     * The default delay is 3 seconds, or 60 ticks at 20 ticks per second. Admins and a delay of
     * zero or less teleport at once. The destination is captured now, and the online check stops a
     * player who left during the wait from being teleported.
     */
    private void teleport(Player p, Location loc, String cd){ long delay=plugin.getConfig().getLong("settings.teleport-delay-seconds",3); if(delay<=0||p.hasPermission("ultimateservercore.admin")){p.teleport(loc);Msg.send(p,"teleported");return;} Msg.raw(p,Msg.replace(Msg.get("teleporting"),"%seconds%",String.valueOf(delay))); Bukkit.getScheduler().runTaskLater(plugin,()->{if(p.isOnline()){p.teleport(loc);Msg.send(p,"teleported");}},delay*20L);} 
    /**
     * The duration comes from cooldowns.<key> and defaults to 0. A refusal reports the remaining
     * seconds, while success marks a new cooldown, so each allowed use restarts it.
     */
    private boolean cool(Player p,String key){ long sec=plugin.getConfig().getLong("cooldowns."+key,0); long rem=cooldowns.remaining(p,key,sec); if(rem>0){Msg.raw(p,Msg.replace(Msg.get("cooldown"),"%seconds%",String.valueOf(rem)));return false;} cooldowns.mark(p,key,sec);return true; }
    // The highest numbered home permission the player holds wins; otherwise the configured default applies.
    private int homeLimit(Player p){int max=plugin.getConfig().getInt("essentials.max-homes-default",3); String prefix=plugin.getConfig().getString("essentials.max-homes-permission-prefix","ultimateservercore.homes."); for(int i=100;i>=1;i--) if(p.hasPermission(prefix+i)) return i; return max;}
    /**
     * An argument targets another player and needs the .others node or admin. Without one, the
     * sender is the target, which console senders cannot be. Null means a message has already been
     * sent.
     */
    private Player target(CommandSender s,String[] args,String basePerm){ if(!perm(s,basePerm)) return null; if(args.length>0){ if(!s.hasPermission("ultimateservercore."+basePerm+".others")&&!s.hasPermission("ultimateservercore.admin")){Msg.send(s,"no-permission");return null;} Player t=Bukkit.getPlayerExact(args[0]); if(t==null)Msg.raw(s,"&cPlayer not found."); return t;} if(s instanceof Player p) return p; Msg.send(s,"player-only"); return null; }
    /**
     * The admin node passes every check made through this helper.
     */
    private boolean perm(CommandSender s,String node){ if(s.hasPermission("ultimateservercore."+node)||s.hasPermission("ultimateservercore.admin"))return true; Msg.send(s,"no-permission");return false;} 
    private boolean requireArgs(CommandSender s,String[] args,int n,String usage){ if(args.length<n){Msg.raw(s,"&eUse "+usage);return false;} return true;} 
    /**
     * Returns true even for non-players, so Bukkit never prints usage here; console senders get
     * the player-only message instead.
     */
    private boolean player(CommandSender s, Consumer<Player> run){if(s instanceof Player p){run.accept(p);return true;} Msg.send(s,"player-only");return true;}
    /**
     * Only the last argument is completed, whatever its position. Home names come from the
     * sender's own homes, and skin offers fixed suggestions.
     */
    @Override public List<String> onTabComplete(CommandSender sender,Command command,String alias,String[] args){String cmd=command.getName().toLowerCase(Locale.ROOT); if(cmd.equals("usc")) return filter(Arrays.asList("reload","status"),args); if(cmd.equals("warp")||cmd.equals("delwarp")) return filter(new ArrayList<>(data.warps()),args); if(cmd.equals("home")||cmd.equals("delhome")) return sender instanceof Player p?filter(new ArrayList<>(data.homes(p.getUniqueId())),args):List.of(); if(Set.of("tp","tphere","heal","feed","fly").contains(cmd)) return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()),args); if(cmd.equals("skin")) return filter(Arrays.asList("reset","Notch","jeb_"),args); return List.of();}
    /**
     * Case-insensitive prefix match capped at 30 results. For example, a last argument of "No"
     * becomes "no" and keeps "Notch" but drops "reset" and "jeb_"; an empty argument keeps every
     * entry up to the cap.
     */
    private List<String> filter(List<String> in,String[] args){String last=args.length==0?"":args[args.length-1].toLowerCase(Locale.ROOT); return in.stream().filter(s->s.toLowerCase(Locale.ROOT).startsWith(last)).limit(30).collect(Collectors.toList());}
}
