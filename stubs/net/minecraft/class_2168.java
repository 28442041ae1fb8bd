// Stand-in for Minecraft, which can't be had here: who runs a command, a player or the console,
// with a permission level. What it is sent is printed with its name.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.PrintStream;
import java.util.function.Supplier;

public class class_2168 {
  private final class_3222 player; // null for the console
  private final int permissionLevel;
  private final PrintStream out;

  public class_2168(class_3222 player, int permissionLevel, PrintStream out) {
    this.player = player;
    this.permissionLevel = permissionLevel;
    this.out = out;
  }

  public boolean method_43737() {
    return player != null;
  }

  public class_3222 method_9207() throws CommandSyntaxException {
    if (player == null) {
      throw new CommandSyntaxException("A player is required to run this command here");
    }
    return player;
  }

  public boolean method_9259(int level) {
    return permissionLevel >= level;
  }

  public void method_9213(class_2561 message) {
    out.println("[" + (player == null ? "Server" : player.method_5477().getString()) + "] "
        + message.getString());
  }

  public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
    method_9213(feedback.get());
  }
}
