/*
 * Starts a local HTTP server that answers profile and session lookups for two names, and points
 * the skin settings at it. The tests check that /skin fetches a skin, stores it, applies it again
 * after a rejoin and resets it. They also check that an unknown name fails and that a disabled
 * module refuses the command.
 */
package com.quavitec.servercore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.MojangApi;

class SkinTest extends ServerTest {
    HttpServer mojang;

    @BeforeEach void api() throws Exception {
        // Port 0 lets the system choose a free port, which the next line reads back.
        mojang = MojangApi.start(0, "Notch", "jeb_");
        String base = "http://127.0.0.1:" + mojang.getAddress().getPort();
        config("skins.profile-lookup-url", base + "/users/profiles/minecraft/");
        config("skins.session-profile-url", base + "/session/minecraft/profile/");
        // A zero cooldown lets the tests run /skin repeatedly.
        config("cooldowns.skin", 0);
        login("Alice");
    }
    @AfterEach void stopApi() { mojang.stop(0); }
    /** Waits for the async fetch and the tick that hands its result back. */
    String fetched() { String out = ""; for (int i = 0; i < 100 && !out.contains("[Alice]"); i++) out += run("wait 1"); return out; }

    @Test void skinIsStoredAppliedAgainOnJoinAndReset() throws Exception {
        assertTrue(run("chat Alice /skin Notch").contains("Fetching the skin of Notch"));
        assertTrue(fetched().contains("[Alice] Skin of Notch applied."));
        String skins = read("skins.yml"), info = run("info Alice");
        assertTrue(skins.contains("skinName: Notch") && skins.contains("signature: "));
        // The value line of skins.yml is cut out so it can be compared with the skin the player
        // shows.
        String value = skins.split("value: ")[1].split("\n")[0];
        assertTrue(info.contains("skin " + value));
        run("quit Alice", "join Alice 127.0.0.15");
        // After a rejoin the player starts with no skin, and the stored one is applied within 20
        // ticks.
        assertTrue(run("info Alice").contains("skin none"));
        assertTrue(run("wait 20", "info Alice").contains("skin " + value));
        assertTrue(run("chat Alice /skin reset").contains("[Alice] Skin reset."));
        assertFalse(read("skins.yml").contains("Notch"));
    }

    @Test void unknownNameFailsAndModuleOffIsRefused() throws Exception {
        run("chat Alice /skin nobody_here");
        assertTrue(fetched().contains("[Alice] Could not get that skin."));
        // Passes when the file is absent or has no players section, so a failed fetch stores
        // nothing.
        assertFalse(file("skins.yml").exists() && read("skins.yml").contains("players:"));
        config("modules.skins", false);
        assertTrue(run("chat Alice /skin Notch").contains("[Alice] This module is disabled."));
    }
}
