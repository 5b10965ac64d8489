/*
 * Processes save messages on the looper it is given, which SaveMessageWorker creates on its own
 * thread, so inserts run one at a time in queue order. Each message carries a DataDescription in
 * obj, which is written through DatabaseAdapter.addEvent under the current combine id, and an
 * overflow or a failed insert is reported through trackSDKError. The message code then decides
 * whether nothing more happens, a batch flush is scheduled synchronously, or an immediate or batch
 * flush is scheduled asynchronously. That flush is requested after every save attempt, whatever
 * its result.
 */
package com.fenrevel.onedata.android.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.utils.ODLog;

/**
 * 数据保存消息处理器
 * <p>
 * 运行在独立的 "oneData.sdk.saveMessageWorker" 线程上，
 * 负责将事件数据异步保存到 SQLite 数据库。
 * <p>
 * <b>处理的消息类型</b>:
 * <ul>
 *   <li>{@code SAVE_EVENT (0)} - 仅保存事件到数据库，不触发发送</li>
 *   <li>{@code SAVE_AND_SCHEDULE_BATCH_SYNC (3)} - 保存到DB并同步调度批量flush</li>
 *   <li>{@code SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC (4)} - 保存到DB并异步调度立即flush</li>
 *   <li>{@code SAVE_AND_SCHEDULE_BATCH_ASYNC (5)} - 保存到DB并异步调度批量flush</li>
 * </ul>
 */
public class SaveMessageHandler extends Handler {

    private final DatabaseAdapter mDbAdapter;
    /**
     * May be null, and every use is guarded, so without a callback events are still saved but no
     * flush is scheduled and no error is reported.
     */
    private final IDataHandleCallback mCallback;

    SaveMessageHandler(Looper looper, DatabaseAdapter dbAdapter, IDataHandleCallback callback) {
        super(looper);
        this.mDbAdapter = dbAdapter;
        this.mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes come from HandlerEventType; codes 4 and 5 share one method and differ only in the
        // instantFlush flag.
        switch (msg.what) {
            case HandlerEventType.SAVE_EVENT:
                handleSaveEvent(msg);
                break;
            case HandlerEventType.SAVE_AND_SCHEDULE_BATCH_SYNC:
                handleSaveAndScheduleBatchSync(msg);
                break;
            case HandlerEventType.SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC:
                handleSaveAndScheduleAsync(msg, true);
                break;
            case HandlerEventType.SAVE_AND_SCHEDULE_BATCH_ASYNC:
                handleSaveAndScheduleAsync(msg, false);
                break;
            // A message with an unknown code is logged and dropped without saving.
            default:
                ODLog.w("[OneData]", "SaveHandler 未知消息类型: " + msg.what);
        }
    }

    /**
     * 处理仅保存事件的消息（SAVE_EVENT）
     */
    private void handleSaveEvent(Message msg) {
        // Catching here keeps the worker thread alive if obj is not a DataDescription or the save
        // throws; the event is then lost and only a warning is logged.
        try {
            DataDescription data = (DataDescription) msg.obj;
            // A null payload ends processing silently, with no save and no flush.
            if (data == null) {
                return;
            }
            saveToDatabase(data);
        } catch (Exception e) {
            ODLog.w("[OneData]", "handleSaveEvent 异常：" + e.getMessage());
        }
    }

    /**
     * 处理保存到数据库并同步调度批量flush的消息（SAVE_AND_SCHEDULE_BATCH_SYNC）
     */
    private void handleSaveAndScheduleBatchSync(Message msg) {
        try {
            DataDescription data = (DataDescription) msg.obj;
            if (data == null) {
                return;
            }
            saveToDatabase(data);
            // Runs on this worker thread after the insert returns, so the new row is in the
            // database before the flush is scheduled, and queued saves wait until this call
            // returns.
            if (mCallback != null) {
                mCallback.scheduleBatchFlushSync();
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "handleSaveAndScheduleBatchSync 异常：" + e.getMessage());
        }
    }

    /**
     * 处理保存到数据库并异步调度flush的消息（SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC / SAVE_AND_SCHEDULE_BATCH_ASYNC）
     *
     * @param msg          消息对象
     * @param instantFlush true 表示立即flush，false 表示延迟flush
     */
    private void handleSaveAndScheduleAsync(Message msg, boolean instantFlush) {
        try {
            DataDescription data = (DataDescription) msg.obj;
            if (data == null) {
                return;
            }
            saveToDatabase(data);
            if (mCallback != null) {
                mCallback.scheduleFlushAsync(instantFlush);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "handleSaveAndScheduleAsync 异常：" + e.getMessage());
        }
    }

    /**
     * 保存数据到SQLite数据库
     */
    private void saveToDatabase(DataDescription data) {
        // Read when the message is processed, not when it was posted, so a combine id change in
        // between applies to this event.
        String combineId = ODConfigPrivate.getInstance().getCombineId();
        DatabaseAdapter.AddEventResult result = mDbAdapter.addEvent(data, combineId);

        switch (result) {
            case SUCCESS:
                ODLog.d("[OneData]", "保存数据成功");
                break;
            // The event was stored but the database reached its limit, and the report carries the
            // configured minimum limit in its message.
            case OVERFLOW_THEN_SUCCESS:
                ODLog.d("[OneData]", "保存数据成功");
                // 上报数据库溢出状态
                if (mCallback != null) {
                    mCallback.trackSDKError(
                        ODErrorTips.ErrorCode.OD_CLIENT_DB_OVERFLOW,
                        "db_overflow:limit=" + ODConfigPrivate.getInstance().getMinimumDatabaseLimit(),
                        true,
                        "db_overflow"
                    );
                }
                break;
            case INSERT_FAILED:
                ODLog.w("[OneData]", "保存数据失败: insert 返回 -1");
                // 上报 SQLite 数据丢失状态
                if (mCallback != null) {
                    mCallback.trackSDKError(
                        ODErrorTips.ErrorCode.OD_CLIENT_DB_INSERT_FAIL,
                        "insert_failed:event=" + data.getEventName(),
                        true,
                        "db_insert_fail"
                    );
                }
                break;
            // Uses the same error code and log tag as INSERT_FAILED; only the message prefix tells
            // a thrown exception apart from an insert that returned -1.
            case EXCEPTION:
                ODLog.w("[OneData]", "保存数据异常");
                // 上报 SQLite 数据丢失状态
                if (mCallback != null) {
                    mCallback.trackSDKError(
                        ODErrorTips.ErrorCode.OD_CLIENT_DB_INSERT_FAIL,
                        "sqlite_exception:event=" + data.getEventName(),
                        true,
                        "db_insert_fail"
                    );
                }
                break;
            // Any other result is neither logged nor reported.
            default:
                break;
        }
    }
}
