/*
 * Stores analytics events in a local SQLite table and hands them back for upload, with one adapter
 * per application context. Each row holds the event JSON, then a separator, then the JSON's hash,
 * and the hash is checked again when rows are read. The constructor turns on WAL mode, adds any
 * columns an older table lacks, loads the per-token counts of immediate and batch rows into an
 * in-memory cache, and pushes the newest stored auto_increase_id_client into ODConfigPrivate.
 * addEvent trims the oldest rows once the cached total reaches the configured limit, reads page
 * forward by _id, and deletions refresh or reset the cache. SQLite errors from writes go to
 * handleDatabaseException, which deletes the database files when they are corrupt.
 */
package com.fenrevel.onedata.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DatabaseAdapter {

    static {
        // The column constants are referred to through the class name because they are declared
        // further down, and a simple name there would be an illegal forward reference. They are
        // compile-time constants, so their values are already in place when this block runs. Most
        // columns have defaults so an insert may leave them out.
        CREATE_EVENTS_TABLE = "CREATE TABLE " + Table.EVENTS.getName() +
                " (" + DatabaseAdapter.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DatabaseAdapter.KEY_DATA + " TEXT NOT NULL, " +
                DatabaseAdapter.KEY_CREATED_AT + " INTEGER NOT NULL, " +
                DatabaseAdapter.KEY_TOKEN + " TEXT NOT NULL DEFAULT ''," +
                DatabaseAdapter.KEY_EVENT_NAME + " TEXT NOT NULL DEFAULT '', " +
                DatabaseAdapter.KEY_REQUEST_ID + " TEXT NOT NULL DEFAULT '', " +
                DatabaseAdapter.KEY_SESSION_ID + " TEXT NOT NULL DEFAULT '', " +
                DatabaseAdapter.KEY_SYSTEM_TIME + " INTEGER NOT NULL DEFAULT 0, " +
                DatabaseAdapter.KEY_VALID + " INTEGER NOT NULL DEFAULT 0, " +
                DatabaseAdapter.KEY_IMM + " INTEGER NOT NULL DEFAULT 0)";
        // Indexes the creation time column. The reads in this class filter by token and flag and
        // sort by _id, so none of them is shown to rely on this index.
        EVENTS_TIME_INDEX =
                "CREATE INDEX IF NOT EXISTS time_idx ON " + Table.EVENTS.getName() +
                        " (" + DatabaseAdapter.KEY_CREATED_AT + ");";
    }

    /**
     * The outcomes addEvent can return. OVERFLOW_THEN_SUCCESS means the oldest 1000 rows of the
     * token were deleted before the insert succeeded. INSERT_FAILED means insert returned -1.
     * EXCEPTION means a SQLiteException was caught and passed to handleDatabaseException.
     */
    public enum AddEventResult {
        SUCCESS,
        OVERFLOW_THEN_SUCCESS,
        INSERT_FAILED,
        EXCEPTION
    }

    // Database Info
    private static final String TAG = "[OneData] OneAnalytics.DatabaseAdapter";
    /**
     * onUpgrade drops the events table, so raising this number throws away every stored event on
     * devices that already have the database.
     */
    private static final int DB_VERSION = 1;

    // DataDescription Table Columns
    private static final String KEY_DATA = "clickdata";
    private static final String KEY_CREATED_AT = "creattime";

    // OneData Table Columns
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IMM = "immediately";
    private static final String KEY_SYSTEM_TIME = "eventSysUpTime";
    private static final String KEY_SESSION_ID = "sessionID";
    private static final String KEY_VALID = "valid";
    private static final String KEY_EVENT_NAME = "eventName";
    private static final String KEY_REQUEST_ID = "requestID";

    // Table Create Statements
    // DataDescription table create statement
    private static final String CREATE_EVENTS_TABLE;

    // Events table time index creation
    private static final String EVENTS_TIME_INDEX;

    private static final String DATABASE_NAME = "oneData";

    private static final String KEY_ID = "_id";
    /**
     * Separates the JSON text from its String.hashCode in the data column.
     * parseDataDescriptionFromCursor and extractAutoIncreaseId both split on the last occurrence
     * of it.
     */
    private static final String KEY_DATA_SPLIT_SEPARATOR = "#od#";

    public enum Table {
        EVENTS("events");

        private final String mTableName;

        Table(String tableName) {
            mTableName = tableName;
        }

        public String getName() {
            return mTableName;
        }
    }

    /**
     * Keyed by the application context, so every caller in the same process shares one adapter and
     * one open helper. Entries are never removed.
     */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<>();

    private final DatabaseHelper mDb;

    /** 事件计数缓存，由 mCountLock 保护 */
    private final Object mCountLock = new Object();
    /**
     * Cached row counts, split by the immediately flag, so addEvent and the count getters need no
     * COUNT query. refreshEventCountFromDB loads them for one token, addEvent increments them, and
     * resetCounts zeroes them.
     */
    private int mImmediateCount = 0;
    private int mBatchCount = 0;

    /**
     * 对已存在的表，安全地添加缺失的列。
     */
    private void ensureColumn(String tableName, String column, String typeDef) {
        if (!existColumnInTable(tableName, column)) {
            ODLog.d(TAG, "新增 " + column + " 列");
            try {
                mDb.getWritableDatabase().execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + typeDef);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从数据内容中提取 auto_increase_id_client 值
     */
    private long extractAutoIncreaseId(String dataContent) {
        // Returns 0 for null, for text without the separator, for text where the separator is at
        // position 0, for JSON that fails to parse, and when either key is absent. The caller
        // therefore treats 0 as "no id found".
        if (dataContent == null) {
            return 0;
        }
        try {
            int index = dataContent.lastIndexOf(KEY_DATA_SPLIT_SEPARATOR);
            if (index <= 0) {
                return 0;
            }
            // Only the part before the last separator is JSON. The hash after it is ignored here
            // and is not checked.
            String jsonPart = dataContent.substring(0, index);
            JSONObject json = new JSONObject(jsonPart);
            if (json.has("sdk_attr")) {
                JSONObject sdkAttr = json.getJSONObject("sdk_attr");
                if (sdkAttr.has("auto_increase_id_client")) {
                    return sdkAttr.getLong("auto_increase_id_client");
                }
            }
        } catch (Exception e) {
            ODLog.w(TAG, "extractAutoIncreaseId failed: " + e.getMessage());
        }
        return 0;
    }

    /**
     * 扫描DB中该 token 最近的记录，取得最大的 auto_increase_id_client，
     * 回写到 ODConfigPrivate.maxAutoIncreaseIdFromDB
     */
    private void syncMaxAutoIncreaseIdToCfg(String token) {
        // Rows are read newest first by _id, and the loop stops at the first row whose extracted
        // id is positive. So the newest row that carries an id wins, and older rows among the five
        // are not compared with it.
        long maxId = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // 只扫描最近5条
            String sql = "SELECT " + KEY_DATA + " FROM " + Table.EVENTS.getName() +
                    " WHERE " + KEY_TOKEN + " = ? ORDER BY " + KEY_ID + " DESC LIMIT 5";
            cursor = db.rawQuery(sql, new String[]{token});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(KEY_DATA);
                    if (idx == -1) continue;
                    long value = extractAutoIncreaseId(cursor.getString(idx));
                    if (value > maxId) {
                        maxId = value;
                    }
                    if (maxId > 0) {
                        break; // 找到有效 ID，退出
                    }
                }
            }
        } catch (Exception e) {
            ODLog.w(TAG, "syncMaxAutoIncreaseIdToCfg failed: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        // 只在有有效值时更新
        if (maxId > 0) {
            ODConfigPrivate.getInstance().setMaxAutoIncreaseIdFromDB(maxId);
        }
    }

    // Constructors/factory methods

    /**
     * Gets the instance of this class that is attached to the given Context.
     * @param context the application context
     * @return a DatabaseAdapter instance
     */
    public static DatabaseAdapter getInstance(Context context) {
        // The lookup and the insert happen under one lock, so two threads asking at the same time
        // cannot create two adapters, and so two helpers, for the same context.
        synchronized (sInstances) {
            // Using the application context as the key means that activities or services of the
            // same app map to a single adapter.
            Context appContext = context.getApplicationContext();
            DatabaseAdapter adapter;

            if (!sInstances.containsKey(appContext)) {
                adapter = new DatabaseAdapter(appContext);
                sInstances.put(appContext, adapter);
            } else {
                adapter = sInstances.get(appContext);
            }

            return adapter;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Path of the main database file, kept so deleteDatabase can remove it together with its
         * WAL sidecar files.
         */
        private final File mDatabaseFile;
        public DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DB_VERSION);
            mDatabaseFile = context.getDatabasePath(databaseName);
        }

        /**
         * Closes the helper first so no open handle keeps the files. It removes the main file plus
         * the -wal and -shm files that WAL mode creates, so no stale journal is applied to a fresh
         * database. The next getWritableDatabase then finds no file and runs onCreate.
         */
        void deleteDatabase() {
            close();
            mDatabaseFile.delete();
            new File(mDatabaseFile.getPath() + "-wal").delete();
            new File(mDatabaseFile.getPath() + "-shm").delete();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ODLog.d(TAG, "Upgrading OneData events database");
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }
    }

    DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    DatabaseAdapter(Context context, String dbName) {
        mDb = new DatabaseHelper(context, dbName);

        // 开启 WAL 模式
        try {
            // Opening the writable database here also runs onCreate on first use, so the table
            // exists before the column checks below run.
            mDb.getWritableDatabase().enableWriteAheadLogging();
        } catch (Exception e) {
            ODLog.w(TAG, "WAL 模式开启失败: " + e.getMessage());
        }

        String tableName = Table.EVENTS.getName();

        // The current combine id becomes the default token of a newly added token column. Rows
        // that existed before the column was added are then attributed to this id.
        String token = ODConfigPrivate.getInstance().getCombineId();
        try {
            ensureColumn(tableName, KEY_TOKEN, "TEXT DEFAULT '" + token + "'");
            // Rows that existed before this column was added get the time of the ALTER TABLE in
            // milliseconds, taken from seconds since the epoch times 1000.
            ensureColumn(tableName, KEY_CREATED_AT, "INTEGER DEFAULT (strftime('%s','now') * 1000)");
            ensureColumn(tableName, KEY_IMM, "INTEGER DEFAULT 0");
            ensureColumn(tableName, KEY_SYSTEM_TIME, "INTEGER DEFAULT 0");
            ensureColumn(tableName, KEY_SESSION_ID, "TEXT DEFAULT 'null'");
            ensureColumn(tableName, KEY_VALID, "INTEGER DEFAULT 0");
            ensureColumn(tableName, KEY_EVENT_NAME, "TEXT DEFAULT 'null'");
            ensureColumn(tableName, KEY_REQUEST_ID, "TEXT DEFAULT 'null'");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化事件计数缓存（从DB查询一次）
        refreshEventCountFromDB(token);

        // 启动时扫描DB中最大的 auto_increase_id_client
        syncMaxAutoIncreaseIdToCfg(token);
    }

    /**
     * 添加一条埋点数据，当数量达到上限时先删除最早的 1000 条记录再插入。
     * @param dataDescription 数据数据内容
     * @param token 上报 token，对应列 token
     * @return 插入结果
     */
    public AddEventResult addEvent(DataDescription dataDescription, String token) {
        // The limit check uses the cached total, not a COUNT query. For example, with a limit of
        // 10000 and a cached total of 10000, the 1000 oldest rows of this token are deleted, the
        // cache is reloaded from the database, the insert goes ahead, and OVERFLOW_THEN_SUCCESS is
        // returned.
        boolean overflow = false;
        int allEventCount = getAllEventCount();
        // 从配置中获取最大数据库容量限制
        int insertLimit = ODConfigPrivate.getInstance().getMinimumDatabaseLimit();

        if (allEventCount >= insertLimit) {
            int removeCount = 1000; // 每次删除的数据条数
            ODLog.d(TAG, "数量达到最大限制, 删除之前的数据，一次删"+removeCount+"条");
            removeEvents(removeCount, token);
            ODLog.d(TAG, "删除后剩余埋点数量： " + getAllEventCount());

            overflow = true;
        }

        ODLog.d(TAG, "保存数据： " +dataDescription.getEventName());
        String tableName = Table.EVENTS.getName();
        String data;

        try {
            // The stored text is the JSON followed by the separator and the hash of that same
            // text. For the JSON {} the hash is 123 × 31 + 125 = 3938, so the column holds
            // {}#od#3938, which parseDataDescriptionFromCursor checks again on read.
            data = dataDescription.getProperties().toString();
            SQLiteDatabase db = mDb.getWritableDatabase();
            ContentValues cv = new ContentValues();
            //将data以键值对的方式保存
            cv.put(KEY_DATA, data + KEY_DATA_SPLIT_SEPARATOR + data.hashCode());
            cv.put(KEY_CREATED_AT, dataDescription.getCreatedAt());
            cv.put(KEY_TOKEN, token);
            cv.put(KEY_IMM, dataDescription.isImmediately() ? 1:0);
            cv.put(KEY_SESSION_ID, dataDescription.getSessionID());
            cv.put(KEY_SYSTEM_TIME, dataDescription.getEventSysUpTime());
            cv.put(KEY_EVENT_NAME, dataDescription.getEventName());
            cv.put(KEY_REQUEST_ID, dataDescription.getRequestID());
            cv.put(KEY_VALID, dataDescription.getValid() ? 1:0);

            long result = db.insert(tableName, null, cv);
            // The counters are left untouched on failure, so the cache only counts rows that were
            // really inserted.
            if (result == -1) {
                return AddEventResult.INSERT_FAILED;
            }
            // 同步更新计数缓存
            synchronized (mCountLock) {
                if (dataDescription.isImmediately()) {
                    mImmediateCount++;
                } else {
                    mBatchCount++;
                }
            }
            return overflow ? AddEventResult.OVERFLOW_THEN_SUCCESS : AddEventResult.SUCCESS;
        } catch (SQLiteException e) {
            ODLog.e(TAG, "could not add data to table " + tableName + ": " + e.getMessage(), e);
            handleDatabaseException(e);
            return AddEventResult.EXCEPTION;
        }
    }

    /**
     * Deletes only the rows of this token but sets both counters to zero.
     */
    public void deleteAllEvents(Table table, String token) {
        String tableName = table.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.delete(tableName, KEY_TOKEN + " = ?", new String[] {token});
            resetCounts();
        } catch (SQLiteException e) {
            ODLog.e(TAG, "Could not clean records: " + e.getMessage(), e);
            handleDatabaseException(e);
        }
    }

    /**
     * Deletes every row of the table, whatever its token, and then zeroes the counters.
     */
    public void deleteAllEvents(Table table) {
        String tableName = table.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.delete(tableName, null, null);
            resetCounts();
        } catch (SQLiteException e) {
            ODLog.e(TAG, "Could not clean all records: " + e.getMessage(), e);
            handleDatabaseException(e);
        }
    }

    /**
     * 删除指定数量的最早的数据
     * @param limit 限制删除的数量
     * @param token 上报 token
     */
    public void removeEvents(int limit, String token) {
        // 通过 _id 子查询删除该 token 下最早的 limit 条记录
        String tableName = Table.EVENTS.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // SQLite's DELETE has no ORDER BY or LIMIT here, so a subquery picks the lowest _ids
            // of this token and the outer delete removes them by _id. Because _id is
            // AUTOINCREMENT, the lowest ids are the oldest inserts.
            db.execSQL(
                    "DELETE FROM " + tableName + " WHERE " + KEY_ID + " IN " +
                    "(SELECT " + KEY_ID + " FROM " + tableName + " WHERE " + KEY_TOKEN + " = ? " +
                    "ORDER BY " + KEY_ID + " ASC LIMIT ?)",
                    new Object[]{token, limit}
            );
            // Reloads the cache from the database instead of subtracting, because fewer than limit
            // rows may have matched.
            refreshEventCountFromDB(token);
        } catch (SQLiteException e) {
            ODLog.e(TAG, "Could not delete oldest events from " + tableName, e);
            handleDatabaseException(e);
        }
    }

    public boolean removeEvents(ArrayList<DataDescription> dataDescriptions, String strToken) {
        // The empty case returns early. Without it, removing the trailing character below would
        // strip the opening parenthesis and leave an invalid clause.
        if (dataDescriptions == null || dataDescriptions.isEmpty()) {
            return false;
        }
        String tableName = Table.EVENTS.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String[] args = new String[dataDescriptions.size()];
            // Builds one placeholder per event. For three events the clause becomes _id IN (?,?,?)
            // with the three ids as arguments. Rows are matched by _id alone, whatever their
            // token.
            final StringBuilder BASE =
                    new StringBuilder(KEY_ID + " IN (");
            for (int i = 0; i < dataDescriptions.size(); i++) {
                args[i] = "" + dataDescriptions.get(i).getID();
                BASE.append("?,");
            }

            // Removes the trailing comma left by the loop before the list is closed.
            BASE.deleteCharAt(BASE.length() - 1).append(")");
            db.delete(tableName, BASE.toString(), args);
            // 删除后从DB刷新计数，保持与实际记录数一致
            refreshEventCountFromDB(strToken);
            return true;
        } catch (SQLiteException e) {
            ODLog.e(TAG, "could not clean data from " + tableName, e);
            handleDatabaseException(e);
            return false;
        }
    }

    /**
     * 获取埋点数量
     * @return 存储埋点数量
     */
    public int getAllEventCount() {
        // Returns the cached counts from the last refresh plus inserts since then. No query is
        // run, and a database changed outside this adapter is not reflected.
        synchronized (mCountLock) {
            return mImmediateCount + mBatchCount;
        }
    }

    /**
     * 获取未上报的批量埋点数量
     * @return 未上报的批量埋点数量
     */
    public int getBatchEventCount() {
        synchronized (mCountLock) {
            return mBatchCount;
        }
    }

    /**
     * 获取未上报的即时埋点数量
     * @return 未上报的即时埋点数量
     */
    public int getImmediateEventCount() {
        synchronized (mCountLock) {
            return mImmediateCount;
        }
    }

    /**
     * 获取即时上报埋点数据
     * @param limit 数量限制
     * @param lstID 起始 _id（只返回大于该值的记录）
     * @param token 上报 token
     * @return 埋点数据
     */
    public ArrayList<DataDescription> immediatelyEvents(int limit, long lstID, String token) {
        // Callers page through the table by passing the largest _id they got back as lstID for the
        // next call.
        return getEvents(limit, true, lstID, token);
    }

    /**
     * 获取批量上报埋点数据
     * @param limit 数量限制
     * @param lstID 起始 _id（只返回大于该值的记录）
     * @param token 上报 token
     * @return 埋点数据
     */
    public ArrayList<DataDescription> batchEvents(int limit, long lstID, String token) {
        return getEvents(limit, false, lstID, token);
    }

    /**
     * 校准埋点时间
     * @param strToken 上报 token
     * @param strCurrentSessionID 当前会话ID
     * @return 保存是否成功
     */
    public boolean calibrateEventTime(String strToken, String strCurrentSessionID) {
        // Reads the rows of the given session that are still marked invalid, rebuilds each one
        // through DataDescription, and writes its data, creation time and valid flag back by _id.
        // The data is stored again in the same JSON plus separator plus hash form, so later reads
        // still pass the hash check.
        Cursor cursor = null;
        boolean bResult = false;
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();
            cursor = db.rawQuery("SELECT " + KEY_ID + "," + KEY_DATA + "," + KEY_SYSTEM_TIME + ","
                    + KEY_SESSION_ID + "," + KEY_VALID + "," + KEY_IMM + " FROM " + Table.EVENTS.getName()
                    + " WHERE " + KEY_SESSION_ID + " = ? AND " + KEY_VALID + " = 0", new String[]{strCurrentSessionID});

            if (cursor != null && cursor.moveToFirst()) {
                Log.d("[OneData]", "需要校正【上报时间】的埋点数量: " + cursor.getCount());
                do {
                    DataDescription dataDescription = parseDataDescriptionFromCursor(cursor);
                    if (null != dataDescription) {
                        String data = dataDescription.getProperties().toString();
                        ContentValues values = new ContentValues();
                        values.put(KEY_DATA, data + KEY_DATA_SPLIT_SEPARATOR + data.hashCode()); // 添加需要更新的字段
                        values.put(KEY_CREATED_AT, dataDescription.getCreatedAt()); // 添加需要更新的字段
                        values.put(KEY_VALID, dataDescription.getValid()); // 添加需要更新的字段

                        int rowsAffected = db.update(Table.EVENTS.getName(), values, KEY_ID + " = ?", new String[]{String.valueOf(dataDescription.getID())});
                        // Returns true as soon as at least one row was updated. Rows that fail to
                        // parse are skipped, and any exception stops the loop but keeps the result
                        // gathered so far.
                        if (rowsAffected > 0) {
                            bResult = true;
                        }
                    }
                }while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "calibrateEventTime : ", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bResult;
    }

    // Internal methods

    private ArrayList<DataDescription> getEvents(int limit, boolean boolEvent, long lstID, String token) {
        String tableName = Table.EVENTS.getName();
        Cursor c = null;
        ArrayList<DataDescription> arrResult = new ArrayList<>();
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();

            // Filters by token and the immediately flag. It returns only rows with _id above
            // lstID, in ascending _id order, and at most limit of them. A negative lstID is raised
            // to 0 so the query starts from the first row.
            c = db.rawQuery(
                    String.format("SELECT %s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ? AND %s > ? ORDER BY %s ASC LIMIT ?", KEY_ID,KEY_DATA,KEY_SYSTEM_TIME,KEY_SESSION_ID,KEY_VALID,KEY_IMM,tableName, KEY_TOKEN,KEY_IMM, KEY_ID,KEY_ID),
                    new String[] { token, (boolEvent ? "1" : "0"), String.valueOf(Math.max(lstID, 0)), String.valueOf(limit) }
            );

            if (c != null && c.moveToFirst()) {
                ODLog.d("[OneData]", "需要上传埋点数量: " + c.getCount());
                do {
                    DataDescription dataDescription = parseDataDescriptionFromCursor(c);
                    // Rows that fail the hash check or JSON parsing are left out of the result,
                    // but they stay in the table.
                    if (null != dataDescription) {
                        arrResult.add(dataDescription);
                    }
                }while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure returns whatever rows were collected before it, possibly an empty list,
            // never null.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return arrResult;
    }

    boolean existColumnInTable(String tableName, String columnName) {
        Cursor cursor = null;
        boolean zResult = false;
        try {
            cursor = mDb.getReadableDatabase().rawQuery("PRAGMA table_info(" + tableName + ")", null);
            // 遍历 Cursor
            while (cursor.moveToNext()) {
                // 获取字段名称
                int columnIndex = cursor.getColumnIndex("name");
                if (columnIndex != -1) {
                    String tmpColumnName = cursor.getString(columnIndex);
                    if (tmpColumnName.equals(columnName)) {
                        zResult = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return zResult;
    }

    /**
     * Returns null, instead of throwing, when a needed column is absent, when the hash does not
     * match, or when the JSON cannot be built.
     */
    private DataDescription parseDataDescriptionFromCursor(Cursor cursor) {
        try {
            int idIndex = cursor.getColumnIndex(KEY_ID);
            if (idIndex == -1) {
                return null;
            }
            int id = cursor.getInt(idIndex);

            int clickdataIndex = cursor.getColumnIndex(KEY_DATA);
            if (clickdataIndex == -1) {
                return null;
            }
            String strClickData = cursor.getString(clickdataIndex);
            int immediatelyIndex = cursor.getColumnIndex(KEY_IMM);
            if (immediatelyIndex == -1) {
                return null;
            }
            boolean bIsImm = cursor.getInt(immediatelyIndex) > 0;

            int sessionIDIndex = cursor.getColumnIndex(KEY_SESSION_ID);
            if (sessionIDIndex == -1) {
                return null;
            }
            String strSessionID = cursor.getString(sessionIDIndex);

            int eventSysUpTimeIndex = cursor.getColumnIndex(KEY_SYSTEM_TIME);
            if (eventSysUpTimeIndex == -1) {
                return null;
            }
            long eventSysUpTime = cursor.getLong(eventSysUpTimeIndex);

            int validIndex = cursor.getColumnIndex(KEY_VALID);
            if (validIndex == -1) {
                return null;
            }
            boolean bIsValid = cursor.getInt(validIndex) > 0;

            if (!TextUtils.isEmpty(strClickData)) {
                int index = strClickData.lastIndexOf(KEY_DATA_SPLIT_SEPARATOR);
                // Text with no separator is taken whole as JSON without a hash check. Text with a
                // separator must have a non-empty JSON part and a suffix equal to that part's
                // hashCode.
                if (index > -1) {
                    // Taking the part from the last separator and then removing the first
                    // separator from it leaves just the hash digits, even when the JSON itself
                    // contains the separator.
                    String dataSplit = strClickData.substring(index);
                    dataSplit = dataSplit.replaceFirst(KEY_DATA_SPLIT_SEPARATOR, "");
                    strClickData = strClickData.substring(0, index);
                    if (TextUtils.isEmpty(strClickData) || TextUtils.isEmpty(dataSplit) || !dataSplit.equals(String.valueOf(strClickData.hashCode()))) {
                        return null;
                    }
                }
            }
            // An empty data column reaches this line unchanged, and building a JSONObject from it
            // throws, so the row becomes null through the catch block.
            DataDescription dataDescription = new DataDescription(id, new JSONObject(strClickData), bIsImm, strSessionID, eventSysUpTime, bIsValid);
            return dataDescription;
        } catch (Exception e){
            ODLog.e("[OneData]", "从数据库中获取数据，构建DataDescription失败：" + e.getMessage());

        }

        return null;
    }

    /**
     * 通过 SELECT COUNT 查询指定 token 下即时或批量埋点的实际数量
     */
    private int queryCountFromDB(String strToken, boolean bImmediately) {
        String tableName = Table.EVENTS.getName();
        Cursor c = null;
        int count = 0;
        try {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Counts only rows of the given token with the given flag. On any error the count
            // stays 0.
            c = db.rawQuery(
                    "SELECT COUNT(*) FROM " + tableName + " WHERE " + KEY_TOKEN + " = ? AND " + KEY_IMM + " = ?",
                    new String[]{strToken, bImmediately ? "1" : "0"}
            );
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            ODLog.e(TAG, "queryCountFromDB failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * 从数据库刷新事件计数缓存
     */
    private void refreshEventCountFromDB(String strToken) {
        // The two counts come from separate queries outside the lock. Only the assignment is
        // atomic with respect to readers of the cache.
        int immCount = queryCountFromDB(strToken, true);
        int batchCount = queryCountFromDB(strToken, false);
        synchronized (mCountLock) {
            mImmediateCount = immCount;
            mBatchCount = batchCount;
        }
    }

    /**
     * 清零事件计数缓存
     */
    private void resetCounts() {
        synchronized (mCountLock) {
            mImmediateCount = 0;
            mBatchCount = 0;
        }
    }

    /**
     * 数据库异常处理：按异常类型分类处理
     */
    private void handleDatabaseException(SQLiteException e) {
        // A corrupt database is deleted outright, which discards every stored event, and the cache
        // is zeroed to match the empty table that onCreate will build.
        if (e instanceof SQLiteDatabaseCorruptException) {
            ODLog.e(TAG, "数据库损坏，删除重建", e);
            mDb.deleteDatabase();
            resetCounts();
        } else if (e instanceof SQLiteFullException ||
                   e instanceof SQLiteDiskIOException) {
            ODLog.w(TAG, "磁盘空间不足，保留数据等待恢复", e);
        } else {
            ODLog.w(TAG, "数据库操作失败，保留数据: " + e.getMessage(), e);
        }
    }
}
