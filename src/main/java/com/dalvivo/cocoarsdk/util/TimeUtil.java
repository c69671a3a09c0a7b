package com.dalvivo.cocoarsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * Device time in the given pattern.
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * The date part of FARConstants.YMDHMS, e.g. "2024/05/01".
     */
    public static String formatDataDay(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(millis));
    }

    /**
     * 75000 gives "01:15"; minutes are not wrapped at 60. Zero or less gives "00:00".
     */
    public static String msec2MS(int ms) {
        if (ms <= 0) {
            return "00:00";
        }
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /**
     * The inverse of msec2MS ("mm:ss", or "HH:mm:ss"); 0 for empty or unreadable text.
     */
    public static int time2Msec(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            int seconds = 0;
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            return seconds * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
