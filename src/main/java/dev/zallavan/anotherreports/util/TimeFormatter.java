/*
 * Formats timestamps as day.month.year hour:minute text for display, and returns a dash for null
 * so callers never print "null".
 */
package dev.zallavan.anotherreports.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class TimeFormatter {

    private static final DateTimeFormatter DISPLAY =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private TimeFormatter() {}

    public static String format(LocalDateTime dt) {
        if (dt == null) return "—";
        return dt.format(DISPLAY);
    }
}
