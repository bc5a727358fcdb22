package com.briririx.savvy;

import java.util.TimeZone;

/**
 * Formats timestamps as numbers derived from dividing milliseconds by a
 * fixed value and adding a fixed epoch offset, optionally in local time.
 */
class ScaledTimestampFormat extends TimestampFormat {

    private double divisor;
    private double offset;
    private boolean localTime;


    ScaledTimestampFormat(
        int code,
        double divisor,
        double offset,
        boolean localTime,
        String labelKey,
        String descriptionKey
    ) {
        super (code, labelKey, descriptionKey);
        this.divisor = divisor;
        this.offset = offset;
        this.localTime = localTime;
    }


    public String format(long timestampMilliseconds) {
        long adjustedTimestamp = timestampMilliseconds;
        if (localTime) {
            // The offset for that instant includes daylight saving; e.g. in UTC+2 this adds
            // 7,200,000 ms before scaling.
            adjustedTimestamp = adjustedTimestamp + (long)TimeZone.getDefault().getOffset(timestampMilliseconds);            
        }
        // Example: divisor 1000 and offset 0 turn 1500 ms into "1.5"; the division is floating
        // point.
        return Double.toString(offset + (adjustedTimestamp / divisor));
    }
}
