/*
 * Stores the shell's settings in one private SharedPreferences file through a single shared
 * helper. getData picks the typed getter by the runtime type of the default it is given, and
 * saveData picks the typed putter by the type of the value.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shell's key-value settings, kept in one SharedPreferences file.
 */
public class MySharedPreferences {
    private static final String FILE_NAME = "avia_shared_preferences";

    /**
     * getData returns a value of the default's type (String, Integer, Boolean, Float or Long);
     * saveData stores a value by its own type, anything else as its string.
     */
    public static class SharedPreferencesUtil {
        private static SharedPreferencesUtil instance;
        private final SharedPreferences preferences;

        private SharedPreferencesUtil(Context context) {
            // The application context is kept, so the shared instance holds no activity; the
            // context passed to any later getInstance call is ignored.
            preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        public static synchronized SharedPreferencesUtil getInstance(Context context) {
            if (instance == null) {
                instance = new SharedPreferencesUtil(context);
            }
            return instance;
        }

        /**
         * A key must be read with a default of the type it was saved as, because the platform
         * getters throw ClassCastException on a mismatch, for example when a saved Boolean is read
         * with the default "". A null default reads the value as a string and gives null when the
         * key is missing.
         */
        public Object getData(String key, Object defaultObject) {
            if (defaultObject instanceof Boolean) {
                return preferences.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return preferences.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Float) {
                return preferences.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return preferences.getLong(key, (Long) defaultObject);
            }
            return preferences.getString(key, defaultObject == null ? null : defaultObject.toString());
        }

        public void saveData(String key, Object data) {
            SharedPreferences.Editor editor = preferences.edit();
            if (data instanceof Boolean) {
                editor.putBoolean(key, (Boolean) data);
            } else if (data instanceof Integer) {
                editor.putInt(key, (Integer) data);
            } else if (data instanceof Float) {
                editor.putFloat(key, (Float) data);
            } else if (data instanceof Long) {
                editor.putLong(key, (Long) data);
            } else {
                editor.putString(key, data == null ? null : data.toString());
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this call already sees the new value.
            editor.apply();
        }
    }
}
