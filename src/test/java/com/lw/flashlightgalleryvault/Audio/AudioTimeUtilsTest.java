/*
 * Unit tests of AudioTimeUtils' conversions between milliseconds, percent and text.
 */
package com.lw.flashlightgalleryvault.Audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioTimeUtilsTest {

    @Test
    public void progressAndSeekWorkInWholeSeconds() {
        assertEquals(30, AudioTimeUtils.calculatePercent(30000, 100000));
        // 1999 of 10999 ms gives 10, and 33% of 10500 gives 3000, so values are cut to whole
        // seconds first.
        assertEquals(10, AudioTimeUtils.calculatePercent(1999, 10999));
        assertEquals(75000, AudioTimeUtils.percentOfValue(75, 100000));
        assertEquals(3000, AudioTimeUtils.percentOfValue(33, 10500));
    }

    @Test
    public void formatsMinutesAndHours() {
        assertEquals("0:00", AudioTimeUtils.formatDuration(0));
        // 65999 ms shows as 1:05, with the part-second dropped, and an hour field appears only
        // when there are hours.
        assertEquals("1:05", AudioTimeUtils.formatDuration(65999));
        assertEquals("1:02:03", AudioTimeUtils.formatDuration(3723000));
    }
}
