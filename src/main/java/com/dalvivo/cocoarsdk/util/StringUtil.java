/*
 * Null and zero-length strings count as empty; nullStrToEmpty turns null into an empty string.
 */
package com.dalvivo.cocoarsdk.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String nullStrToEmpty(String str) {
        return str == null ? "" : str;
    }
}
