package com.evrifen.util;

public class TimeFormatter {

    /**
     * Formats total minutes into a readable string format
     * 
     * @param totalMinutes Total playtime in minutes
     * @return Formatted string like "2 hours 30 minutes", "1 hour", "45 minutes"
     */
    public static String formatPlaytime(long totalMinutes) {
        // Negative totals get the same text as zero, so callers never see a minus sign.
        if (totalMinutes < 0) {
            return "0 minutes";
        }
        
        if (totalMinutes == 0) {
            return "0 minutes";
        }

        // Example: 150 gives 2 hours and 30 minutes, shown as "2 hours 30 minutes"; 60 gives "1
        // hour" with no trailing space.
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        StringBuilder result = new StringBuilder();

        // Add hours part
        if (hours > 0) {
            result.append(hours);
            if (hours == 1) {
                result.append(" hour");
            } else {
                result.append(" hours");
            }
            
            // Add space if we also have minutes
            if (minutes > 0) {
                result.append(" ");
            }
        }

        // Add minutes part
        if (minutes > 0) {
            result.append(minutes);
            if (minutes == 1) {
                result.append(" minute");
            } else {
                result.append(" minutes");
            }
        }

        if (hours > 0 && minutes == 0) {
            // Just hours, no minutes - this is fine
            return result.toString();
        }

        return result.toString();
    }

    /**
     * Formats playtime in a compact format
     * @param totalMinutes Total playtime in minutes
     * @return Compact formatted string like "2h 30m", "1h", "45m"
     */
    public static String formatPlaytimeCompact(long totalMinutes) {
        if (totalMinutes < 0) {
            return "0m";
        }
        
        if (totalMinutes == 0) {
            return "0m";
        }

        // Example: 90 gives "1h 30m", and 120 gives "2h".
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        StringBuilder result = new StringBuilder();

        // Add hours part
        if (hours > 0) {
            result.append(hours).append("h");
            
            // Add space if we also have minutes
            if (minutes > 0) {
                result.append(" ");
            }
        }

        // Add minutes part
        if (minutes > 0) {
            result.append(minutes).append("m");
        }

        return result.toString();
    }

    /**
     * Formats playtime for display in chat
     * @param totalMinutes Total playtime in minutes
     * @return Formatted string with appropriate pluralization
     */
    public static String formatPlaytimeForChat(long totalMinutes) {
        // Formatting happens before the zero check, but zero then gets its own wording instead. A
        // negative total also passes the under-5 check and becomes "just 0 minutes".
        String formatted = formatPlaytime(totalMinutes);
        
        // Add some context for very short times
        if (totalMinutes == 0) {
            return "no playtime recorded";
        } else if (totalMinutes < 5) {
            return "just " + formatted;
        }
        
        return formatted;
    }

    /**
     * Calculates total minutes from hours and minutes components
     * @param hours Number of hours
     * @param minutes Number of additional minutes
     * @return Total minutes
     */
    public static long toTotalMinutes(long hours, long minutes) {
        // Minutes are added as given, with no 0-59 limit, so (1, 90) gives 150.
        return (hours * 60) + minutes;
    }

    /**
     * Gets just the hours component from total minutes
     * @param totalMinutes Total playtime in minutes
     * @return Hours component
     */
    public static long getHours(long totalMinutes) {
        // Integer division truncates toward zero, so -61 gives -1.
        return totalMinutes / 60;
    }

    /**
     * Gets just the minutes component from total minutes (0-59)
     * @param totalMinutes Total playtime in minutes
     * @return Minutes component (0-59)
     */
    public static long getRemainingMinutes(long totalMinutes) {
        // Java's remainder keeps the dividend's sign, so -61 gives -1; the 0-59 range holds only
        // for non-negative input.
        return totalMinutes % 60;
    }
}
