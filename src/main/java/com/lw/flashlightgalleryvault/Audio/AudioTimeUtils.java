/*
 * Converts between playback positions in milliseconds, percentages and clock-style text.
 */
package com.lw.flashlightgalleryvault.Audio;

public class AudioTimeUtils {
    /**
     * Truncates both values to whole seconds first; 30,500 of 120,000 ms gives 30/120, so 25.
     */
    public static int calculatePercent(long position, long duration) {
        return Double.valueOf((double) ((int) (position / 1000)) / ((double) ((int) (duration / 1000))) * 100.0d).intValue();
    }

    /**
     * 3,725,000 ms gives 1:02:05; under an hour minutes are not padded, so 65,000 ms gives 1:05.
     */
    public static String formatDuration(long millis) {
        int hours = (int) (millis / 3600000);
        long remainder = millis % 3600000;
        int minutes = (int) (remainder / 60000);
        long secondsRemainder = remainder % 60000;
        int seconds = (int) (secondsRemainder / 1000);
        StringBuilder sb = new StringBuilder();
        sb.append(hours > 0 ? hours + ":" : "");
        sb.append(hours > 0 && minutes < 10 ? "0" + minutes : "" + minutes);
        sb.append(":");
        sb.append(seconds < 10 ? "0" + seconds : "" + seconds);
        return sb.toString();
    }

    /**
     * 50 percent of 125,500 ms takes 62 of 125 whole seconds and returns 62,000.
     */
    public static int percentOfValue(int percent, int duration) {
        return ((int) ((percent / 100.0d) * (duration / 1000))) * 1000;
    }
}
