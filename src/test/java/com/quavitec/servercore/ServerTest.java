package com.quavitec.servercore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Runs the plugin inside the stand-in server, loaded from the test class path as the server loads a jar. */
abstract class ServerTest {
    @TempDir File dir;
    Host host;

    @BeforeEach void start() throws Exception { host = new Host(dir); host.load(getClass().getClassLoader()); host.drain(); }
    String run(String... lines) { StringBuilder out = new StringBuilder(); for (String l : lines) out.append(host.line(l)); return out.toString(); }
    /** Joins from its own address and registers. */
    String login(String name) { return run("join " + name + " 127.0.0." + (name.length() + 10), "chat " + name + " /register secret1 secret1"); }
    File file(String name) { return new File(dir, "plugins/UltimateServerCore/" + name); }
    String read(String name) throws IOException { return Files.readString(file(name).toPath()); }
    /** Changes config.yml, then reloads the plugin. */
    void config(String path, Object value) throws IOException {
        // Loads and saves the whole file on each call, then reloads as console.
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file("config.yml")); c.set(path, value); c.save(file("config.yml")); run("usc reload");
    }
}
