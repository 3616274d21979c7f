/*
 * Checks the protection modules. The advertising filter is tested in chat and commands, with a
 * whitelist, custom patterns, a chat switch and a bypass node. Join floods are limited per address
 * and overall. The movement checks cover speed and hovering, and skip creative players and players
 * who have not registered.
 */
package com.quavitec.servercore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {
    /**
     * AD is a chat line carrying a domain name, and BLOCKED is the reply each refused line must
     * print.
     */
    static final String AD = "chat Alice join play.example.net now", BLOCKED = "[Alice] Advertising is not allowed.";

    @BeforeEach void alice() { login("Alice"); }
    /**
     * Builds n move lines at x and z 0.5, with y starting at y0 and changing by dy each step.
     */
    String moves(String player, int n, double y0, double dy) { return run(IntStream.range(0, n).mapToObj(i -> "move " + player + " 0.5 " + (y0 + i * dy) + " 0.5").toArray(String[]::new)); }

    @Test void advertisingIsBlockedInChatAndCommandsAndPunishedOnTheNextTick() throws Exception {
        // A domain, an address with a port, and a domain inside a command each give exactly one
        // refusal and nothing else.
        assertEquals(BLOCKED + "\n" + BLOCKED + "\n" + BLOCKED + "\n", run(AD, "chat Alice 203.0.113.9:25565", "chat Alice /msg Bob play.example.net"));
        assertTrue(run("chat Alice hello there").contains("<Alice> hello there"));
        config("anti-advertising.punish-command", "fly %player%");
        assertFalse(run(AD).contains("Flight"));
        // The punish command runs as the console on the next tick, not within the chat line.
        assertTrue(run("wait 1").contains("[console] Flight enabled for Alice."));
    }

    @Test void whitelistFirstPatternsOnOriginalTextThenSwitchesAndBypass() throws Exception {
        // The whitelist entry in capitals still lets the lower-case domain through.
        config("anti-advertising.whitelist", List.of("EXAMPLE.NET"));
        assertTrue(run(AD).contains("<Alice> join"));
        // A custom pattern matches case as written, so Buy is caught and buy is not.
        config("anti-advertising.patterns", List.of("Buy"));
        assertTrue(run("chat Alice Buy now").contains(BLOCKED));
        assertTrue(run("chat Alice buy now").contains("<Alice> buy now"));
        config("anti-advertising.block-chat", false);
        // With chat blocking off, chat passes, but commands are still checked.
        assertTrue(run("chat Alice Buy now", "chat Alice /warp Buy").contains("<Alice> Buy now\n" + BLOCKED));
        config("anti-advertising.block-chat", true);
        config("modules.anti-advertising", false);
        assertTrue(run("chat Alice Buy now").contains("<Alice> Buy now"));
        config("modules.anti-advertising", true);
        // The bypass node lets a player through while the module is on.
        assertTrue(run("perm Alice ultimateservercore.protection.bypass", "chat Alice Buy now").contains("<Alice> Buy now"));
    }

    @Test void joinFloodsAreRefusedPerAddressAndOverall() {
        // Four joins from one address pass, and the fifth is refused.
        assertFalse(run("join B1 127.0.1.1", "join B2 127.0.1.1", "join B3 127.0.1.1", "join B4 127.0.1.1").contains("[refused]"));
        assertTrue(run("join B5 127.0.1.1").contains("[refused] B5: Too many connections."));
        for (int i = 6; i <= 11; i++) assertFalse(run("join B" + i + " 127.0.2." + i).contains("[refused]"), "join " + i);
        // B12 comes from an unused address, so its refusal comes from the overall limit, not the
        // per-address one.
        assertTrue(run("join B12 127.0.3.1").contains("[refused] B12: Too many connections."));
    }

    @Test void speedIsFlaggedWithSetbackWarningAndKick() {
        // A 5.5-block jump in one move is undone, back to the join point.
        assertTrue(run("move Alice 6 64 0.5", "info Alice").contains("world 0.5 64.0 0.5"));
        assertTrue(run("move Alice 1 64 0.5", "move Alice 1.5 64 0.5", "move Alice 2 64 0.5", "info Alice").contains("world 2.0 64.0 0.5"));
        // Repeated moves to 6 from the set-back spot are flagged each time. Of the seven here, the
        // second warns and the seventh kicks.
        assertFalse(run("move Alice 6 64 0.5").contains("Warning"));
        assertTrue(run("move Alice 6 64 0.5").contains("[Alice] Warning: suspicious movement detected."));
        String out = run("move Alice 6 64 0.5", "move Alice 6 64 0.5", "move Alice 6 64 0.5", "move Alice 6 64 0.5");
        assertFalse(out.contains("Warning") || out.contains("[kick]"));
        assertTrue(run("move Alice 6 64 0.5").contains("[kick] Alice: Unfair movement detected."));
    }

    @Test void creativeAndUnauthenticatedPlayersAreNotChecked() {
        run("set Alice gamemode CREATIVE", "join Carol 127.0.0.30");
        for (int i = 0; i < 8; i++) assertFalse(run("move Alice " + (i * 5) + " 64 0.5", "move Carol 9 64 9").contains("[kick]"));
        // Alice in creative moved 5 blocks a step without a setback and ended at 35, and Carol,
        // not registered, was never kicked.
        assertTrue(run("info Alice").contains("world 35.0 64.0 0.5"));
    }

    @Test void hoveringIsFlaggedAfterMaxAirTicksButFallingAndSwimmingAreNot() {
        // 81 moves hovering in air at y 70 pass.
        moves("Alice", 81, 70, 0);
        assertTrue(run("info Alice").contains("world 0.5 70.0 0.5"));
        // The 82nd such move sends Alice back down to the ground at 64.
        moves("Alice", 1, 70, 0);
        assertTrue(run("info Alice").contains("world 0.5 64.0 0.5"));
        // Falling one block a move is not hovering, so after 101 moves she is at 300 minus 100,
        // which is 200.
        moves("Alice", 101, 300, -1);
        assertTrue(run("info Alice").contains("world 0.5 200.0 0.5"));
        run("move Alice 0.5 64 0.5");
        // At y 62 with x below 0 the blocks are water, so 100 swimming moves from x -0.3 to -10.2
        // are not flagged.
        run(IntStream.range(3, 103).mapToObj(i -> "move Alice " + (-i / 10.0) + " 62 0.5").toArray(String[]::new));
        assertTrue(run("info Alice").contains("world -10.2 62.0 0.5"));
    }
}
