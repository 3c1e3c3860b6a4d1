/*
 * Unit tests of TimeHelper's conversions: milliseconds to m:ss or h:mm:ss labels, and between a
 * bar percentage and a track position in milliseconds.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeHelperTest {

    private final TimeHelper time = new TimeHelper();

    @Test
    public void labelsShowMinutesAndSecondsAndHoursFromAnHourOn() {
        // Seconds are truncated, not rounded, so 999 ms still reads 0:00.
        assertEquals("0:00", time.formatTime(999));
        assertEquals("1:05", time.formatTime(65_000));
        assertEquals("1:01:01", time.formatTime(3_661_000));
    }

    @Test
    public void barAndSeekConvertBetweenPercentAndMilliseconds() {
        assertEquals(50, time.computeProgress(30_000, 60_000));
        // A zero duration gives 0 instead of dividing by zero.
        assertEquals(0, time.computeProgress(1_000, 0));
        assertEquals(30_000, time.computeSeekPosition(50, 60_000));
        // Long tracks must not overflow int arithmetic.
        assertEquals(2_000_000_000, time.computeSeekPosition(100, 2_000_000_000));
    }
}
