/*
 * Timestamp format that renders epoch milliseconds through a SimpleDateFormat pattern in the
 * default time zone.
 */
package com.briririx.savvy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats timestamps using a formatting pattern supported by SimpleDateFormat.
 */
class PatternTimestampFormat extends TimestampFormat {

    private DateFormat formatter;
    
    PatternTimestampFormat(
        int code,
        String pattern,
        String labelKey,
        String descriptionKey
    )
    {
        super(code, labelKey, descriptionKey);
        this.formatter = new SimpleDateFormat(pattern);
    }

    public String format(long timestampMilliseconds) {
        // With HH:mm:ss.SSS and a default zone of UTC, 0 ms renders as 00:00:00.000.
        return formatter.format(new java.util.Date(timestampMilliseconds));
    }
}
