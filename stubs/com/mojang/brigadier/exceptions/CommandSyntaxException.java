// Stand-in for Mojang's Brigadier, which can't be had here: a command line that can't be parsed,
// or a command that can't run for its source.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
  public CommandSyntaxException(String message) {
    super(message);
  }
}
