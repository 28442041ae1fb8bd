// Stand-in for Mojang's Brigadier, which can't be had here: holds the registered command trees and
// runs a command line as they say.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
  private final List<ArgumentBuilder<S>> commands = new ArrayList<>();

  public void register(ArgumentBuilder<S> command) {
    commands.add(command);
  }

  public int execute(String input, S source) throws CommandSyntaxException {
    StringReader reader = new StringReader(input);
    Map<String, Object> values = new HashMap<>();
    ArgumentBuilder<S> node = null;
    do {
      if (node != null) {
        reader.skip(); // the space between two parts
      }
      ArgumentBuilder<S> next = null;
      // Here the first matching child in registration order wins, with no backtracking. Brigadier
      // tries every matching child and prefers a literal over arguments.
      for (ArgumentBuilder<S> child : node == null ? commands : node.getArguments()) {
        if (child.parse(reader, values)) {
          next = child;
          break;
        }
      }
      if (next == null) {
        throw new CommandSyntaxException(
            (node == null ? "Unknown command: " : "Incorrect argument for command: ") + input);
      }
      node = next;
    } while (reader.canRead());
    if (node.getCommand() == null) {
      throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
    return node.getCommand().run(new CommandContext<>(source, values));
  }
}
