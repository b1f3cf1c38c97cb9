/*
 * Checks that AppUtils.daysBetween counts whole days from the first date to the second, negative
 * when the second is earlier, and 0 for an empty date.
 */
package com.syteria.name.photo.editor.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day count the start-up clearing rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void daysBetweenCountsWholeDays() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // March 2024 in Berlin has a 23-hour day at the summer-time change, so 31 shows the
            // count survives it; finally restores the default zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(31, AppUtils.daysBetween("2024-03-01", "2024-04-01"));
            assertEquals(-2, AppUtils.daysBetween("2024-01-03", "2024-01-01"));
            assertEquals(0, AppUtils.daysBetween("", "2024-01-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
