// Stand-in for React Native (no registry serves it here): a map passed to JS.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putArray(String key, WritableArray value);

    void putMap(String key, WritableMap value);

    boolean hasKey(String key);

    HashMap<String, Object> toHashMap();
}
