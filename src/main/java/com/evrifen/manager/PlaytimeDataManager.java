/*
 * Keeps the whole playtime database in one in-memory storage object and persists it as a
 * pretty-printed JSON file under a config directory. Construction resolves the paths, creates the
 * data and backup directories, then loads the file, so storage is usable as soon as the object
 * exists. Lookups and updates act only on the in-memory storage, and nothing reaches disk until
 * saveData or forceSave runs. A save can first copy the current file into the backup directory and
 * prune the oldest copies to the configured limit. A file that fails to load is copied aside
 * before empty storage takes its place.
 */
package com.evrifen.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evrifen.EvriFenMod;
import com.evrifen.data.PlayerPlaytimeData;
import com.evrifen.data.PlaytimeConfig;
import com.evrifen.data.PlaytimeStorage;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * Manages reading from and writing to the JSON database file
 * Handles backup creation and data persistence
 */
public class PlaytimeDataManager {
    private static final String CONFIG_DIR = "config/evrifen";
    private static final String DATA_FILE = "playtime_data.json";
    private static final String BACKUP_DIR = "backup";
    
    private final Gson gson;
    private final Path configPath;
    private final Path dataFilePath;
    private final Path backupPath;
    
    /**
     * Replaced as a whole by loadData, so a reference obtained earlier from getStorage keeps
     * pointing at the old object after a reload.
     */
    private PlaytimeStorage storage;
    /**
     * Stays null with the no-argument constructor, so the paths then come from the game directory.
     */
    private MinecraftServer server;
    
    public PlaytimeDataManager() {
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.configPath = getConfigPath();
        this.dataFilePath = configPath.resolve(DATA_FILE);
        this.backupPath = configPath.resolve(BACKUP_DIR);
        this.storage = new PlaytimeStorage();
        
        initializeDirectories();
        loadData();
    }
    
    /**
     * The server is assigned before getConfigPath runs, because that method reads this field to
     * choose the directory outside a client environment.
     */
    public PlaytimeDataManager(MinecraftServer server) {
        this.server = server;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.configPath = getConfigPath();
        this.dataFilePath = configPath.resolve(DATA_FILE);
        this.backupPath = configPath.resolve(BACKUP_DIR);
        this.storage = new PlaytimeStorage();
        
        initializeDirectories();
        loadData();
    }
    
    private Path getConfigPath() {
        // Get config directory based on environment (server vs client)
        if (FabricLoader.getInstance().getEnvironmentType().name().equals("CLIENT")) {
            return FabricLoader.getInstance().getGameDir().resolve(CONFIG_DIR);
        } else {
            // Server environment - use the server's config directory
            if (server != null) {
                return server.method_3831().resolve(CONFIG_DIR);
            } else {
                // Fallback if server not available yet
                return FabricLoader.getInstance().getGameDir().resolve(CONFIG_DIR);
            }
        }
    }
    
    private void initializeDirectories() {
        try {
            Files.createDirectories(configPath);
            Files.createDirectories(backupPath);
            EvriFenMod.LOGGER.info("Initialized Simple Playtime directories");
        } catch (IOException e) {
            EvriFenMod.LOGGER.error("Failed to create directories", e);
        }
    }
    
    public void loadData() {
        // A missing file yields empty storage, and the save below writes the first file. No backup
        // is made for it, because createBackup returns while no file exists yet.
        if (!Files.exists(dataFilePath)) {
            EvriFenMod.LOGGER.info("No existing playtime data found, creating new storage");
            storage = new PlaytimeStorage();
            saveData(); // Create the initial file
            return;
        }
        
        try (FileReader reader = new FileReader(dataFilePath.toFile())) {
            PlaytimeStorage loadedStorage = gson.fromJson(reader, PlaytimeStorage.class);
            
            // Gson returns null rather than throwing when the input holds no JSON value. This
            // starts fresh but, unlike the missing-file case, writes nothing.
            if (loadedStorage != null) {
                this.storage = loadedStorage;
                EvriFenMod.LOGGER.info("Loaded playtime data for {} players", storage.getPlayerCount());
            } else {
                EvriFenMod.LOGGER.warn("Loaded storage was null, creating new storage");
                storage = new PlaytimeStorage();
            }
        } catch (IOException | JsonSyntaxException e) {
            EvriFenMod.LOGGER.error("Failed to load playtime data, creating backup and new storage", e);
            // The unreadable file is copied aside first, because the next save overwrites it with
            // the new empty storage.
            createCorruptedDataBackup();
            storage = new PlaytimeStorage();
        }
    }
    
    public void saveData() {
        try {
            // Create backup before saving
            if (storage.getConfig().isEnableBackups()) {
                createBackup();
            }
            
            // Update last saved timestamp
            storage.getConfig().updateLastSaved();
            
            // Failures here and in the backup step are only logged, so callers never learn that a
            // save failed.
            try (FileWriter writer = new FileWriter(dataFilePath.toFile())) {
                gson.toJson(storage, writer);
                EvriFenMod.LOGGER.debug("Saved playtime data for {} players", storage.getPlayerCount());
            }
        } catch (IOException e) {
            EvriFenMod.LOGGER.error("Failed to save playtime data", e);
        }
    }
    
    private void createBackup() {
        if (!Files.exists(dataFilePath)) {
            return;
        }
        
        try {
            // Colons and dots from the ISO instant become hyphens so the text works as a file name
            // on common filesystems. Two saves at the same instant produce the same name;
            // Files.copy then throws because it does not replace existing files, and the error is
            // logged while the save goes on.
            String timestamp = DateTimeFormatter.ISO_INSTANT.format(Instant.now())
                    .replace(":", "-")
                    .replace(".", "-");
            
            Path backupFile = backupPath.resolve("playtime_data_backup_" + timestamp + ".json");
            Files.copy(dataFilePath, backupFile);
            
            // Clean up old backups
            cleanupOldBackups();
            
            EvriFenMod.LOGGER.debug("Created backup: {}", backupFile.getFileName());
        } catch (IOException e) {
            EvriFenMod.LOGGER.error("Failed to create backup", e);
        }
    }
    
    private void createCorruptedDataBackup() {
        try {
            String timestamp = DateTimeFormatter.ISO_INSTANT.format(Instant.now())
                    .replace(":", "-")
                    .replace(".", "-");
            
            // Uses a prefix other than the regular backups, so cleanupOldBackups never deletes
            // these copies.
            Path corruptedFile = backupPath.resolve("corrupted_data_" + timestamp + ".json");
            Files.copy(dataFilePath, corruptedFile);
            
            EvriFenMod.LOGGER.info("Created corrupted data backup: {}", corruptedFile.getFileName());
        } catch (IOException e) {
            EvriFenMod.LOGGER.error("Failed to create corrupted data backup", e);
        }
    }
    
    private void cleanupOldBackups() {
        try {
            File[] backupFiles = backupPath.toFile().listFiles((dir, name) -> 
                    name.startsWith("playtime_data_backup_") && name.endsWith(".json"));
            
            // For example, with maxBackups at 5 and seven matching files, the two with the oldest
            // modification times are deleted. listFiles returns null when the directory cannot be
            // read, which skips cleanup.
            if (backupFiles != null && backupFiles.length > storage.getConfig().getMaxBackups()) {
                // Sort by last modified date (oldest first)
                java.util.Arrays.sort(backupFiles, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                
                // Delete oldest backups
                int filesToDelete = backupFiles.length - storage.getConfig().getMaxBackups();
                for (int i = 0; i < filesToDelete; i++) {
                    // A failed delete is skipped without retry, so more files than the limit can
                    // remain.
                    if (backupFiles[i].delete()) {
                        EvriFenMod.LOGGER.debug("Deleted old backup: {}", backupFiles[i].getName());
                    }
                }
            }
        } catch (Exception e) {
            EvriFenMod.LOGGER.error("Failed to cleanup old backups", e);
        }
    }
    
    // Data access methods
    public PlayerPlaytimeData getPlayerData(UUID playerUUID) {
        // Players are keyed by the UUID's string form, the same key addOrUpdatePlayer stores
        // under; an unknown player gives null.
        return storage.getPlayer(playerUUID.toString());
    }
    
    public PlayerPlaytimeData getPlayerDataByUsername(String username) {
        // Linear, case-insensitive scan. If two stored players share a name ignoring case,
        // whichever the map yields first wins; null means no match.
        return storage.getPlayers().values().stream()
                .filter(data -> data.getUsername().equalsIgnoreCase(username))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Changes stay in memory until the next save. The username check below is case-sensitive, so a
     * change only in letter case is still recorded.
     */
    public PlayerPlaytimeData addOrUpdatePlayer(UUID playerUUID, String username) {
        String uuidString = playerUUID.toString();
        PlayerPlaytimeData playerData = storage.getPlayer(uuidString);
        
        if (playerData == null) {
            playerData = new PlayerPlaytimeData(playerUUID, username);
            storage.addPlayer(uuidString, playerData);
            EvriFenMod.LOGGER.info("Added new player: {} ({})", username, playerUUID);
        } else {
            // Update username in case it changed
            if (!playerData.getUsername().equals(username)) {
                String oldUsername = playerData.getUsername();
                playerData.setUsername(username);
                EvriFenMod.LOGGER.info("Updated username for {}: {} -> {}", 
                        playerUUID, oldUsername, username);
            }
        }
        
        // Last-seen is refreshed for new and returning players alike.
        playerData.updateLastSeen();
        return playerData;
    }
    
    public void addPlaytime(UUID playerUUID, long minutes) {
        // Minutes for a player never added through addOrUpdatePlayer are dropped without notice.
        PlayerPlaytimeData playerData = getPlayerData(playerUUID);
        if (playerData != null) {
            playerData.addPlaytimeMinutes(minutes);
            playerData.updateLastSeen();
        }
    }
    
    /**
     * Returns the live object, so edits made through it are written by the next save.
     */
    public PlaytimeStorage getStorage() {
        return storage;
    }
    
    public PlaytimeConfig getConfig() {
        return storage.getConfig();
    }
    
    // Manual save trigger, used when the server stops
    public void forceSave() {
        // Does the same as saveData, backup step included, then logs at info level.
        saveData();
        EvriFenMod.LOGGER.info("Force saved playtime data");
    }
}
