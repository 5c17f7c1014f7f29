/*
 * Runs the PoggersRituals plug-in inside org.bukkit.Server and checks, per test, the console
 * output and the YAML files it leaves under a fresh temporary folder. start() builds the server,
 * which reads plugin.yml from the test class path and enables the plug-in, then joins Alice as an
 * op at (0, 64, 0) and Bob without op at (40, 70, -3). run() feeds lines to Server.exec and
 * returns only what was printed since its previous call, so each assertion sees just the output of
 * its own lines. Settings are changed with edit() and then picked up by /poggersrituals reload, or
 * in one test by stopping and building a new server.
 */
package me.evlanex.poggersRituals;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console lines, as a user does. */
class PoggersRitualsTest {
    /**
     * JUnit gives each test a new empty folder, so config.yml and crafts.yml are absent until the
     * plug-in writes them at enable.
     */
    @TempDir
    Path dir;
    /**
     * Collects everything the server prints; run() drains it after each batch of lines.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;
    String started;

    @BeforeEach
    void start() throws Exception {
        // Autoflush with UTF-8 keeps the § colour codes intact when run() decodes the bytes with
        // the same charset.
        server = new Server(dir.toFile(), getClass().getClassLoader(), new PrintStream(out, true, UTF_8));
        // Because run() drains everything printed so far, started also holds what the constructor
        // printed while enabling the plug-in.
        started = run("join Alice op", "join Bob 40 70 -3");
    }

    /** Runs console lines; returns what the server printed since the last call. */
    String run(String... lines) {
        // The result of exec is ignored, and a call with no lines only drains output already
        // printed, as after a direct server.exec("stop").
        for (String line : lines) server.exec(line);
        String printed = out.toString(UTF_8);
        out.reset();
        return printed;
    }

    Path file(String name) { return dir.resolve("plugins/PoggersRituals/" + name); }

    void edit(String name, String from, String to) throws IOException {
        // String.replace changes every occurrence, and an absent from text leaves the file as it
        // was without any error.
        Files.writeString(file(name), Files.readString(file(name)).replace(from, to));
    }

    void assertHas(String text, String... parts) {
        // The message is built only on failure and shows the whole output that was searched.
        for (String part : parts) assertTrue(text.contains(part), () -> "no '" + part + "' in:\n" + text);
    }

    @Test
    void enableCreatesConfigAndCrafts() throws IOException {
        assertHas(started, "PoggersRituals enabled.");
        assertHas(Files.readString(file("config.yml")), "ritual-duration-seconds: 300");
        assertEquals("crafts: []\n", Files.readString(file("crafts.yml")));
        // With no argument the command returns its usage, which the server sends to the console
        // sender.
        assertHas(run("/poggersrituals"), "[CONSOLE] §eUsage: /PoggersRituals reload");
    }

    @Test
    void ritualRunsToItsEnd() throws IOException {
        edit("config.yml", "ritual-duration-seconds: 300", "ritual-duration-seconds: 1");
        // A one-second ritual lasts 20 ticks; "wait 0.1" runs round(0.1 × 20) = 2 ticks, enough
        // for the first particle to show but not the end.
        String begun = run("/poggersrituals reload", "hold Alice DIAMOND 3", "Alice /ritual", "wait 0.1", "status");
        // Alice stands on (0, 64, 0), so the block centre is (0.50, 64.00, 0.50) and the floating
        // item sits 3 higher at 67.00; Bob gets the broadcast, the bar shows 00:01, and Alice's
        // hand is emptied to AIR.
        assertHas(begun, "[Bob] §d§lAlice§r§6 has started a ritual at §6(0, 64, 0)", "chunk world 0,0 force-loaded",
                "sound ENTITY_WARDEN_EMERGE PLAYERS at world(0.50, 64.00, 0.50)", "players [Alice, Bob]", "[00:01]",
                "item DIAMOND x3 at world(0.50, 67.00, 0.50) gravity=false", "glowing=true", "hand Alice AIR", "SONIC_BOOM");
        // 22 more ticks make 24, past the 20 a one-second ritual lasts, so the end has run: chunk
        // released, bar emptied, item falling and pickable again, no task left.
        assertHas(run("wait 1.1", "status"), "chunk world 0,0 released", "ENTITY_ENDER_DRAGON_GROWL", "bars []",
                "gravity=true pickupDelay=0 invulnerable=false", "glowing=false removed=false", "tasks 0");
    }

    @Test
    void ritualcraftsWritesTheHeldItem() throws IOException {
        // Two swords named &6Blade are held, yet the file keeps amount 1 and the name with &
        // turned into §.
        run("hold Alice DIAMOND_SWORD 2 &6Blade", "Alice /ritualcrafts");
        assertHas(Files.readString(file("crafts.yml")), "type: DIAMOND_SWORD", "amount: 1", "display-name: §6Blade");
    }

    @Test
    void deletecraftsRemovesEveryMatchAndSaysWhenNoneMatch() throws IOException {
        // The same stick listed twice gives two entries, and a single /deletecrafts with a stack
        // of 5 removes both.
        run("hold Alice STICK", "Alice /ritualcrafts", "Alice /ritualcrafts");
        assertHas(run("hold Alice STICK 5", "Alice /deletecrafts"), "Removed from crafts.yml: §fStick");
        assertEquals("crafts: []\n", Files.readString(file("crafts.yml")));
        assertHas(run("Alice /deletecrafts"), "§eNo matching item found in crafts.yml.");
    }

    @Test
    void namedItemsMatchByNamePlainOnesByMaterial() {
        // One sword named Blade and one plain sword are listed.
        run("hold Alice DIAMOND_SWORD 1 Blade", "Alice /ritualcrafts", "hold Alice DIAMOND_SWORD", "Alice /ritualcrafts");
        // A sword named Other matches neither the named entry nor the plain one.
        assertHas(run("hold Alice DIAMOND_SWORD 1 Other", "Alice /deletecrafts"), "No matching item");
        // A plain sword removes only the plain entry, so the second try finds nothing left.
        assertHas(run("hold Alice DIAMOND_SWORD", "Alice /deletecrafts", "Alice /deletecrafts"), "Removed", "No matching");
        assertHas(run("hold Alice DIAMOND_SWORD 1 Blade", "Alice /deletecrafts"), "Removed from crafts.yml: §fBlade");
    }

    @Test
    void craftingAListedItemStartsTheRitual() {
        run("hold Alice DIAMOND_SWORD", "Alice /ritualcrafts", "hold Alice AIR");
        // Bob at (40, 70, -3) gives the item spot (40.50, 73.00, -2.50) and chunk 40 >> 4 = 2, -3
        // >> 4 = -1; the grid is emptied and the result cleared though Bob has no op.
        assertHas(run("craft Bob DIAMOND_SWORD DIAMOND:2 STICK", "status"), "craft cancelled, grid [null, null",
                "result AIR", "[Alice] §d§lBob§r§6 has started a ritual at §6(40, 70, -3)", "for §bDiamond Sword",
                "item DIAMOND_SWORD x1 at world(40.50, 73.00, -2.50) gravity=false", "chunk world 2,-1 force-loaded");
    }

    @Test
    void listedCraftIsBlockedDuringARitualAndUnlistedCraftsGoThrough() {
        run("hold Alice STICK", "Alice /ritualcrafts", "Alice /ritual");
        // A cancelled craft consumes nothing, so both diamonds stay in the first slot.
        assertHas(run("craft Bob STICK DIAMOND:2"), "Crafting blocked.", "craft cancelled, grid [DIAMOND x2, null");
        assertHas(run("craft Bob EMERALD DIAMOND:2"), "craft done, grid [DIAMOND x1, null");
        // The unlisted craft used one diamond and put the emerald in Bob's empty hand, while
        // Alice's ritual still counts as one task.
        assertHas(run("status"), "hand Bob EMERALD x1", "tasks 1");
    }

    @Test
    void ownersDeathShattersTheRitual() throws IOException {
        // Every "enabled: false" in config.yml becomes true before the reload; the next test shows
        // deaths shatter nothing while it is off.
        edit("config.yml", "enabled: false", "enabled: true");
        run("/poggersrituals reload", "hold Alice DIAMOND", "Alice /ritual");
        // Bob receives the broadcast, and the item, bar, chunk and task are all undone.
        assertHas(run("die Alice", "status"), "sound BLOCK_GLASS_BREAK PLAYERS", "[Bob] §c§lRitual shattered! §7Alice died.",
                "removed=true", "bars []", "force-loaded chunks []", "tasks 0");
    }

    @Test
    void otherDeathsOrDisabledCancelLeaveTheRitualRunning() throws IOException {
        run("hold Alice DIAMOND", "Alice /ritual");
        // Alice's death changes nothing while the setting is still off.
        assertFalse(run("die Alice").contains("shattered"));
        edit("config.yml", "enabled: false", "enabled: true");
        // With the setting on, the death of Bob, who does not own the ritual, also leaves it
        // running.
        String after = run("/poggersrituals reload", "die Bob", "status");
        assertFalse(after.contains("shattered"));
        assertHas(after, "removed=false", "tasks 1");
    }

    @Test
    void joinerDuringARitualSeesTheBar() {
        run("hold Alice DIAMOND", "Alice /ritual");
        // Carol joins after the ritual began and is added to its bar.
        assertHas(run("join Carol", "status"), "players [Alice, Bob, Carol]");
    }

    @Test
    void reloadRereadsConfigAndCrafts() throws IOException {
        assertHas(run("tab /poggersrituals"), "tab [reload]");
        // A lower-case particle name is accepted by the reload, as the FLAME line below shows.
        edit("config.yml", "type: SONIC_BOOM", "type: flame");
        // The == key makes FileConfiguration read the entry as an ItemStack of type STICK.
        edit("crafts.yml", "crafts: []", "crafts:\n- {==: ItemStack, type: STICK}");
        assertHas(run("/poggersrituals reload", "craft Bob STICK", "wait 0.1", "status"), "reloaded config and crafts.yml",
                "craft cancelled", "has started a ritual", "FLAME count 6");
    }

    @Test
    void particleTypeFallsBackToSonicBoomAndDustColourIsClamped() throws Exception {
        edit("config.yml", "type: SONIC_BOOM", "type: NOPE");
        // 2 ticks after start the fallback particle has been spawned once.
        assertHas(run("/poggersrituals reload", "hold Alice DIAMOND", "Alice /ritual", "wait 0.1", "status"),
                "WARNING [PoggersRituals] Invalid particle.type 'NOPE', falling back to SONIC_BOOM.", "SONIC_BOOM count 0");
        // stop disables this server's plug-in; start() then builds a second server on the same
        // folder, so the edited file is read at enable rather than by reload.
        server.exec("stop");
        edit("config.yml", "type: NOPE", "type: DUST");
        // A green channel of 300 is clamped to 255, the top of what Color.fromRGB accepts, giving
        // rgb(0, 255, 230).
        edit("config.yml", "g: 230", "g: 300");
        start();
        assertHas(run("hold Alice DIAMOND", "Alice /ritual", "wait 0.1", "status"),
                "DUST count 0", "rgb(0, 255, 230) size 1.2");
    }

    @Test
    void refusals() {
        assertHas(run("Alice /ritual"), "[Alice] §cYou must hold an item.");
        assertHas(run("Alice /deletecrafts"), "[Alice] §cHold the item you want to remove.");
        // Bob has no op, so both commands are refused, no bar is shown and his stick stays in
        // hand.
        assertHas(run("hold Bob STICK", "Bob /ritual", "Bob /poggersrituals reload", "status"),
                "[Bob] §cYou don't have permission.", "bars []", "hand Bob STICK");
        assertHas(run("/ritual"), "[CONSOLE] §cPlayers only.");
        // Alice's stick ritual is still running when she tries again with a diamond.
        assertHas(run("hold Alice STICK", "Alice /ritual", "hold Alice DIAMOND", "Alice /ritual"),
                "[Alice] §cA ritual is already in progress. Please wait.");
    }

    @Test
    void stopDuringARitualUndoesIt() {
        run("hold Alice DIAMOND", "Alice /ritual");
        // exec answers false for stop, after onDisable has run and status has been printed.
        assertFalse(server.exec("stop"));
        assertHas(run(), "chunk world 0,0 released", "bars []", "removed=true", "force-loaded chunks []", "tasks 0");
    }
}
