/*
 * Gives process-wide access to two persisted long values, the last install time and a local
 * auto-increase id, kept in one preferences file through a single GlobalStoragePlugin. Each getter
 * and setter passes a LocalStorageType key to the plugin, which picks the matching storage object.
 */
package com.fenrevel.onedata.android.preference;

import android.content.Context;

/**
 * SharePreference 单例管理类
 *
 */

public class GlobalStorageManager {

    private final GlobalStoragePlugin storagePlugin;

    private static volatile GlobalStorageManager instance;

    private GlobalStorageManager(Context context) {
        storagePlugin = new GlobalStoragePlugin(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance. Only the first caller's
     * context is used; contexts passed on later calls are ignored.
     */
    public static GlobalStorageManager getInstance(final Context application) {
        if (instance == null) {
            synchronized (GlobalStorageManager.class) {
                if (instance == null) {
                    instance = new GlobalStorageManager(application);
                }
            }
        }
        return instance;
    }

    public Long getLastInstallTime() {
        return storagePlugin.get(LocalStorageType.LAST_INSTALL);
    }

    public long getLocalAutoIncreaseId(){
        return storagePlugin.get(LocalStorageType.AUTO_INCREASE_ID);
    }

    public void saveLastInstallTime(Long time) {
        storagePlugin.save(LocalStorageType.LAST_INSTALL, time);
    }

    public void setLocalAutoIncreaseId(long localAutoIncreaseId) {
        storagePlugin.save(LocalStorageType.AUTO_INCREASE_ID,localAutoIncreaseId);
    }
}
