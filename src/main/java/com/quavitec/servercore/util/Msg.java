package com.quavitec.servercore.util;

import java.io.File;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class Msg {
    private static FileConfiguration messages;

    private Msg() {}
    /** Loads messages.yml from the data folder; called again on reload. */
    public static void init(JavaPlugin plugin) { messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml")); }
    /** A missing key gives the key itself. */
    public static String get(String key) { return messages.getString(key, key); }
    /**
     * Replaces every occurrence; a null value throws.
     */
    public static String replace(String text, String placeholder, String value) { return text.replace(placeholder, value); }
    /** Turns &-codes into the section sign codes the client shows as colours. */
    public static String color(String text) { return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1"); }
    public static void raw(CommandSender sender, String text) { sender.sendMessage(color(text)); }
    public static void send(CommandSender sender, String key) { raw(sender, get(key)); }
}
