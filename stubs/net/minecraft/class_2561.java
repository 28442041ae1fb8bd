// Stand-in for Minecraft, which can't be had here: a chat text, a literal with appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
  private final String literal;
  private final List<class_2561> siblings = new ArrayList<>();

  private class_2561(String literal) {
    this.literal = literal;
  }

  public static class_2561 method_43470(String literal) {
    return new class_2561(literal);
  }

  /** Sets the colour, which plain text doesn't show. */
  public class_2561 method_27692(class_124 formatting) {
    return this;
  }

  public class_2561 method_10852(class_2561 sibling) {
    siblings.add(sibling);
    return this;
  }

  public String getString() {
    StringBuilder result = new StringBuilder(literal);
    siblings.forEach(sibling -> result.append(sibling.getString()));
    return result.toString();
  }
}
