/*
 * Tests the playtime mod end to end. Each test starts a MinecraftServer over a prepared
 * playtime_data.json and feeds it console lines (join, leave, op, as, stop) or bare ticks. It then
 * checks the reply printed for each line and the JSON the mod wrote. Helpers build data files from
 * config and player JSON fragments, keyed by the same offline UUID the server derives from a name,
 * and read back players, minutes, lastSaved and backup files. All output goes into one buffer that
 * run() clears before each line, so a reply holds only that line's prints.
 */
package com.evrifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the mod through the stand-in server, as the host would. The mod is loaded once for the
 * JVM; each test starts its servers in run directories of their own, since the trackers of earlier
 * starts stay registered, as they do in the host.
 */
class PlaytimeServerTest {

  @TempDir static Path root;

  /**
   * There is a fresh buffer for each test instance, and every server the test starts prints into
   * it.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  @BeforeAll
  static void loadMod() throws Exception {
    MinecraftServer.loadMods();
  }

  @Test
  void dataFileIsCreatedLoadedOrKeptAsCorruptedBackup() throws IOException {
    // A null data file means nothing is written beforehand, so the mod must create the file
    // itself, with an empty players object.
    start("missing", null);
    assertEquals(0, data("missing").getAsJsonObject("players").size());

    // Steve's stored 125 minutes read as 2 hours 5 minutes, and he never joins this server, so the
    // reply says offline.
    MinecraftServer server = start("existing", dataFile("", player("Steve", 125)));
    run(server, "join Op");
    // Viewing another player's playtime needs level two, which the test server gives ops (level 4)
    // and not other players (level 0).
    run(server, "op Op");
    assertEquals(
        "[Op] Steve's playtime: 2 hours 5 minutes (offline)", run(server, "as Op playtime Steve"));

    // The player entry is cut after 60 characters, so the JSON can't parse. The exact text must be
    // kept in a corrupted_data_ file under backup, and the mod then starts with no players.
    String corrupted = "{\"players\": {" + player("Steve", 125).substring(0, 60);
    server = start("corrupted", corrupted);
    List<Path> kept = files("corrupted", "corrupted_data_");
    assertNotEquals(0, kept.size());
    assertEquals(corrupted, Files.readString(kept.get(0)));
    run(server, "join Op");
    run(server, "op Op");
    assertEquals(
        "[Op] Player 'Steve' not found or has no playtime data.",
        run(server, "as Op playtime Steve"));
  }

  @Test
  void joinRecordsThePlayerRejoiningRenamesAndLeavingSaves() throws IOException {
    MinecraftServer server = start("join", null);
    run(server, "join Steve");
    // This player has Steve's UUID under a new name. JOIN is fired directly because the server's
    // join line derives the UUID from the name, so no console line can rename a player.
    class_3222 renamed = new class_3222(UUID.fromString(uuid("Steve")), "Stevie");
    ServerPlayConnectionEvents.JOIN.invoker()
        .onPlayReady(new class_3244(renamed), new PacketSender() {}, server);
    // The server still holds the first Steve connection under "steve". Leaving saves, and the
    // single record, keyed by UUID, carries the newer name.
    run(server, "leave Steve");

    JsonObject players = data("join").getAsJsonObject("players");
    assertEquals(1, players.size());
    assertEquals("Stevie", players.getAsJsonObject(uuid("Steve")).get("username").getAsString());
  }

  @Test
  void ticksAutoSaveAfterSaveIntervalMinutesUnlessTrackingIsDisabled() throws IOException {
    // With a 2-minute interval at 20 ticks a second, the autosave falls due after 2 × 1200 = 2400
    // ticks: not yet after 1200, but by 2400.
    MinecraftServer server = start("ticks", dataFile("\"saveIntervalMinutes\": 2", ""));
    run(server, "join Steve");
    JsonElement lastSaved = lastSaved("ticks");
    tick(server, 1200);
    assertEquals(lastSaved, lastSaved("ticks"));
    tick(server, 1200);
    assertNotEquals(lastSaved, lastSaved("ticks"));
    // The ticks take almost no real time, so the autosave records Steve with 0 minutes, as no
    // whole minute of clock time has passed.
    assertEquals(0L, minutes("ticks", "Steve"));

    String untracked = "\"saveIntervalMinutes\": 1, \"trackingEnabled\": false";
    server = start("untracked", dataFile(untracked, ""));
    run(server, "join Steve");
    lastSaved = lastSaved("untracked");
    // With tracking off, even a full 1-minute interval of ticks leaves lastSaved unchanged.
    tick(server, 1200);
    assertEquals(lastSaved, lastSaved("untracked"));
  }

  /** The one test that waits for whole minutes to pass. */
  @Test
  void wholeMinutesAreCreditedOnLeaveEveryTwelveHundredTicksAndOnStop() throws Exception {
    MinecraftServer server = start("minutes", dataFile("\"saveIntervalMinutes\": 1", ""));
    // Times are measured from just before Alex and Steve join. Ann joins about 5 s later and the
    // test sleeps until 62 s, so Alex and Steve have a whole minute while Ann has about 57 s.
    long joined = System.currentTimeMillis();
    run(server, "join Alex");
    run(server, "join Steve");
    Thread.sleep(5_000);
    run(server, "join Ann");
    Thread.sleep(joined + 62_000 - System.currentTimeMillis());

    // Alex had nothing stored, so the reply counts his current session, and under five minutes it
    // is worded with "just".
    assertEquals("[Alex] Your playtime: just 1 minute", run(server, "as Alex playtime"));
    run(server, "leave Alex");
    assertEquals(1L, minutes("minutes", "Alex"));
    // 1200 ticks make the 1-minute interval, so the autosave credits online players their whole
    // minutes: Steve 1, and Ann 0 for her 57 s.
    tick(server, 1200);
    assertEquals(1L, minutes("minutes", "Steve"));
    assertEquals(0L, minutes("minutes", "Ann"));

    // At 68 s Ann has been online about 63 s, so stopping credits her first whole minute, while
    // Steve stays at 1.
    Thread.sleep(joined + 68_000 - System.currentTimeMillis());
    run(server, "stop");
    assertEquals(1L, minutes("minutes", "Ann"));
    assertEquals(1L, minutes("minutes", "Steve"));
  }

  @Test
  void playtimeShowsTheStoredMinutesAndRefusesTheConsole() throws IOException {
    MinecraftServer server = start("self", dataFile("", player("Steve", 125)));
    run(server, "join Steve");
    assertEquals("[Steve] Your playtime: 2 hours 5 minutes", run(server, "as Steve playtime"));
    assertEquals(
        "[Server] This command can only be executed by a player!", run(server, "playtime"));
  }

  @Test
  void playtimeOfAnotherPlayerNeedsLevelTwoAndAKnownName() throws IOException {
    MinecraftServer server = start("other", null);
    run(server, "join Alex");
    run(server, "join Steve");
    run(server, "op Steve");
    // Alex is not an op, so his commands run at level 0.
    assertEquals(
        "[Alex] You don't have permission to view other players' playtime!",
        run(server, "as Alex playtime Steve"));
    assertEquals(
        "[Steve] Player 'Bob' not found or has no playtime data.",
        run(server, "as Steve playtime Bob"));
    // The name matches case-insensitively, the reply uses the player's own spelling, and zero
    // minutes read as no playtime recorded.
    assertEquals(
        "[Steve] Alex's playtime: no playtime recorded (currently online)",
        run(server, "as Steve playtime aLEX"));
    run(server, "leave Alex");
    assertEquals(
        "[Steve] Alex's playtime: no playtime recorded (offline)",
        run(server, "as Steve playtime \"Alex\""));
  }

  @Test
  void stopSavesAndKeepsAtMostMaxBackups() throws IOException {
    // Leave and stop both save here, and with maxBackups at 2 the test expects exactly two backup
    // files afterwards.
    MinecraftServer server = start("backups", dataFile("\"maxBackups\": 2", ""));
    run(server, "join Alex");
    run(server, "leave Alex");
    run(server, "join Steve");
    run(server, "stop");
    // Steve never leaves, so only the save on stop can have written his record.
    assertNotNull(minutes("backups", "Steve"));
    assertEquals(2, files("backups", "playtime_data_backup_").size());

    server = start("no-backups", dataFile("\"enableBackups\": false", ""));
    run(server, "join Alex");
    run(server, "leave Alex");
    run(server, "stop");
    assertEquals(0, files("no-backups", "playtime_data_backup_").size());
  }

  @Test
  void shutdownStopsTrackingAndSaves() throws IOException {
    MinecraftServer server = start("shutdown", null);
    run(server, "join Alex");
    run(server, "join Steve");
    run(server, "op Steve");
    // This is called directly, with no stop line, so the server still lists Alex online. The mod
    // must still save him and report him offline.
    EvriFenMod.shutdown();
    assertNotNull(minutes("shutdown", "Alex"));
    assertEquals(
        "[Steve] Alex's playtime: no playtime recorded (offline)",
        run(server, "as Steve playtime Alex"));
  }

  /** Starts a server in its own run directory, over the given data file unless it is null. */
  private MinecraftServer start(String dir, String dataFile) throws IOException {
    if (dataFile != null) {
      Files.createDirectories(dataPath(dir).getParent());
      Files.writeString(dataPath(dir), dataFile);
    }
    MinecraftServer server = new MinecraftServer(root.resolve(dir), new PrintStream(output, true));
    server.start();
    return server;
  }

  /** Runs a console line and returns what it printed. */
  private String run(MinecraftServer server, String line) {
    output.reset();
    server.execute(line);
    // trim drops the trailing line break, so a one-line reply compares as plain text.
    return output.toString().trim();
  }

  /**
   * 1200 ticks stand for one minute at 20 ticks a second.
   */
  private static void tick(MinecraftServer server, int ticks) {
    for (int i = 0; i < ticks; i++) {
      server.tick();
    }
  }

  private static String uuid(String name) {
    // This is the same name-based offline UUID the server gives a joining player, so these keys
    // match the mod's records.
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))
        .toString();
  }

  private static String player(String name, long minutes) {
    // The reused %1$s puts the UUID both in the object key and in playerUUID.
    return String.format(
        "\"%1$s\": {\"playerUUID\": \"%1$s\", \"username\": \"%2$s\", \"playtimeMinutes\": %3$d}",
        uuid(name), name, minutes);
  }

  private static String dataFile(String config, String players) {
    // Config and players are raw JSON fragments, and passing "" for either leaves that object
    // empty.
    return "{\"players\": {" + players + "}, \"config\": {" + config + "}}";
  }

  private static Path dataPath(String dir) {
    return root.resolve(dir).resolve("config/evrifen/playtime_data.json");
  }

  private static JsonObject data(String dir) throws IOException {
    return JsonParser.parseString(Files.readString(dataPath(dir))).getAsJsonObject();
  }

  /** The time of the last save in the data file; null until the mod first writes it. */
  private static JsonElement lastSaved(String dir) throws IOException {
    return data(dir).getAsJsonObject("config").get("lastSaved");
  }

  /** The saved minutes of the named player, or null when the data file doesn't hold it. */
  private static Long minutes(String dir, String name) throws IOException {
    JsonElement player = data(dir).getAsJsonObject("players").get(uuid(name));
    return player == null ? null : player.getAsJsonObject().get("playtimeMinutes").getAsLong();
  }

  private static List<Path> files(String dir, String prefix) throws IOException {
    // Backups live in a backup folder beside the data file. toList collects the paths before
    // try-with-resources closes the directory stream.
    try (Stream<Path> files = Files.list(dataPath(dir).resolveSibling("backup"))) {
      return files.filter(file -> file.getFileName().toString().startsWith(prefix)).toList();
    }
  }
}
