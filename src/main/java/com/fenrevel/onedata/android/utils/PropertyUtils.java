package com.fenrevel.onedata.android.utils;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks event names and event properties, and cuts text to a byte limit.
 */
public class PropertyUtils {
    private static final String TAG = "[OneData]";
    /** A letter first, then letters, digits or '_', at most 50 characters. */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{0,49}$");

    public static boolean isValidEventOrPropertyName(String name) {
        return name != null && NAME_PATTERN.matcher(name).matches();
    }

    /**
     * True for null or a property object whose keys are valid names and whose values are strings,
     * numbers, booleans, dates, arrays or nested objects.
     */
    public static boolean checkProperty(JSONObject properties) {
        if (properties == null) {
            return true;
        }
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!isValidEventOrPropertyName(key)) {
                ODLog.w(TAG, "Property name is invalid: " + key);
                return false;
            }
            Object value = properties.opt(key);
            if (value instanceof JSONObject) {
                if (!checkProperty((JSONObject) value)) return false;
            } else if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof JSONArray)) {
                ODLog.w(TAG, "Property value is invalid: " + key);
                return false;
            }
        }
        return true;
    }

    /**
     * The UTF-8 bytes of str, cut to at most maxBytes without splitting a character.
     */
    public static byte[] cutToBytes(String str, int maxBytes) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxBytes) {
            return bytes;
        }
        int end = maxBytes;
        // Step back over continuation bytes (10xxxxxx) to the start of the cut character.
        while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
            end--;
        }
        byte[] result = new byte[end];
        System.arraycopy(bytes, 0, result, 0, end);
        return result;
    }
}
