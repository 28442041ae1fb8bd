/*
 * Checks the three forms TimeFormatter gives a count of minutes: long words, compact h and m, and
 * the chat wording, down to zero and negative counts.
 */
package com.evrifen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeFormatterTest {

  @Test
  void formatPlaytimeNamesHoursAndMinutesInSingularOrPlural() {
    assertEquals("1 minute", TimeFormatter.formatPlaytime(1));
    assertEquals("1 hour 1 minute", TimeFormatter.formatPlaytime(61));
    assertEquals("2 hours 30 minutes", TimeFormatter.formatPlaytime(150));
    assertEquals("2 hours", TimeFormatter.formatPlaytime(120));
    assertEquals("0 minutes", TimeFormatter.formatPlaytime(0));
    // Negative counts read as zero rather than as negative time.
    assertEquals("0 minutes", TimeFormatter.formatPlaytime(-5));
  }

  @Test
  void formatPlaytimeCompactUsesHAndM() {
    assertEquals("1h 30m", TimeFormatter.formatPlaytimeCompact(90));
    assertEquals("2h", TimeFormatter.formatPlaytimeCompact(120));
    assertEquals("45m", TimeFormatter.formatPlaytimeCompact(45));
    assertEquals("0m", TimeFormatter.formatPlaytimeCompact(0));
    assertEquals("0m", TimeFormatter.formatPlaytimeCompact(-1));
  }

  @Test
  void formatPlaytimeForChatWordsZeroAndShortTimes() {
    assertEquals("no playtime recorded", TimeFormatter.formatPlaytimeForChat(0));
    // Below five minutes the chat wording adds "just", and at five it is the plain long form.
    assertEquals("just 4 minutes", TimeFormatter.formatPlaytimeForChat(4));
    assertEquals("5 minutes", TimeFormatter.formatPlaytimeForChat(5));
  }
}
