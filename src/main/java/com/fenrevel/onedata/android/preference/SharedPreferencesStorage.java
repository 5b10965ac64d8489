/*
 * Base for one value kept under a single key in a preferences file that loads in the background.
 * The value is cached in data: get loads it from the file on first use, and put updates the cache
 * and then writes through an editor. Subclasses override load, create and save to change the
 * stored type; the base stores strings.
 */
package com.fenrevel.onedata.android.preference;

import android.content.SharedPreferences;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

abstract class SharedPreferencesStorage<T> {

    private final Future<SharedPreferences> loadStoredPreferences;
    final String storageKey;

    protected T data;

    SharedPreferencesStorage(Future<SharedPreferences> storedPreferences, String storageKey) {
        this.loadStoredPreferences = storedPreferences;
        this.storageKey = storageKey;
    }

    /**
     * 获取配置文件的编辑器
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences storedPrefs = null;
        try {
            storedPrefs = this.loadStoredPreferences.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (storedPrefs != null) {
            return storedPrefs.edit();
        }
        return null;
    }

    /**
     * 获取存储的数据
     */
    public T get() {
        // Locks on the future, so loads and writes by storages built from the same future are
        // serialized. If the future fails, data stays null and the next call tries again.
        if (this.data == null) {
            synchronized(this.loadStoredPreferences) {
                SharedPreferences prefs = null;
                try {
                    prefs = this.loadStoredPreferences.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                if (prefs != null) {
                    load(prefs);
                }
            }

        }
        return this.data;
    }

    /**
     * 读取存储的数据
     */
    void load(SharedPreferences prefs) {
        // A missing key is filled with create()'s value through put, which also writes that value
        // to the file.
        String loadedData = prefs.getString(this.storageKey, null);
        if (loadedData == null) {
            T defaultValue = create();
            put(defaultValue);
        } else {
            this.data = (T) loadedData;
        }
    }

    /**
     * 默认的存储对象
     */
    T create() {
        return null;
    }

    /**
     * 存储数据对象
     */
    public void put(T value) {
        // The cache changes even when no editor can be made, and in that case the value lives only
        // in memory.
        this.data = value;
        synchronized (this.loadStoredPreferences) {
            SharedPreferences.Editor editor = getEditor();
            if (editor != null) {
                this.save(editor, this.data);
            }
        }
    }

    /**
     * 存储对象，类型赋值方法
     */
    void save(SharedPreferences.Editor editor, T value) {
        editor.putString(this.storageKey, (String) value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
