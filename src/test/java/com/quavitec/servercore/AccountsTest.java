/*
 * Drives the plugin with text lines and checks its account features. It covers the files and
 * commands made at startup, the registration rules, and a password change kept across a restart.
 * It also covers resuming a session from the same address, the kick after repeated wrong
 * passwords, and the hold on a player who has not registered.
 */
package com.quavitec.servercore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

class AccountsTest extends ServerTest {
    @Test void startupWritesFilesRegistersCommandsAndStopSaves() {
        assertTrue(file("config.yml").exists() && file("messages.yml").exists());
        assertEquals(19, host.commands.size());
        // Each registered command must have an executor, and the command name is the failure
        // message.
        host.commands.values().forEach(c -> assertNotNull(c.executor, c.getName()));
        assertTrue(run("usc status").contains("[console] UltimateServerCore v1.0 | modules: [auth, essentials, skins, anti-advertising, anti-bot, anti-hack]"));
        // data.yml is absent before stop, so it is written at shutdown.
        assertFalse(file("data.yml").exists());
        run("stop");
        assertTrue(file("data.yml").exists() && file("auth.yml").exists() && file("skins.yml").exists());
    }

    @Test void registerChecksAndPasswordSurvivesRestart() throws Exception {
        assertTrue(run("join Alice 127.0.0.2").contains("Please register"));
        // An unregistered player is held with blindness, and registering removes it.
        assertTrue(run("info Alice").contains("effects [BLINDNESS]"));
        // A three-letter password is too short, while the seven-letter one below is accepted.
        assertTrue(run("chat Alice /register abc abc").contains("too short"));
        assertTrue(run("chat Alice /register secret1 secret2").contains("do not match"));
        assertTrue(run("chat Alice /register secret1 secret1").contains("Registered"));
        assertTrue(run("info Alice").contains("effects []"));
        assertTrue(run("chat Alice /register secret1 secret1").contains("already registered"));
        assertTrue(run("chat Alice /changepassword nope secret9").contains("Wrong password"));
        assertTrue(run("chat Alice /changepassword secret1 secret9").contains("Password changed"));
        run("stop");
        // A new host on the same folder loads the plugin again. The logins below are therefore
        // checked against the hash saved at stop, and the old password must fail.
        host = new Host(dir); host.load(getClass().getClassLoader());
        assertTrue(run("join Alice 127.0.0.2").contains("Please log in"));
        assertTrue(run("chat Alice /login secret1").contains("Wrong password"));
        assertTrue(run("chat Alice /login secret9").contains("Logged in"));
    }

    @Test void sessionResumesOnlyFromSameAddressAndWrongPasswordsKick() {
        run("join Alice 127.0.0.2", "chat Alice /register secret1 secret1", "quit Alice");
        // Rejoining from the same address logs in without a password.
        assertTrue(run("join Alice 127.0.0.2").contains("[Alice] Logged in."));
        run("quit Alice");
        // A different address needs the password.
        assertTrue(run("join Alice 127.0.0.3").contains("Please log in"));
        // Four wrong passwords pass without a kick, and the fifth kicks.
        String out = run("chat Alice /login nope", "chat Alice /login nope", "chat Alice /login nope", "chat Alice /login nope");
        assertFalse(out.contains("[kick]"));
        assertTrue(run("chat Alice /login nope").contains("[kick] Alice: Too many failed login attempts."));
        // After the kick the player can rejoin and log in with the right password.
        run("join Alice 127.0.0.3");
        assertTrue(run("chat Alice /login secret1").contains("Logged in"));
    }

    @Test void guardRefusesEverythingButRegisterAndLoginBeforeLogin() {
        run("join Alice 127.0.0.2");
        String out = run("chat Alice hi", "chat Alice /spawn");
        assertFalse(out.contains("<Alice> hi"));
        // Splitting on the phrase and subtracting one counts its occurrences: one for the chat
        // line and one for /spawn.
        assertEquals(2, out.split("Please register").length - 1);
        assertTrue(run("interact Alice", "drop Alice").contains("[interact] Alice: cancelled\n[drop] Alice: cancelled"));
        // The far move to 5 is not kept while the short step is, so the position ends at 0.6.
        run("move Alice 5 64 5", "move Alice 0.6 64 0.6");
        assertTrue(run("info Alice").contains("world 0.6 64.0 0.6"));
        // Once registered, chat, interaction and movement all go through.
        run("chat Alice /register secret1 secret1", "move Alice 1 64 1");
        assertTrue(run("chat Alice hi", "interact Alice", "info Alice").contains("<Alice> hi\n[interact] Alice: allowed\n[info] Alice: world 1.0 64.0 1.0"));
    }
}
