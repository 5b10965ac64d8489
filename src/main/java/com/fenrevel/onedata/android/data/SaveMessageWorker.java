/*
 * Owns the thread that stores events: the constructor starts a HandlerThread and binds a
 * SaveMessageHandler to its looper, and each method wraps a DataDescription in a Message with one
 * save code and posts it. Every method returns at once, and the save and any flush scheduling
 * happen later on the worker thread, in posting order. The Sync variant also posts asynchronously;
 * only its flush scheduling runs synchronously on the worker thread.
 */
package com.fenrevel.onedata.android.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 事件保存 Worker
 *
 * 负责将事件数据保存到 SQLite 数据库
 * 运行在独立的线程上
 */
public class SaveMessageWorker {

    private final SaveMessageHandler mSaveMsgHandler;

    SaveMessageWorker(DatabaseAdapter dbAdapter, IDataHandleCallback callback) {
        // 创建独立的线程
        HandlerThread thread = new HandlerThread("oneData.sdk.saveMessageWorker", 1);
        // The thread must be started before getLooper, which waits for a started thread to prepare
        // its looper and returns null for one that is not alive; the second constructor argument
        // is the thread priority.
        thread.start();

        // 创建 Handler
        mSaveMsgHandler = new SaveMessageHandler(thread.getLooper(), dbAdapter, callback);
    }

    /**
     * 保存到数据库，并异步提交进行批量发送
     * @param dataDescription 事件数据
     */
    void saveAndScheduleBatchFlushAsync(DataDescription dataDescription) {
        // Taken from the message pool; once sent, the queue owns it and it must not be reused
        // here.
        Message message = Message.obtain();
        message.what = HandlerEventType.SAVE_AND_SCHEDULE_BATCH_ASYNC;
        message.obj = dataDescription;

        Handler handler = mSaveMsgHandler;
        if(null != handler) {
            handler.sendMessage(message);
        }
    }

    /**
     * 保存到数据库，同步操作 提交进行发送
     * @param dataDescription 事件数据
     */
    void saveAndScheduleBatchFlushSync(DataDescription dataDescription) {
        Message message = Message.obtain();
        message.what = HandlerEventType.SAVE_AND_SCHEDULE_BATCH_SYNC;
        message.obj = dataDescription;

        Handler handler = mSaveMsgHandler;
        if(null != handler) {
            handler.sendMessage(message);
        }
    }

    /**
     * 保存到数据库，并异步提交进行立即发送
     * @param dataDescription 事件数据
     */
    void saveAndScheduleImmediateFlushAsync(DataDescription dataDescription) {
        Message message = Message.obtain();
        message.what = HandlerEventType.SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC;
        message.obj = dataDescription;

        Handler handler = mSaveMsgHandler;
        if(null != handler) {
            handler.sendMessage(message);
        }
    }

    /**
     * 保存数据
     * @param dataDescription 事件数据
     */
    void saveEventsData(DataDescription dataDescription) {
        Message message = Message.obtain();
        message.what = HandlerEventType.SAVE_EVENT;
        message.obj = dataDescription;

        Handler handler = mSaveMsgHandler;
        if(null != handler) {
            handler.sendMessage(message);
        }
    }


}
