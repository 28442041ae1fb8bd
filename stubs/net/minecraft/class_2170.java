// Stand-in for Minecraft, which can't be had here: builds the nodes of a command tree.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public class class_2170 {
  public static ArgumentBuilder<class_2168> method_9247(String literal) {
    return new ArgumentBuilder<>(literal, null);
  }

  public static ArgumentBuilder<class_2168> method_9244(String name, ArgumentType<?> type) {
    return new ArgumentBuilder<>(name, type);
  }

  /** Which kind of server the commands are registered on. */
  public enum class_5364 {
    DEDICATED
  }
}
