/*
 * Parses JSON into a type with one shared Gson; null or malformed input gives null.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /** Null for null, empty or malformed input. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        // Empty input needs no check here, because Gson returns null for it.
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
