package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** The time-of-day timestamp (debug logs, CSV exports) shows the 24-hour clock, as the date-time one does. */
class TimestampFormatTest {

    @Test
    void afternoonTimesKeepTheirHour() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, 12, 15, 4, 5);
        c.set(Calendar.MILLISECOND, 6);
        long t = c.getTimeInMillis();
        assertEquals("15:04:05.006", TimestampFormat.TIME.format(t));
        assertEquals("2026-12-12 15:04:05.006", TimestampFormat.DATETIME.format(t).substring(0, 23));
    }
}
