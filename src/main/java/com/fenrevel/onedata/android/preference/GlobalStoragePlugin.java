/*
 * Routes reads and writes for each LocalStorageType to one of two typed storage objects that share
 * a single preferences file loaded in the background. The constructor starts the load and builds
 * both storages at once, so get and save work right away and wait on the load only when a storage
 * touches the file.
 */
package com.fenrevel.onedata.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrevel.onedata.android.SharedPreferencesLoader;

import java.util.concurrent.Future;

public class GlobalStoragePlugin {
    private static final String PREFERENCE_NAME = "com.onedata.analyse";

    private StorageLastInstallTime storageLastInstallTime;
    private StorageAutoIncreaseId storageAutoIncreaseId;

    public GlobalStoragePlugin(Context context) {
        Future<SharedPreferences> storedPreferences = new SharedPreferencesLoader().loadPreferences(context, PREFERENCE_NAME);
        createStorage(storedPreferences);
    }

    /**
     * Unchecked cast: the caller's T must match the storage's type, which is Long for both keys.
     * Any other LocalStorageType gives null.
     */
    private <T extends Object> SharedPreferencesStorage<T> getSharePreferenceStorage(LocalStorageType localType) {
        if (localType == LocalStorageType.LAST_INSTALL) {
            return (SharedPreferencesStorage<T>) storageLastInstallTime;
        } else if(localType == LocalStorageType.AUTO_INCREASE_ID) {
            return (SharedPreferencesStorage<T>) storageAutoIncreaseId;
        }
        return null;
    }

    /**
     * Both storages receive the same future, so they also share it as their lock.
     */
    protected void createStorage(Future<SharedPreferences> storedPreferences) {
        storageLastInstallTime = new StorageLastInstallTime(storedPreferences);
        storageAutoIncreaseId = new StorageAutoIncreaseId(storedPreferences);
    }

    /**
     * Gives null for a type with no storage; otherwise gives the storage's cached value or the
     * value it loads on first use.
     */
    public <T extends Object> T get(LocalStorageType localType) {
        SharedPreferencesStorage<T> specificStorage = getSharePreferenceStorage(localType);
        if (specificStorage != null) {
            return specificStorage.get();
        }
        return null;
    }

    public <T extends Object> void save(LocalStorageType localType, T object) {
        SharedPreferencesStorage<T> specificStorage = getSharePreferenceStorage(localType);
        if (specificStorage != null) {
            specificStorage.put(object);
        }
    }
}
