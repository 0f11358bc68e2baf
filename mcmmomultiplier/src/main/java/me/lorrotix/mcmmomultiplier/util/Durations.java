package me.lorrotix.mcmmomultiplier.util;

/**
 * Duration helpers.
 */
public final class Durations {

    /**
     * Formats seconds as hours, minutes and seconds, e.g. 3725 becomes "1h 2m 5s" and 30 "30s".
     */
    public static String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;

        // Seconds are always shown, even when zero, while zero minutes are dropped: 3600 gives "1h
        // 0s".
        return (hours > 0 ? hours + "h " : "") + (minutes > 0 ? minutes + "m " : "") + seconds % 60 + "s";
    }

    private Durations() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
