/*
 * Stand-in for the Cocos2d-x engine's localStorage (a game engine that no registry serves): the
 * same key-value table in an SQLite database.
 */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * init must run first; it opens the database and creates the table, setItem replaces an existing
 * key's value, and getItem gives null for missing keys.
 */
public final class Cocos2dxLocalStorage {
    private static SQLiteDatabase database;
    private static String table;

    private Cocos2dxLocalStorage() {}

    public static boolean init(String dbName, String tableName, Context context) {
        table = tableName;
        database = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return database != null;
    }

    public static void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getItem(String key) {
        try (Cursor cursor = database.query(table, new String[]{"value"}, "key=?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
