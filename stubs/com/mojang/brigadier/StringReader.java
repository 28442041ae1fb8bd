// Stand-in for Mojang's Brigadier, which can't be had here: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
  private final String string;
  private int cursor;

  public StringReader(String string) {
    this.string = string;
  }

  public boolean canRead() {
    return cursor < string.length();
  }

  public char peek() {
    return string.charAt(cursor);
  }

  public void skip() {
    cursor++;
  }

  public int getCursor() {
    return cursor;
  }

  public void setCursor(int cursor) {
    this.cursor = cursor;
  }

  /** Reads a run of letters, digits and _ - . + */
  public String readUnquotedString() {
    int start = cursor;
    while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) {
      skip();
    }
    return string.substring(start, cursor);
  }

  /** Reads a string in double quotes, where \ escapes " and \, or else an unquoted one. */
  public String readString() throws CommandSyntaxException {
    if (!canRead() || peek() != '"') {
      return readUnquotedString();
    }
    StringBuilder result = new StringBuilder();
    boolean escaped = false;
    for (skip(); canRead(); skip()) {
      char c = peek();
      if (escaped && c != '"' && c != '\\') {
        throw new CommandSyntaxException("Invalid escape sequence '\\" + c + "' in quoted string");
      } else if (escaped || (c != '\\' && c != '"')) {
        result.append(c);
        escaped = false;
      } else if (c == '\\') {
        escaped = true;
      } else {
        skip();
        return result.toString();
      }
    }
    throw new CommandSyntaxException("Unclosed quoted string");
  }
}
