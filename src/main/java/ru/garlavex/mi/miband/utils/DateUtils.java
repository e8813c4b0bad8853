package ru.garlavex.mi.miband.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * The band's date/time bytes: year since 2000, month (0-based, as Calendar keeps it), day,
     * hour, minute, second.
     */
    public static byte[] calendarToRawBytes(Calendar c) {
        // Each field is cast to a byte, so a year past 2127 wraps negative. 2026-01-31 23:59:58
        // gives {26, 0, 31, 23, 59, 58}.
        return new byte[] {
                (byte) (c.get(Calendar.YEAR) - 2000),
                (byte) c.get(Calendar.MONTH),
                (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)
        };
    }
}
