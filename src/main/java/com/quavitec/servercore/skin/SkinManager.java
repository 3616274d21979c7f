/*
 * Lets players take on another account's skin and keeps it across rejoins. setSkin resolves a
 * username to a 32-hex id and then to signed texture data through two HTTP lookups, on an async
 * thread, then returns to the main thread to store and apply the result. onJoin reads the stored
 * value and signature back from the DataStore and reapplies them shortly after login. Applying
 * builds a fresh player profile through reflection, so the code runs against whichever profile API
 * the server exposes.
 */
package com.quavitec.servercore.skin;

import com.quavitec.servercore.UltimateServerCorePlugin;
import com.quavitec.servercore.data.DataStore;
import com.quavitec.servercore.util.Msg;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class SkinManager implements Listener {
    private final UltimateServerCorePlugin plugin;
    private final DataStore data;
    /**
     * One client is shared by both lookups, and it follows normal redirects.
     */
    private final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    public SkinManager(UltimateServerCorePlugin plugin, DataStore data) {
        this.plugin = plugin;
        this.data = data;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // apply-on-join counts as true when the config key is absent.
        if (!plugin.module("skins") || !plugin.getConfig().getBoolean("skins.apply-on-join", true)) return;
        String value = data.getSkinValue(e.getPlayer().getUniqueId());
        String sig = data.getSkinSignature(e.getPlayer().getUniqueId());
        // Both the value and the signature are needed to reapply, so a record missing either is
        // skipped.
        if (value == null || sig == null) return;
        // Waits 20 ticks, one second at the normal tick rate, before touching the joined player's
        // profile.
        Bukkit.getScheduler().runTaskLater(plugin, () -> applyProfile(e.getPlayer(), value, sig), 20L);
    }

    public void setSkin(Player player, String username) {
        if (!plugin.module("skins")) {
            Msg.send(player, "module-disabled");
            return;
        }
        Msg.raw(player, Msg.replace(Msg.get("skin-fetching"), "%name%", username));
        // The blocking HTTP calls run off the main thread; runTask hands the result back so the
        // DataStore and player updates happen on the server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            SkinData skin = fetchSkin(username);
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (skin == null) {
                    Msg.send(player, "skin-failed");
                    return;
                }
                // The skin is stored before it is applied, so a failed apply is still retried on
                // the next join.
                data.setSkin(player.getUniqueId(), username, skin.value(), skin.signature());
                if (applyProfile(player, skin.value(), skin.signature())) {
                    Msg.raw(player, Msg.replace(Msg.get("skin-applied"), "%name%", username));
                } else {
                    Msg.send(player, "skin-failed");
                }
            });
        });
    }

    public void resetSkin(Player p) {
        data.resetSkin(p.getUniqueId());
        Msg.send(p, "skin-reset");
    }

    /**
     * Returns null if either lookup finds no match, and also after logging any exception.
     */
    private SkinData fetchSkin(String username) {
        try {
            int timeout = plugin.getConfig().getInt("skins.mojang-timeout-seconds", 8);
            String uuidJson = get(plugin.getConfig().getString("skins.profile-lookup-url", "https://api.mojang.com/users/profiles/minecraft/") + username, timeout);
            // A non-200 response arrives here as an empty string, so no id matches and the fetch
            // ends with null.
            String id = match(uuidJson, "\\\"id\\\"\\s*:\\s*\\\"([a-fA-F0-9]{32})\\\"");
            if (id == null) return null;

            // unsigned=false asks for the signature, which makeProperty needs as its third
            // argument.
            String profileJson = get(plugin.getConfig().getString("skins.session-profile-url", "https://sessionserver.mojang.com/session/minecraft/profile/") + id + "?unsigned=false", timeout);
            String value = match(profileJson, "\\\"value\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
            String sig = match(profileJson, "\\\"signature\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
            return value == null || sig == null ? null : new SkinData(value, sig);
        } catch (Exception e) {
            plugin.getLogger().warning("Skin fetch failed: " + e.getMessage());
            return null;
        }
    }

    private String get(String url, int timeout) throws IOException, InterruptedException {
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(timeout))
                .header("User-Agent", "UltimateServerCore/1.0").GET().build();
        HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString());
        // Non-200 responses become an empty body rather than an exception.
        return res.statusCode() == 200 ? res.body() : "";
    }

    /**
     * The pattern is compiled on each call, and only the first occurrence's group 1 is returned.
     */
    private String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Applies textures by building a new profile carrying the property and
     * setting it on the player, all through reflection.
     */
    private boolean applyProfile(Player player, String value, String signature) {
        try {
            // createProfile is static, so it is invoked with a null receiver.
            Object profile = Bukkit.class.getMethod("createProfile", UUID.class, String.class)
                    .invoke(null, player.getUniqueId(), player.getName());
            Object property = makeProperty(value, signature);
            // Prefers a setProperty that accepts this property type; otherwise adds to the
            // profile's property collection via add(Object), or put("textures", ...) if that is
            // absent.
            Method setProperty = findMethod(profile.getClass(), "setProperty", property.getClass());
            if (setProperty != null) {
                setProperty.invoke(profile, property);
            } else {
                Method getProps = profile.getClass().getMethod("getProperties");
                Object props = getProps.invoke(profile);
                try {
                    props.getClass().getMethod("add", Object.class).invoke(props, property);
                } catch (NoSuchMethodException ignored) {
                    props.getClass().getMethod("put", String.class, Object.class).invoke(props, "textures", property);
                }
            }
            Method set = findMethod(player.getClass(), "setPlayerProfile", profile.getClass());
            // This exact-type lookup throws NoSuchMethodException when no method fits; the catch
            // below turns that into false.
            if (set == null) set = Player.class.getMethod("setPlayerProfile", profile.getClass());
            set.invoke(player, profile);
            return true;
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not apply skin profile: " + t.getMessage());
            return false;
        }
    }

    /**
     * The Paper class is tried before the Bukkit one, and the first that loads is used. A class
     * that loads but lacks the (name, value, signature) constructor throws out of this method
     * rather than moving on to the next class.
     */
    private Object makeProperty(String value, String signature) throws Exception {
        for (String className : new String[]{"com.destroystokyo.paper.profile.ProfileProperty", "org.bukkit.profile.ProfileProperty"}) {
            try {
                Class<?> clazz = Class.forName(className);
                Constructor<?> constructor = clazz.getConstructor(String.class, String.class, String.class);
                return constructor.newInstance("textures", value, signature);
            } catch (ClassNotFoundException ignored) {
                // Try the next known implementation location.
            }
        }
        throw new ClassNotFoundException("ProfileProperty");
    }

    /**
     * Searches the public methods, inherited ones included, for a single-parameter method whose
     * parameter type can take param. If several match, the one returned depends on getMethods
     * order.
     */
    private Method findMethod(Class<?> clazz, String name, Class<?> param) {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(param)) return m;
        }
        return null;
    }

    private record SkinData(String value, String signature) {}
}
