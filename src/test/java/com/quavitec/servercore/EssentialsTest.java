/*
 * Checks the essentials commands with a plain player and an op. It covers the spawn delay and
 * cooldown, homes and their limit, warps, both teleport forms, and heal, feed and fly on another
 * player. It also covers the admin command with a module switched off, and tab completion. Each
 * test feeds text lines and matches the printed replies.
 */
package com.quavitec.servercore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Alice is a plain player, Bob an op; both logged in. */
class EssentialsTest extends ServerTest {
    /**
     * Bob is made op after registering, which gives him the admin nodes.
     */
    @BeforeEach void players() { login("Alice"); login("Bob"); run("set Bob op true"); }

    @Test void spawnTeleportsAfterDelayWithCooldownAndAdminsAtOnce() {
        // Even for an op, /spawn with no spawn set only reports that.
        assertTrue(run("chat Bob /spawn").contains("[Bob] No spawn has been set."));
        assertTrue(run("chat Alice /setspawn").contains("[Alice] You do not have permission."));
        // Bob sets spawn at 10 64 10 and then leaves it, so Alice's position shows whether she was
        // moved there.
        run("chat Bob /tp 10 64 10", "chat Bob /setspawn", "chat Bob /tp 0 64 0");
        assertTrue(run("chat Alice /spawn").contains("Teleporting in 3 seconds"));
        // Right after /spawn, Alice is still at the join point because the move waits.
        assertTrue(run("info Alice").contains("world 0.5 64.0 0.5"));
        // 60 ticks is 3 seconds at 20 ticks a second, matching the announced delay.
        assertTrue(run("wait 60", "info Alice").contains("[Alice] Teleported.\n[info] Alice: world 10.0 64.0 10.0"));
        // 7 seconds are left after the 3 already waited, so the cooldown counts from the accepted
        // command and lasts 10 seconds in all.
        assertTrue(run("chat Alice /spawn").contains("[Alice] Please wait 7 seconds."));
        // An op teleports at once, twice in a row, with no delay and no cooldown.
        assertEquals("[Bob] Teleported.\n[Bob] Teleported.\n", run("chat Bob /spawn", "chat Bob /spawn"));
        login("Carol");
        // Carol quits during her delay, and nothing for her is printed when it ends, so the
        // pending teleport is dropped.
        run("chat Carol /spawn", "quit Carol");
        assertFalse(run("wait 60").contains("Carol"));
    }

    @Test void refusedUseDoesNotRestartCooldown() throws Exception {
        // With a 4-second cooldown, 1 second is left after the 3-second delay.
        config("cooldowns.spawn", 4);
        run("chat Bob /setspawn", "chat Alice /spawn", "wait 60");
        assertTrue(run("chat Alice /spawn").contains("Please wait 1 seconds"));
        // The refused attempt did not restart the cooldown, so one more second, 20 ticks, is
        // enough.
        assertTrue(run("wait 20", "chat Alice /spawn").contains("Teleporting"));
    }

    @Test void homesWithLimitOverwriteAndPermission() {
        // The first /sethome has no name, but it still counts toward the limit below.
        assertTrue(run("chat Alice /sethome", "chat Alice /sethome base").contains("[Alice] Home base set."));
        assertTrue(run("chat Alice /home base", "wait 60").contains("Teleported"));
        assertTrue(run("chat Alice /delhome base").contains("Home base deleted."));
        assertTrue(run("chat Alice /home base").contains("That home does not exist."));
        run("chat Alice /sethome b", "chat Alice /sethome c");
        // The unnamed home plus b and c make three, the default limit, so d is refused.
        assertTrue(run("chat Alice /sethome d").contains("You can only have 3 homes."));
        // C replaces c instead of adding a fourth home, so the full limit does not stop it.
        assertTrue(run("chat Alice /sethome C").contains("Home C set."));
        // The homes.5 node raises the limit to five, which leaves room for d and e.
        run("perm Alice ultimateservercore.homes.5");
        assertTrue(run("chat Alice /sethome d", "chat Alice /sethome e").contains("Home e set."));
    }

    @Test void warpsAreSetListedUsedAndDeleted() {
        run("chat Bob /tp 7 64 7");
        // Warp names are kept in lower case, so Shop is listed as shop and /warp shop finds it.
        assertTrue(run("chat Bob /setwarp Shop", "chat Alice /warps").contains("[Alice] Warps: shop"));
        assertTrue(run("chat Alice /warp").contains("Use /warp <name>"));
        assertTrue(run("chat Alice /warp shop", "wait 60", "info Alice").contains("world 7.0 64.0 7.0"));
        // Deleting a warp needs a node Alice lacks.
        assertTrue(run("chat Alice /delwarp shop").contains("permission"));
        assertTrue(run("chat Bob /delwarp shop").contains("Warp shop deleted."));
        assertTrue(run("chat Bob /delwarp shop").contains("That warp does not exist."));
    }

    @Test void tpAndTphere() {
        assertTrue(run("chat Alice /tp Bob").contains("permission"));
        // /tp with only a player name moves the sender to that player, here to Alice at the join
        // point.
        assertTrue(run("chat Bob /tp 3 70 3", "chat Bob /tp Alice", "info Bob").contains("world 0.5 64.0 0.5"));
        // Coordinates followed by a name move the named player instead.
        assertTrue(run("chat Bob /tp 1 70 1 Alice", "info Alice").contains("world 1.0 70.0 1.0"));
        assertTrue(run("chat Bob /tp a b c").contains("Coordinates must be numbers."));
        assertTrue(run("chat Bob /tp 5 64 5", "chat Bob /tphere Alice", "info Alice").contains("world 5.0 64.0 5.0"));
        assertTrue(run("chat Bob /tp Nobody").contains("Player not found."));
        // From the console, coordinates alone name no player to move.
        assertTrue(run("tp 1 70 1").contains("[console] Target player not found."));
    }

    @Test void healFeedFlyNeedOthersNodeForAnotherPlayer() {
        run("set Alice health 5", "set Alice food 3", "set Alice fire 100");
        // heal restores full health and puts out fire, and feed sets both food and saturation to
        // 20.
        assertTrue(run("chat Bob /heal Alice", "chat Bob /feed Alice", "info Alice").contains("health 20.0 food 20 saturation 20.0 fire 0"));
        assertTrue(run("chat Bob /fly Alice", "info Alice").contains("allowFlight true"));
        // A second /fly on the same player turns flight off.
        assertTrue(run("chat Bob /fly Alice", "info Alice").contains("Flight disabled for Alice."));
        run("perm Alice ultimateservercore.heal");
        // The heal node covers only the sender, and healing another player also needs heal.others.
        assertTrue(run("chat Alice /heal Bob").contains("[Alice] You do not have permission."));
        assertTrue(run("chat Alice /heal").contains("[Alice] Alice healed."));
        assertTrue(run("perm Alice ultimateservercore.heal.others", "chat Alice /heal Bob").contains("[Alice] Bob healed."));
        assertTrue(run("feed").contains("[console] Only players can use this command."));
    }

    @Test void adminStatusAndReloadWithEssentialsOff() throws Exception {
        assertTrue(run("usc").contains("UltimateServerCore v1.0 | modules: [auth"));
        assertTrue(run("chat Alice /usc reload").contains("[Alice] You do not have permission."));
        // Turning essentials off refuses its commands, but /skin, from another module, still
        // answers.
        config("modules.essentials", false);
        assertTrue(run("chat Alice /spawn").contains("[Alice] This module is disabled."));
        assertTrue(run("chat Alice /skin").contains("[Alice] Use /skin <username|reset>"));
    }

    @Test void tabCompletion() {
        run("chat Bob /setwarp shop", "chat Bob /setwarp stall", "chat Bob /setwarp arena", "chat Alice /sethome base");
        // Only names starting with s come back, so arena is left out.
        assertTrue(run("tab Alice warp s").contains("[tab] [shop, stall]"));
        // An empty last argument lists every home of the player.
        assertTrue(run("tab Alice home ").contains("[tab] [base]"));
        assertTrue(run("tab console usc r").contains("[tab] [reload]"));
        // The player argument completes from online names.
        assertTrue(run("tab Alice tp A").contains("[tab] [Alice]"));
    }
}
