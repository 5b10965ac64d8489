/*
 * Stores the auto-increase id as a long under its own key in the shared preferences file.
 */
package com.fenrevel.onedata.android.preference;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class StorageAutoIncreaseId extends SharedPreferencesStorage<Long> {

    StorageAutoIncreaseId(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "one_auto_increase_id");
    }

    @Override
    public void load(SharedPreferences prefs) {
        // A missing key reads as 0, and nothing is written back.
        data = prefs.getLong(this.storageKey, 0);
    }

    @Override
    public Long create() {
        return 0l;
    }

    @Override
    public void save(SharedPreferences.Editor editor, Long value) {
        editor.putLong(this.storageKey, value);
        editor.apply();
    }
}
