package com.evrifen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in a JVM of its own, so the mod is loaded here before any server starts. */
class EvriFenModLoadTest {

  @Test
  void loadsThroughFabricModJsonAndIsInitializedOnceAServerStarts(@TempDir Path runDir)
      throws Exception {
    MinecraftServer.loadMods();
    assertFalse(EvriFenMod.isInitialized());

    new MinecraftServer(runDir, System.out).start();
    assertTrue(EvriFenMod.isInitialized());
  }
}
