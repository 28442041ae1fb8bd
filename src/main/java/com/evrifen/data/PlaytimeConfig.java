/*
 * Holds tracking settings and a last-saved timestamp as Gson fields, with defaults set in field
 * initializers. Gson builds the object through the no-arg constructor, so keys missing from the
 * JSON keep those defaults, and lastSaved starts at the construction time until the JSON overrides
 * it. The timestamp is text, parsed only by getLastSavedAsInstant, and updateLastSaved stamps the
 * current time. The class only stores values and does not check them.
 */
package com.evrifen.data;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;

/** Configuration settings for the playtime tracking system. */
public class PlaytimeConfig {

  @SerializedName("version")
  private String version = "1.0.0";

  @SerializedName("lastSaved")
  private String lastSaved;

  @SerializedName("enableBackups")
  private boolean enableBackups = true;

  /**
   * Both maxBackups and saveIntervalMinutes default to 5, and their setters accept any int,
   * including zero or negative values.
   */
  @SerializedName("maxBackups")
  private int maxBackups = 5;

  @SerializedName("saveIntervalMinutes")
  private int saveIntervalMinutes = 5;

  @SerializedName("trackingEnabled")
  private boolean trackingEnabled = true;

  // Default constructor
  public PlaytimeConfig() {
    // Setting lastSaved here gives getLastSavedAsInstant parseable text even before any save.
    this.lastSaved = Instant.now().toString();
  }

  public PlaytimeConfig(String version) {
    // Calling this() first sets the defaults and the timestamp, and then the argument replaces the
    // "1.0.0" default version.
    this();
    this.version = version;
  }

  // Getters
  public String getVersion() {
    return version;
  }

  public String getLastSaved() {
    return lastSaved;
  }

  public Instant getLastSavedAsInstant() {
    // Throws DateTimeParseException if setLastSaved(String) stored text that is not an ISO-8601
    // instant.
    return Instant.parse(lastSaved);
  }

  public boolean isEnableBackups() {
    return enableBackups;
  }

  public int getMaxBackups() {
    return maxBackups;
  }

  public int getSaveIntervalMinutes() {
    return saveIntervalMinutes;
  }

  public boolean isTrackingEnabled() {
    return trackingEnabled;
  }

  // Setters
  public void setVersion(String version) {
    this.version = version;
  }

  public void setLastSaved(String lastSaved) {
    this.lastSaved = lastSaved;
  }

  public void setLastSaved(Instant lastSaved) {
    this.lastSaved = lastSaved.toString();
  }

  public void updateLastSaved() {
    this.lastSaved = Instant.now().toString();
  }

  public void setEnableBackups(boolean enableBackups) {
    this.enableBackups = enableBackups;
  }

  public void setMaxBackups(int maxBackups) {
    this.maxBackups = maxBackups;
  }

  public void setSaveIntervalMinutes(int saveIntervalMinutes) {
    this.saveIntervalMinutes = saveIntervalMinutes;
  }

  public void setTrackingEnabled(boolean trackingEnabled) {
    this.trackingEnabled = trackingEnabled;
  }

  @Override
  public String toString() {
    return "PlaytimeConfig{"
        + "version='"
        + version
        + '\''
        + ", lastSaved='"
        + lastSaved
        + '\''
        + ", enableBackups="
        + enableBackups
        + ", maxBackups="
        + maxBackups
        + ", saveIntervalMinutes="
        + saveIntervalMinutes
        + ", trackingEnabled="
        + trackingEnabled
        + '}';
  }
}
