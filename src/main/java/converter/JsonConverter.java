/*
 * Walks an org.json object or array recursively and copies each value into a React Native writable
 * map or array. It picks the put or push method by the value's runtime type. Nested objects and
 * arrays recurse through the two methods in turn. The type checks run in a fixed order, so whole
 * values that fit an Integer stay ints, other numbers become doubles, JSONObject.NULL becomes a JS
 * null, and anything else, strings included, is written through toString.
 */
package converter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts org.json values into the maps and arrays React Native sends to JS.
 */
public class JsonConverter {

    public static WritableMap toWritableMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        // Keys come in the JSONObject's own iteration order, and each becomes one entry of the
        // map.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // Integer is tested before Number. A value parsed as 3000000000 is a Long, not an
                // Integer, so it falls through to the next branch and is sent as the double 3.0E9.
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static WritableArray toWritableArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        // Index order is kept, so the JS array matches the JSON array position for position.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                // As in the map case, only Integer values stay ints; a Long or Double element is
                // pushed as a double.
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }
}
