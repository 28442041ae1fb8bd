package com.evrifen.tracker;

import com.evrifen.EvriFenMod;
import com.evrifen.manager.PlaytimeDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Handles background playtime tracking using server tick events
 * Automatically tracks playtime for all players and updates the data manager
 */
public class PlaytimeTracker {
    /**
     * Counts ticks only to decide when to update. The minutes credited come from wall-clock time,
     * so slow ticks lose no playtime.
     */
    private static final int TICKS_PER_MINUTE = 20 * 60; // 20 ticks per second * 60 seconds
    
    private final PlaytimeDataManager dataManager;
    private final Map<UUID, Long> playerJoinTimes;
    private final Map<UUID, Long> playerSessionTime;
    
    private int tickCounter = 0;
    private int saveCounter = 0;
    
    public PlaytimeTracker(PlaytimeDataManager dataManager) {
        this.dataManager = dataManager;
        this.playerJoinTimes = new HashMap<>();
        this.playerSessionTime = new HashMap<>();
        
        // Every instance registers its own listeners. Calling registerEvents again would add
        // duplicate handlers.
        registerEvents();
    }
    
    public void registerEvents() {
        // Register server tick event for background tracking
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        
        // Register player join/disconnect events
        ServerPlayConnectionEvents.JOIN.register(this::onPlayerJoin);
        ServerPlayConnectionEvents.DISCONNECT.register(this::onPlayerDisconnect);
        
        // Register server stopping event
        ServerLifecycleEvents.SERVER_STOPPING.register(this::onServerStopping);
        
        EvriFenMod.LOGGER.info("Registered playtime tracking events");
    }
    
    private void onServerTick(MinecraftServer server) {
        // Check if tracking is enabled
        if (!dataManager.getConfig().isTrackingEnabled()) {
            // Restart each player's uncounted period, so time while tracking is disabled is never credited
            playerJoinTimes.replaceAll((playerUUID, joinTime) -> System.currentTimeMillis());
            return;
        }
        
        tickCounter++;
        
        // Update playtime every minute (1200 ticks)
        if (tickCounter >= TICKS_PER_MINUTE) {
            updateAllPlayerPlaytime();
            tickCounter = 0;
            
            // Save data periodically
            saveCounter++;
            if (saveCounter >= dataManager.getConfig().getSaveIntervalMinutes()) {
                dataManager.saveData();
                saveCounter = 0;
                EvriFenMod.LOGGER.debug("Auto-saved playtime data");
            }
        }
    }
    
    private void onPlayerJoin(class_3244 handler, PacketSender sender, MinecraftServer server) {
        class_3222 player = handler.method_32311();
        UUID playerUUID = player.method_5667();
        String username = player.method_5477().getString();
        
        // Record join time
        long currentTime = System.currentTimeMillis();
        // Overwrites any earlier entry, so uncredited time from a previous join of the same UUID
        // is dropped.
        playerJoinTimes.put(playerUUID, currentTime);
        playerSessionTime.put(playerUUID, 0L);
        
        // Add player to data manager if not exists
        dataManager.addOrUpdatePlayer(playerUUID, username);
        
        EvriFenMod.LOGGER.info("Player {} ({}) joined - started tracking playtime", username, playerUUID);
    }
    
    private void onPlayerDisconnect(class_3244 handler, MinecraftServer server) {
        class_3222 player = handler.method_32311();
        UUID playerUUID = player.method_5667();
        String username = player.method_5477().getString();
        
        // Calculate final playtime for this session
        updatePlayerPlaytime(playerUUID);
        
        // Remove tracking data
        playerJoinTimes.remove(playerUUID);
        playerSessionTime.remove(playerUUID);
        
        // Save data when player leaves
        dataManager.saveData();
        
        EvriFenMod.LOGGER.info("Player {} ({}) disconnected - saved playtime data", username, playerUUID);
    }
    
    public void onServerStopping(MinecraftServer server) {
        EvriFenMod.LOGGER.info("Server stopping - saving all playtime data");
        
        // Update all online players' playtime before shutdown
        updateAllPlayerPlaytime();
        
        // Force save all data
        dataManager.forceSave();
        
        // Clear tracking data
        playerJoinTimes.clear();
        playerSessionTime.clear();
        
        EvriFenMod.LOGGER.info("Playtime data saved for server shutdown");
    }
    
    private void updateAllPlayerPlaytime() {
        // updatePlayerPlaytime only replaces values of existing keys. That is not a structural
        // change, so iterating here does not throw.
        for (UUID playerUUID : playerJoinTimes.keySet()) {
            updatePlayerPlaytime(playerUUID);
        }
    }
    
    private void updatePlayerPlaytime(UUID playerUUID) {
        Long joinTime = playerJoinTimes.get(playerUUID);
        if (joinTime == null) {
            return; // Player not being tracked
        }
        
        long currentTime = System.currentTimeMillis();
        long sessionTimeMs = currentTime - joinTime;
        // Whole minutes only. For example, 150000 ms gives 2 minutes.
        long sessionTimeMinutes = sessionTimeMs / (60 * 1000); // Convert to minutes
        
        // Only update if at least 1 minute has passed
        if (sessionTimeMinutes > 0) {
            // Add the playtime to the player's total
            dataManager.addPlaytime(playerUUID, sessionTimeMinutes);
            
            // Advance join time by the counted minutes, keeping the uncounted remainder
            playerJoinTimes.put(playerUUID, joinTime + sessionTimeMinutes * 60000L);
            
            // Track total session time
            Long totalSessionTime = playerSessionTime.get(playerUUID);
            // Accumulates the minutes credited during this session.
            if (totalSessionTime != null) {
                playerSessionTime.put(playerUUID, totalSessionTime + sessionTimeMinutes);
            }
            
            EvriFenMod.LOGGER.debug("Updated playtime for {}: +{} minutes", playerUUID, sessionTimeMinutes);
        }
    }
    
    /**
     * Get the minutes of a player's playtime not yet added to the total
     */
    public long getCurrentSessionTime(UUID playerUUID) {
        Long joinTime = playerJoinTimes.get(playerUUID);
        if (joinTime == null) {
            return 0;
        }
        
        long currentTime = System.currentTimeMillis();
        long sessionTimeMs = currentTime - joinTime;
        // Rounded down, and measured from the last credited point rather than the real join.
        return sessionTimeMs / (60 * 1000); // Convert to minutes
    }
    
    /**
     * Check if a player is currently being tracked (online)
     */
    public boolean isPlayerOnline(UUID playerUUID) {
        return playerJoinTimes.containsKey(playerUUID);
    }
    
    /**
     * Get the number of players currently being tracked
     */
    public int getTrackedPlayerCount() {
        return playerJoinTimes.size();
    }
    
    /**
     * Force update and save all player data immediately
     */
    public void forceUpdateAndSave() {
        updateAllPlayerPlaytime();
        dataManager.saveData();
        EvriFenMod.LOGGER.debug("Force updated and saved all playtime data");
    }
    
    public void onServerStarting(MinecraftServer server) {
        EvriFenMod.LOGGER.info("Server starting - initializing playtime tracking");
        // Clear any existing tracking data
        playerJoinTimes.clear();
        playerSessionTime.clear();
    }
    
    public void onServerStarted(MinecraftServer server) {
        EvriFenMod.LOGGER.info("Server started - playtime tracking is now active");
    }
    
    /**
     * Shutdown the playtime tracker cleanly
     */
    public void shutdown() {
        EvriFenMod.LOGGER.info("Shutting down playtime tracker");
        
        // Final update and clear tracking data
        updateAllPlayerPlaytime();
        playerJoinTimes.clear();
        playerSessionTime.clear();
        
        EvriFenMod.LOGGER.info("Playtime tracker shutdown complete");
    }
}
