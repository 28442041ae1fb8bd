/*
 * Holds one player's record as Gson-mapped fields. The UUID and both timestamps are kept as text
 * and are converted to UUID or Instant only by the AsUUID and AsInstant getters, so stored text
 * passes through load and save unchanged. Playtime is a whole-minute counter that grows through
 * addPlaytimeMinutes. Most setters come in pairs: one takes the text form, the other takes the
 * typed value and stores its toString().
 */
package com.evrifen.data;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.util.UUID;

/** Data class representing a player's playtime information. */
public class PlayerPlaytimeData {

  @SerializedName("playerUUID")
  private String playerUUID;

  @SerializedName("username")
  private String username;

  @SerializedName("playtimeMinutes")
  private long playtimeMinutes;

  @SerializedName("lastSeen")
  private String lastSeen; // ISO 8601 timestamp

  @SerializedName("firstJoin")
  private String firstJoin; // ISO 8601 timestamp

  // Default constructor for Gson
  public PlayerPlaytimeData() {}

  /**
   * A new record starts at zero minutes, and firstJoin and lastSeen each come from their own
   * Instant.now() call. A null UUID throws NullPointerException on toString().
   */
  public PlayerPlaytimeData(UUID playerUUID, String username) {
    this.playerUUID = playerUUID.toString();
    this.username = username;
    this.playtimeMinutes = 0;
    this.firstJoin = Instant.now().toString();
    this.lastSeen = Instant.now().toString();
  }

  /** Constructs PlayerPlaytimeData with all fields given explicitly. */
  public PlayerPlaytimeData(
      String playerUUID, String username, long playtimeMinutes, String lastSeen, String firstJoin) {
    // The strings are stored without parsing, so bad UUID or timestamp text fails only later, in
    // the typed getters.
    this.playerUUID = playerUUID;
    this.username = username;
    this.playtimeMinutes = playtimeMinutes;
    this.lastSeen = lastSeen;
    this.firstJoin = firstJoin;
  }

  public String getPlayerUUID() {
    return playerUUID;
  }

  public UUID getPlayerUUIDAsUUID() {
    // UUID.fromString throws IllegalArgumentException when the text is not in UUID form.
    return UUID.fromString(playerUUID);
  }

  public String getUsername() {
    return username;
  }

  public long getPlaytimeMinutes() {
    return playtimeMinutes;
  }

  public String getLastSeen() {
    return lastSeen;
  }

  public Instant getLastSeenAsInstant() {
    // Instant.parse throws DateTimeParseException unless the text is an ISO-8601 instant, which is
    // the form Instant.toString writes.
    return Instant.parse(lastSeen);
  }

  public String getFirstJoin() {
    return firstJoin;
  }

  public Instant getFirstJoinAsInstant() {
    return Instant.parse(firstJoin);
  }

  public void setPlayerUUID(String playerUUID) {
    this.playerUUID = playerUUID;
  }

  public void setPlayerUUID(UUID playerUUID) {
    this.playerUUID = playerUUID.toString();
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPlaytimeMinutes(long playtimeMinutes) {
    this.playtimeMinutes = playtimeMinutes;
  }

  public void addPlaytimeMinutes(long minutes) {
    // There is no clamp: a negative argument lowers the total, and the long sum is unchecked.
    this.playtimeMinutes += minutes;
  }

  public void setLastSeen(String lastSeen) {
    this.lastSeen = lastSeen;
  }

  public void setLastSeen(Instant lastSeen) {
    // Stores Instant.toString(), the same form getLastSeenAsInstant parses back.
    this.lastSeen = lastSeen.toString();
  }

  /** Updates the lastSeen timestamp to the current time. */
  public void updateLastSeen() {
    this.lastSeen = Instant.now().toString();
  }

  public void setFirstJoin(String firstJoin) {
    this.firstJoin = firstJoin;
  }

  public void setFirstJoin(Instant firstJoin) {
    this.firstJoin = firstJoin.toString();
  }

  @Override
  public String toString() {
    return "PlayerPlaytimeData{"
        + "playerUUID='"
        + playerUUID
        + '\''
        + ", username='"
        + username
        + '\''
        + ", playtimeMinutes="
        + playtimeMinutes
        + ", lastSeen='"
        + lastSeen
        + '\''
        + ", firstJoin='"
        + firstJoin
        + '\''
        + '}';
  }
}
