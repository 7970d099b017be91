/*
 * Checks Common's time formatting and seek-bar conversions with plain JUnit.
 */
package com.zalmelix.khatm_e_nubuwatt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonTest {

    @Test
    public void timerShowsHoursOnlyWhenThereAreAny() {
        assertEquals("1:05", Common.milliSecondsToTimer(65000));
        assertEquals("0:00", Common.milliSecondsToTimer(999));
        assertEquals("1:2:05", Common.milliSecondsToTimer(3725000));
    }

    @Test
    public void progressAndTimerConvertThroughWholeSeconds() {
        assertEquals(25, Common.getProgressPercentage(30000, 120000));
        // 30999 and 90999 ms count as 30 and 90 whole seconds, giving 33%, and 50% of 90 s gives
        // 45000 rather than half of 90999.
        assertEquals(33, Common.getProgressPercentage(30999, 90999));
        assertEquals(100000, Common.progressToTimer(50, 200000));
        assertEquals(45000, Common.progressToTimer(50, 90999));
    }
}
