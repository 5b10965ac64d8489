/*
 * Stores the last install time as a long. A missing key loads as 0, and each save writes the value
 * with putLong and apply.
 */
package com.fenrevel.onedata.android.preference;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class StorageLastInstallTime extends SharedPreferencesStorage<Long> {

    public StorageLastInstallTime(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "lastInstallTime");
    }

    @Override
    public void load(SharedPreferences prefs) {
        // Unlike the base load, this 0 default is not written back to the file.
        data = prefs.getLong(this.storageKey, 0);
    }

    @Override
    public Long create() {
        return 0L;
    }

    @Override
    public void save(SharedPreferences.Editor editor, Long value) {
        editor.putLong(this.storageKey, value);
        editor.apply();
    }

}
