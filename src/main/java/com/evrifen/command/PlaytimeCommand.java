/*
 * Defines the /playtime command tree and its two handlers, which reply with a player's stored
 * minutes plus the tracker's live session minutes, formatted by TimeFormatter. register is static,
 * and its executes callbacks fetch the instance from EvriFenMod.getPlaytimeCommand() only when the
 * command runs, so the dispatcher holds no particular PlaytimeCommand. Each instance reads through
 * the dataManager and tracker it was built with. The handlers return 1 after sending a result and
 * 0 after sending an error, which happens for sources that fail the player check, a failed
 * permission check or a missing record.
 */
package com.evrifen.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evrifen.EvriFenMod;
import com.evrifen.data.PlayerPlaytimeData;
import com.evrifen.manager.PlaytimeDataManager;
import com.evrifen.tracker.PlaytimeTracker;
import com.evrifen.util.TimeFormatter;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/** Handles /playtime commands for viewing player playtime statistics. */
public class PlaytimeCommand {

  /**
   * Used only by the instance handlers; the static register method never reads these fields.
   */
  private final PlaytimeDataManager dataManager;
  private final PlaytimeTracker tracker;

  public PlaytimeCommand(PlaytimeDataManager dataManager, PlaytimeTracker tracker) {
    this.dataManager = dataManager;
    this.tracker = tracker;
  }

  /** Register the playtime commands with Brigadier. */
  public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {

    // The bare literal runs the self handler, and the "player" child runs the lookup handler.
    // StringArgumentType.string() accepts one word or a double-quoted string, so an unquoted
    // argument stops at the first space.
    dispatcher.register(
        class_2170.method_9247("playtime")
            // /playtime - show own playtime
            .executes(context -> EvriFenMod.getPlaytimeCommand().executeSelfPlaytime(context))

            // /playtime <player> - show other player's playtime (permission required)
            .then(
                class_2170.method_9244("player", StringArgumentType.string())
                    .executes(
                        context -> EvriFenMod.getPlaytimeCommand().executePlayerPlaytime(context))));

    EvriFenMod.LOGGER.info("Registered /playtime command");
  }

  /** Execute /playtime - shows the executor's own playtime. */
  private int executeSelfPlaytime(CommandContext<class_2168> context)
      throws CommandSyntaxException {
    class_2168 source = context.getSource();

    // Sources for which method_43737 returns false get the player-only error here, before
    // method_9207 is called at the next step.
    if (!source.method_43737()) {
      source.method_9213(
          class_2561.method_43470("This command can only be executed by a player!")
              .method_27692(class_124.field_1061));
      return 0;
    }

    class_3222 player = source.method_9207();
    UUID playerUUID = player.method_5667();
    String username = player.method_5477().getString();

    // Get player data
    PlayerPlaytimeData playerData = dataManager.getPlayerData(playerUUID);
    // A null record ends the command with result 0, and the message asks the player to retry.
    if (playerData == null) {
      source.method_9213(
          class_2561.method_43470("No playtime data found. Please try again in a moment.")
              .method_27692(class_124.field_1061));
      return 0;
    }

    // Calculate total playtime with current session
    long totalPlaytime = playerData.getPlaytimeMinutes();
    // The display value adds the tracker's session minutes for this UUID to the stored total. For
    // example, 120 stored plus 15 in the session sends 135 to the formatter and to the debug log.
    long currentSession = tracker.getCurrentSessionTime(playerUUID);
    long displayPlaytime = totalPlaytime + currentSession;

    // Format and send message
    String formattedTime = TimeFormatter.formatPlaytimeForChat(displayPlaytime);
    class_2561 message =
        class_2561.method_43470("Your playtime: ")
            .method_27692(class_124.field_1068)
            .method_10852(class_2561.method_43470(formattedTime).method_27692(class_124.field_1065));

    // The finished component is built once and passed as a supplier that returns it.
    source.method_9226(() -> message, false);

    EvriFenMod.LOGGER.debug(
        "Player {} checked their own playtime: {} minutes", username, displayPlaytime);

    return 1;
  }

  /** Execute /playtime <player> - shows another player's playtime (requires permission). */
  private int executePlayerPlaytime(CommandContext<class_2168> context)
      throws CommandSyntaxException {
    class_2168 source = context.getSource();
    String targetUsername = StringArgumentType.getString(context, "player");

    if (!source.method_43737()) {
      source.method_9213(
          class_2561.method_43470("This command can only be executed by a player!")
              .method_27692(class_124.field_1061));
      return 0;
    }

    // The executor is read only to put its name in the debug log at the end.
    class_3222 executor = source.method_9207();

    // Check permission to view other players' playtime
    if (!source.method_9259(2)) { // Requires OP level 2
      // The method_9259(2) check comes before any data lookup, so a source that fails it learns
      // nothing about the target.
      source.method_9213(
          class_2561.method_43470("You don't have permission to view other players' playtime!")
              .method_27692(class_124.field_1061));
      return 0;
    }

    // Get target player data
    PlayerPlaytimeData targetData = dataManager.getPlayerDataByUsername(targetUsername);
    // The lookup uses the typed name. A null result covers both an unknown name and a player
    // without a record, and the reply echoes the typed name with its own style inside the error
    // styling.
    if (targetData == null) {
      source.method_9213(
          class_2561.method_43470("Player '")
              .method_10852(class_2561.method_43470(targetUsername).method_27692(class_124.field_1054))
              .method_10852(class_2561.method_43470("' not found or has no playtime data."))
              .method_27692(class_124.field_1061));
      return 0;
    }

    // Calculate total playtime with current session if online
    long totalPlaytime = targetData.getPlaytimeMinutes();
    // The UUID comes from the stored record, not from the argument. UUID.fromString throws
    // IllegalArgumentException if the stored text is not in UUID form.
    UUID targetUUID = targetData.getPlayerUUIDAsUUID();
    long currentSession = tracker.getCurrentSessionTime(targetUUID);
    long displayPlaytime = totalPlaytime + currentSession;

    // Format and send message
    String formattedTime = TimeFormatter.formatPlaytimeForChat(displayPlaytime);
    // Online status uses the same UUID as the session lookup, so the suffix and the added session
    // minutes refer to one player.
    String onlineStatus = tracker.isPlayerOnline(targetUUID) ? " (currently online)" : " (offline)";

    // The header shows the name stored in the record, which can differ from what was typed.
    class_2561 message =
        class_2561.method_43470(targetData.getUsername() + "'s playtime: ")
            .method_27692(class_124.field_1068)
            .method_10852(class_2561.method_43470(formattedTime).method_27692(class_124.field_1065))
            .method_10852(class_2561.method_43470(onlineStatus).method_27692(class_124.field_1080));

    source.method_9226(() -> message, false);

    EvriFenMod.LOGGER.debug(
        "Player {} checked playtime for {}: {} minutes",
        executor.method_5477().getString(),
        targetData.getUsername(),
        displayPlaytime);

    return 1;
  }

  /** Send an error message to the command source. */
  private void sendError(class_2168 source, String message) {
    // Applies the same field_1061 styling as the inline error replies above.
    source.method_9213(class_2561.method_43470(message).method_27692(class_124.field_1061));
  }

  /** Send a success message to the command source. */
  private void sendSuccess(class_2168 source, String message) {
    source.method_9226(
        () -> class_2561.method_43470(message).method_27692(class_124.field_1060), false);
  }

  /** Validate if a player has permission to view others' playtime. */
  private boolean hasViewOthersPermission(class_2168 source) {
    // This is the same level-2 check that executePlayerPlaytime performs inline.
    return source.method_9259(2);
  }

  /** Check if a username is valid for lookup. */
  private boolean isValidUsername(String username) {
    // Null is rejected first. The name must be 3 to 16 characters of ASCII letters, digits or
    // underscore: "Steve_01" passes, "ab" fails on length, and "a-b-c" fails the pattern.
    return username != null && username.length() >= 3 && username.length() <= 16 && username.matches("^[a-zA-Z0-9_]+$");
  }
}
