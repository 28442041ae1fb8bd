// Stand-in for Mojang's Brigadier, which can't be had here: a node of a command tree, either a
// literal word or a named argument, with the nodes that may follow it and what it runs.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArgumentBuilder<S> {
  private final String name;
  private final ArgumentType<?> type; // null for a literal
  private final List<ArgumentBuilder<S>> arguments = new ArrayList<>();
  private Command<S> command;

  public ArgumentBuilder(String name, ArgumentType<?> type) {
    this.name = name;
    this.type = type;
  }

  public ArgumentBuilder<S> then(ArgumentBuilder<S> argument) {
    arguments.add(argument);
    return this;
  }

  public ArgumentBuilder<S> executes(Command<S> command) {
    this.command = command;
    return this;
  }

  public List<ArgumentBuilder<S>> getArguments() {
    return arguments;
  }

  public Command<S> getCommand() {
    return command;
  }

  /**
   * Reads this node's part of the line, up to a space or the end, and keeps an argument's value.
   * Returns false, with the cursor back where it was, when that part isn't this node's.
   */
  public boolean parse(StringReader reader, Map<String, Object> values)
      throws CommandSyntaxException {
    int start = reader.getCursor();
    Object value = type == null ? reader.readUnquotedString() : type.parse(reader);
    if (reader.getCursor() > start
        && (type != null || name.equals(value))
        && (!reader.canRead() || reader.peek() == ' ')) {
      if (type != null) {
        values.put(name, value);
      }
      return true;
    }
    reader.setCursor(start);
    return false;
  }
}
