// Stand-in Paper server (stubs/, not the real one): loads plugins/*.jar and is driven by console lines; see README.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Host implements Server {
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final World world = new World("world");
    public final Map<String, Player> online = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        public boolean hasPermission(String node) { return true; }
    };
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, Player> known = new HashMap<>();
    private final Map<String, String> permDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private final File root;
    public boolean stopped;

    public Host(File root) { this.root = root; Bukkit.host = this; }
    public PluginManager getPluginManager() { return pluginManager; }
    public void print(String line) { synchronized (out) { out.append(line.replaceAll("\u00a7.", "")).append('\n'); } }
    /** What was printed since the last call. */
    public String drain() { synchronized (out) { String s = out.toString(); out.setLength(0); return s; } }
    /** A node given to the player, else plugin.yml's default for it, else op only. */
    public boolean permDefault(String node, boolean op) { String d = permDefaults.getOrDefault(node, "op"); return d.equals("true") || d.equals("op") && op; }

    /** Reads plugin.yml through the loader, registers its commands and permissions, enables its main class. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) { yml = new Yaml().load(in); }
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((n, c) -> commands.put(n.toLowerCase(Locale.ROOT), new PluginCommand(n, String.valueOf(c.get("usage")))));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((n, p) -> permDefaults.put(n, String.valueOf(p.get("default"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + yml.get("name")), new PluginDescriptionFile(yml));
        plugins.add(plugin);
        plugin.onEnable();
    }

    public boolean command(CommandSender sender, String line) {
        String[] w = line.trim().split(" +");
        PluginCommand c = commands.get(w[0].toLowerCase(Locale.ROOT));
        if (c == null || c.executor == null) { sender.sendMessage("Unknown command: " + line); return false; }
        // The usage text is sent as written, without Bukkit's replacement of <command> by the
        // label, and no command permission is checked before the executor runs.
        if (!c.executor.onCommand(sender, c, w[0], Arrays.copyOfRange(w, 1, w.length))) sender.sendMessage(c.usage);
        return true;
    }

    public void quit(Player p) {
        if (!p.online) return;
        pluginManager.callEvent(new PlayerQuitEvent(p)); p.online = false; online.remove(p.getName());
    }

    private void join(String name, String ip) throws Exception {
        Player p = known.computeIfAbsent(name, n -> new Player(this, n));
        p.address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
        PlayerLoginEvent login = pluginManager.callEvent(new PlayerLoginEvent(p, p.address.getAddress()));
        if (login.result != PlayerLoginEvent.Result.ALLOWED) { print("[refused] " + name + ": " + login.message); return; }
        // Every join starts at this fixed spot and clears the profile, whereas a real server
        // restores the player's saved position.
        p.location = new Location(world, 0.5, 64, 0.5); p.profile = null; p.online = true; online.put(name, p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private void chat(Player p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent e = pluginManager.callEvent(new PlayerCommandPreprocessEvent(p, text));
            if (!e.isCancelled()) command(p, e.getMessage().substring(1));
        } else {
            // This event is fired synchronously on the console thread, unlike the real server,
            // which fires it off the main thread.
            AsyncPlayerChatEvent e = pluginManager.callEvent(new AsyncPlayerChatEvent(p, text));
            if (!e.isCancelled()) print("<" + p.getName() + "> " + e.getMessage());
        }
    }

    private void move(Player p, Location to) {
        Location from = p.getLocation();
        PlayerMoveEvent e = pluginManager.callEvent(new PlayerMoveEvent(p, from, to));
        p.location = (e.isCancelled() ? from : e.getTo()).clone();
    }

    private void set(Player p, String key, String v) {
        switch (key) {
            case "health" -> p.health = Double.parseDouble(v);
            case "food" -> p.food = Integer.parseInt(v);
            case "fire" -> p.fire = Integer.parseInt(v);
            case "gamemode" -> p.gameMode = GameMode.valueOf(v.toUpperCase(Locale.ROOT));
            case "flying" -> p.flying = Boolean.parseBoolean(v);
            case "op" -> p.op = Boolean.parseBoolean(v);
            default -> print("[error] unknown setting " + key);
        }
    }

    /** Runs one console line and gives back what was printed. */
    public String line(String line) {
        String[] w = line.trim().split(" +");
        Player p = w.length > 1 ? online.get(w[1]) : null;
        try {
            if (p == null && Set.of("quit", "chat", "move", "interact", "drop", "set", "perm", "info").contains(w[0])) print("[error] not online: " + line);
            else switch (w[0]) {
                case "" -> {}
                case "join" -> join(w[1], w[2]);
                case "quit" -> quit(p);
                case "chat" -> chat(p, line.trim().split(" ", 3)[2]);
                case "move" -> move(p, new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), p.location.getYaw(), p.location.getPitch()));
                case "interact", "drop" -> print("[" + w[0] + "] " + w[1] + ": " + (pluginManager.callEvent(w[0].equals("drop") ? new PlayerDropItemEvent(p) : new PlayerInteractEvent(p)).isCancelled() ? "cancelled" : "allowed"));
                case "tab" -> {
                    String[] t = line.split(" ", 3)[2].split(" ", -1); PluginCommand c = commands.get(t[0].toLowerCase(Locale.ROOT));
                    CommandSender s = w[1].equals("console") ? console : p;
                    print("[tab] " + (c == null || c.completer == null ? List.of() : c.completer.onTabComplete(s, c, t[0], Arrays.copyOfRange(t, 1, t.length))));
                }
                case "set" -> set(p, w[2], w[3]);
                case "perm" -> p.perms.add(w[2]);
                case "info" -> print("[info] " + w[1] + ": " + p.location + " health " + p.health + " food " + p.food + " saturation " + p.saturation + " fire " + p.fire
                        + " gamemode " + p.gameMode + " allowFlight " + p.allowFlight + " flying " + p.flying + " walkSpeed " + p.walkSpeed + " effects " + p.effects.keySet()
                        + " skin " + (p.profile == null || !p.profile.properties.containsKey("textures") ? "none" : p.profile.properties.get("textures").value()));
                case "wait" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) { Thread.sleep(50); scheduler.tick(); } }
                // Plugins are disabled in load order, whereas Bukkit disables them in reverse
                // order.
                case "stop" -> { plugins.forEach(JavaPlugin::onDisable); stopped = true; }
                default -> command(console, line.trim().replaceFirst("^/", ""));
            }
        } catch (Exception e) { print("[error] " + e); }
        return drain();
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("."));
        File[] jars = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) host.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader()));
        System.out.print(host.drain());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; !host.stopped && (l = in.readLine()) != null; ) System.out.print(host.line(l));
        if (!host.stopped) System.out.print(host.line("stop"));
        System.exit(0);
    }
}
