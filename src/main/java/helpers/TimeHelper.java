package helpers;

import java.util.Locale;

/**
 * Converts between track milliseconds, the time labels and the 0-100 progress bar.
 */
public class TimeHelper {

    /**
     * Formats a duration as m:ss, or h:mm:ss from one hour on.
     */
    public String formatTime(long milliseconds) {
        // This truncates: 59999 ms gives 0:59.
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // For example, 3723000 ms gives 1:02:03. Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Percentage of the track played, 0-100; 0 while the total is unknown.
     */
    public int computeProgress(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps small fractions: 1500 of 3000 gives 50. A current past
        // the total gives more than 100.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Milliseconds of the track at a 0-100 bar value.
     */
    public int computeSeekPosition(int progress, int totalDuration) {
        // The long cast keeps progress * total from overflowing int. 50 of 3000 gives 1500.
        return (int) ((long) progress * totalDuration / 100);
    }
}
