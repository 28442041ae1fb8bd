/*
 * Is the root object written to and read from the JSON store: a map of player records plus one
 * PlaytimeConfig. Both constructors create an empty HashMap, and the convenience methods act
 * directly on that map through a string key, named uuid in their parameters.
 */
package com.evrifen.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/** Main storage container for all playtime data and configuration. */
public class PlaytimeStorage {

  @SerializedName("players")
  private Map<String, PlayerPlaytimeData> players;

  @SerializedName("config")
  private PlaytimeConfig config;

  // Default constructor
  public PlaytimeStorage() {
    this.players = new HashMap<>();
    this.config = new PlaytimeConfig();
  }

  public PlaytimeStorage(PlaytimeConfig config) {
    this.players = new HashMap<>();
    this.config = config;
  }

  // Getters
  public Map<String, PlayerPlaytimeData> getPlayers() {
    // Returns the live map, so changes made by callers change the storage itself.
    return players;
  }

  public PlaytimeConfig getConfig() {
    return config;
  }

  // Setters
  public void setPlayers(Map<String, PlayerPlaytimeData> players) {
    // Keeps the given map by reference. After a null map, every convenience method throws
    // NullPointerException.
    this.players = players;
  }

  public void setConfig(PlaytimeConfig config) {
    this.config = config;
  }

  // Convenience methods
  public PlayerPlaytimeData getPlayer(String uuid) {
    return players.get(uuid);
  }

  public void addPlayer(String uuid, PlayerPlaytimeData playerData) {
    // put replaces any record already under the same key, and nothing checks that the key matches
    // the record's playerUUID.
    players.put(uuid, playerData);
  }

  public void removePlayer(String uuid) {
    players.remove(uuid);
  }

  public boolean hasPlayer(String uuid) {
    return players.containsKey(uuid);
  }

  public int getPlayerCount() {
    return players.size();
  }

  @Override
  public String toString() {
    // Prints only the player count, not the records themselves.
    return "PlaytimeStorage{"
        + "players="
        + players.size()
        + " players"
        + ", config="
        + config
        + '}';
  }
}
