/*
 * Owns a dedicated HandlerThread with a SendMessageHandler on its looper. Each method here becomes
 * one message code for that handler, so uploads, config requests and time calibration run one
 * after another on that thread. Sync calls (100, 101) block the thread during HTTP. Async triggers
 * (300, 301, 306, 308) only start requests.
 */
package com.fenrevel.onedata.android.data;

import android.os.HandlerThread;
import android.os.Message;

import com.fenrevel.onedata.android.utils.ODCallback;

public class SendMessageWorker {

    private final SendMessageHandler mSendMsgHandler;

    static final String THREAD_NAME_SEND_WORKER = "oneData.sdk.sendMessageWorker";

    SendMessageWorker(final DatabaseAdapter dbAdapter, final IDataHandleCallback callback) {
        final HandlerThread thread = new HandlerThread(THREAD_NAME_SEND_WORKER, 1);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to a live looper.
        mSendMsgHandler = new SendMessageHandler(thread.getLooper(), dbAdapter, callback);
    }

    // 补传事件 直发数据
    void flushImmediateSync(final DataDescription event) {

        // A null event is dropped here and never reaches the handler.
        if (null == event) {
            return;
        }

        final Message message = Message.obtain();
        message.what = 101;
        message.obj = event;

        if (mSendMsgHandler != null) {
            mSendMsgHandler.sendMessage(message);
        }
    }

    // 补传事件 单批补传
    void flushBatchSync(final String userToken) {

        if (mSendMsgHandler != null) {
            final Message message = Message.obtain();
            message.what = 100;
            message.obj = userToken;
            mSendMsgHandler.sendMessage(message);
        }
    }

    void flushAllAsync() {
        if (mSendMsgHandler != null) {
            // 306 flushes both channels right away, without checking the stored row count against
            // the upload size.
            mSendMsgHandler.sendEmptyMessage(306);
        }
    }


    // 延迟补传事件 批量补传
    void flushBatchDelayedSync(final String userToken, final long delayMillis) {

        if (mSendMsgHandler != null) {
            final Message message = Message.obtain();
            message.what = 100;
            message.obj = userToken;
            // This delayed message may never run: any earlier 100 for the same token removes
            // pending 100s for it.
            mSendMsgHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    // 请求config设置，放到队列最前面立即执行
    void requestServerCfg(final ODCallback.INetCallback listener) {
        final Message message = Message.obtain();
        message.what = 200;
        message.obj = listener;
        // Placed ahead of queued uploads, but it still waits for any message that is already
        // running, such as a blocking sync upload.
        mSendMsgHandler.sendMessageAtFrontOfQueue(message);

    }

    // 在发送线程上延迟执行 runnable
    void requestServerCfgDelayed(final Runnable runnable, final long delayMillis) {
        if (mSendMsgHandler != null) {
            // The runnable runs on the send thread, serialized with upload messages.
            mSendMsgHandler.postDelayed(runnable, delayMillis);
        }
    }

    /** 关键事件：单条直发 */
    void flushCriticalImmediate(final DataDescription event) {
        if (mSendMsgHandler == null || event == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 308;
        message.obj = event;
        mSendMsgHandler.sendMessage(message);
    }

    /**
     * 在发送线程中批量校准 DB 中的事件时间
     */
    void calibrateTime(final String first, final String second) {
        if (mSendMsgHandler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 307;
        // The order matters: the handler passes element 0 and element 1 to calibrateEventTime as
        // first and second.
        message.obj = new String[]{first, second};
        mSendMsgHandler.sendMessage(message);
    }


    /**
     * 通用定时上传触发：如果对应通道的 flush 消息尚未挂起，则投递一条。
     *
     * @param immediately true=实时通道，false=攒批通道
     */
    void scheduleFlushAsync(final boolean immediately) {
        if (mSendMsgHandler == null) {
            return;
        }
        final int what = immediately
                ? 300
                : 301;
        // Skips posting while the same trigger is still queued. A trigger that is already
        // executing does not count as queued.
        if (!mSendMsgHandler.hasMessages(what)) {
            mSendMsgHandler.sendEmptyMessage(what);
        }
    }
}
