/*
 * Tests DateUtils' relative-date labels against the fixed instant REF, so results never depend on
 * the clock. The default time zone is set to UTC before each test and restored after it.
 * label(days) passes REF plus that many days as the date, and the assertions show such a date
 * labelled "n days ago". The bucket tests pin each edge where days turn into weeks, months and
 * years, in both long and short forms.
 */
package org.torvitia.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest {
    /**
     * Milliseconds in a day, 86,400,000, as a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    // 2021-03-01 12:00 UTC
    private static final long REF = 1614600000000L;
    private TimeZone saved;

    @Before
    public void utc() {
        saved = TimeZone.getDefault();
        // Day boundaries then fall in UTC on any host; restore puts the saved zone back so that
        // other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    private static String label(int days) {
        // days * DAY is long arithmetic, so 730 days (63,072,000,000 ms) does not overflow.
        return DateUtils.formatDateRelativeToNow(REF + days * DAY, REF);
    }

    @Test
    public void labelsADateRelativeToTheReference() {
        assertEquals("3 days ago", label(3));
    }

    @Test
    public void bucketEdgesFallOnWeeksMonthsAndYears() {
        assertEquals("Today", label(0));
        assertEquals("Yesterday", label(1));
        assertEquals("6 days ago", label(6));
        assertEquals("A week ago", label(7));
        assertEquals("A week ago", label(13));
        assertEquals("2 weeks ago", label(14));
        // 30 days is still counted in weeks and rounded down to 4; 31 is the first day counted in
        // months.
        assertEquals("4 weeks ago", label(30));
        assertEquals("A month ago", label(31));
        assertEquals("A month ago", label(60));
        assertEquals("2 months ago", label(61));
        // 364 days gives 11 months, not 12, and 365 is the first day labelled as a year.
        assertEquals("11 months ago", label(364));
        assertEquals("A year ago", label(365));
        assertEquals("A year ago", label(729));
        assertEquals("2 years ago", label(730));
        // a later time on the reference day is still today
        assertEquals("Today", DateUtils.formatDateRelativeToNow(REF - DAY / 4, REF));
    }

    @Test
    public void shortLabelsUseTheSameBuckets() {
        // The short form is a count plus a unit letter over the same buckets: 20 days gives 2W, 45
        // gives 1M and 1100 gives 3Y.
        assertEquals("0D", DateUtils.formatShortDateRelativeToNow(REF, REF));
        assertEquals("2W", DateUtils.formatShortDateRelativeToNow(REF + 20 * DAY, REF));
        assertEquals("1M", DateUtils.formatShortDateRelativeToNow(REF + 45 * DAY, REF));
        assertEquals("3Y", DateUtils.formatShortDateRelativeToNow(REF + 1100 * DAY, REF));
    }

    @Test
    public void foreignLabelsFormatCountsAndRejectAMissingLabel() throws Exception {
        // The map holds only the day and month labels, so a date that needs any other label has
        // nothing to format with.
        HashMap<DateUtils.DateLabelKey, String> labels = new HashMap<>();
        labels.put(DateUtils.DateLabelKey.DaysAgoAppend, "hace %d días");
        labels.put(DateUtils.DateLabelKey.MonthsAgoAppend, "hace %d meses");
        assertEquals("hace 4 días",
                DateUtils.formatDateRelativeToNowForeignCompat(REF + 4 * DAY, REF, labels));
        assertEquals("hace 5 meses",
                DateUtils.formatDateRelativeToNowForeignCompat(REF + 160 * DAY, REF, labels));
        // The same instant needs a today label, which the map lacks, so the assertion accepts any
        // exception.
        assertThrows(Exception.class,
                () -> DateUtils.formatDateRelativeToNowForeignCompat(REF, REF, labels));
    }
}
