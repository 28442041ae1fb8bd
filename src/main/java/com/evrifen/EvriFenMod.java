package com.evrifen;

import com.evrifen.command.PlaytimeCommand;
import com.evrifen.manager.PlaytimeDataManager;
import com.evrifen.tracker.PlaytimeTracker;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Main entry point for the Simple Playtime mod. */
public class EvriFenMod implements ModInitializer {

  public static final String MOD_ID = "simple-playtime";
  public static final String MOD_NAME = "Simple Playtime";
  public static final String MOD_VERSION = "1.0.0";

  public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

  /**
   * These fields stay null until SERVER_STARTING runs, so the getters return null and
   * isInitialized() returns false before then. Each server start builds new instances and replaces
   * the previous ones.
   */
  private static PlaytimeDataManager dataManager;
  private static PlaytimeTracker playtimeTracker;
  private static PlaytimeCommand playtimeCommand;

  @Override
  public void onInitialize() {
    LOGGER.info("Initializing {} v{}", MOD_NAME, MOD_VERSION);

    // Any registration failure is logged and then rethrown wrapped, so the loader sees
    // initialization fail instead of running with some handlers registered and others not.
    try {
      // Register event handlers (components will be initialized when server starts)
      registerEventHandlers();

      // Register commands
      registerCommands();

      LOGGER.info("{} v{} initialized successfully!", MOD_NAME, MOD_VERSION);

    } catch (Exception e) {
      LOGGER.error("Failed to initialize {} v{}: {}", MOD_NAME, MOD_VERSION, e.getMessage(), e);
      throw new RuntimeException("Mod initialization failed", e);
    }
  }

  /** Initialize core components. */
  private void initializeComponents() {
    LOGGER.info("Initializing core components...");

    // Initialize data manager (before server context)
    dataManager = new PlaytimeDataManager();
    LOGGER.debug("PlaytimeDataManager initialized");

    // Initialize tracker
    playtimeTracker = new PlaytimeTracker(dataManager);
    LOGGER.debug("PlaytimeTracker initialized");

    // Initialize command handler
    playtimeCommand = new PlaytimeCommand(dataManager, playtimeTracker);
    LOGGER.debug("PlaytimeCommand initialized");

    LOGGER.info("Core components initialized successfully");
  }

  /** Initialize core components with server instance for data persistence. */
  private void initializeComponentsWithServer(MinecraftServer server) {
    LOGGER.info("Initializing core components with server instance...");

    // Initialize data manager with server context
    dataManager = new PlaytimeDataManager(server);
    LOGGER.debug("PlaytimeDataManager initialized with server");

    // Initialize tracker
    playtimeTracker = new PlaytimeTracker(dataManager);
    LOGGER.debug("PlaytimeTracker initialized");

    // Initialize command handler
    playtimeCommand = new PlaytimeCommand(dataManager, playtimeTracker);
    LOGGER.debug("PlaytimeCommand initialized");

    LOGGER.info("Core components initialized successfully with server");
  }

  /** Register Fabric event handlers. */
  private void registerEventHandlers() {
    LOGGER.info("Registering event handlers...");

    // Server startup handler
    ServerLifecycleEvents.SERVER_STARTING.register(
        server -> {
          // The order matters here: the components are built around this server first, then
          // loadData runs, and the tracker only gets onServerStarting after the data is
          // loaded.
          LOGGER.info("Server starting - initializing components with server context...");

          // Initialize components with server instance
          initializeComponentsWithServer(server);

          // Load data after components are initialized
          dataManager.loadData();
          playtimeTracker.onServerStarting(server);
        });

    // Server started handler
    ServerLifecycleEvents.SERVER_STARTED.register(
        server -> {
          LOGGER.info("Server started - playtime tracking active");
          playtimeTracker.onServerStarted(server);
        });

    // Server stopping handler
    ServerLifecycleEvents.SERVER_STOPPING.register(
        server -> {
          LOGGER.info("Server stopping - saving playtime data...");
          // The tracker's stopping hook runs before saveData, so anything it records on stop
          // is included in the save.
          playtimeTracker.onServerStopping(server);
          dataManager.saveData();
        });

    LOGGER.info("Event handlers registered successfully");
  }

  /** Register commands. */
  private void registerCommands() {
    LOGGER.info("Registering commands...");

    // The callback fires each time the host builds a dispatcher, before SERVER_STARTING too. The
    // registered nodes look up the playtimeCommand field when they run, so they use the instance
    // of the current server start.
    CommandRegistrationCallback.EVENT.register(
        (dispatcher, registryAccess, environment) -> {
          PlaytimeCommand.register(dispatcher, registryAccess);
        });

    LOGGER.info("Commands registered successfully");
  }

  /** Get the data manager instance. */
  public static PlaytimeDataManager getDataManager() {
    return dataManager;
  }

  /** Get the playtime tracker instance. */
  public static PlaytimeTracker getPlaytimeTracker() {
    return playtimeTracker;
  }

  /** Get the playtime command instance. */
  public static PlaytimeCommand getPlaytimeCommand() {
    return playtimeCommand;
  }

  /** Check if the mod is properly initialized. */
  public static boolean isInitialized() {
    // This is true only when all three components are set. The server initializer always assigns
    // them together.
    return dataManager != null && playtimeTracker != null && playtimeCommand != null;
  }

  /** Get formatted mod information string. */
  public static String getModInfo() {
    // This gives "Simple Playtime v1.0.0 (ID: simple-playtime)".
    return String.format("%s v%s (ID: %s)", MOD_NAME, MOD_VERSION, MOD_ID);
  }

  /** Shutdown the mod and cleanup resources. */
  public static void shutdown() {
    LOGGER.info("Shutting down {} v{}", MOD_NAME, MOD_VERSION);

    // The tracker shuts down before the final save. The null checks let this run before any server
    // has started. Errors are logged and not rethrown, so the caller's shutdown continues.
    try {
      if (playtimeTracker != null) {
        playtimeTracker.shutdown();
      }

      if (dataManager != null) {
        // Ensure final save
        dataManager.saveData();
      }

      LOGGER.info("{} v{} shutdown complete", MOD_NAME, MOD_VERSION);

    } catch (Exception e) {
      LOGGER.error("Error during shutdown: {}", e.getMessage(), e);
    }
  }
}
