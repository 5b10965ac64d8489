/*
 * Uploads stored events to the server from one looper thread, by either a blocking path or a
 * non-blocking one. The blocking path (handleBatchFlushSync → sendAllBatch → sendSingleBatch)
 * drains the immediate queue before the batch queue, 50 rows per request. It deletes rows on
 * success or on a non-retryable failure. The async path (flushAsyncForChannel) keeps at most two
 * requests in flight per channel and tracks the highest in-flight event ID. Each HTTP callback is
 * routed back onto this handler as message 303, so in-flight counters and backoff delays are only
 * changed inside handleMessage. Retryable async failures schedule checks 304/305 with delays that
 * double from 5 s up to 5 min.
 */
package com.fenrevel.onedata.android.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.HttpHelper;
import com.fenrevel.onedata.android.utils.HttpRequestManager;
import com.fenrevel.onedata.android.utils.HttpService;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.RemoteService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据发送消息处理器
 */
public class SendMessageHandler extends Handler {

    private static final String TAG = "[OneData]";

    /** 初始重试延迟（毫秒） */
    private static final long RETRY_INITIAL_DELAY = 5000;
    /** 最大重试延迟（毫秒） */
    private static final long RETRY_MAX_DELAY = 300000;

    /** 实时通道在途异步 HTTP 请求数 */
    private int mImmediateInflightCount = 0;
    /** 实时通道在途最大 ID */
    private long mImmediateMaxInflightID = 0L;
    /** 攒批通道在途异步 HTTP 请求数 */
    private int mBatchInflightCount = 0;
    /** 攒批通道在途最大 ID */
    private long mBatchMaxInflightID = 0L;

    /** 实时通道定时检查是否已调度 */
    private boolean mImmediateFlushScheduled = false;
    /** 攒批通道定时检查是否已调度 */
    private boolean mBatchFlushScheduled = false;

    /** 实时通道当前重试延迟（指数退避，成功后重置） */
    private long mImmediateRetryDelay = RETRY_INITIAL_DELAY;
    /** 攒批通道当前重试延迟（指数退避，成功后重置） */
    private long mBatchRetryDelay = RETRY_INITIAL_DELAY;

    private final DatabaseAdapter mDbAdapter;

    private final RemoteService mHttpService;

    /** 内部错误上报回调，可为 null */
    private final IDataHandleCallback mCallback;


    /**
     * Each handler creates its own HttpService. A null callback turns off both error reporting and
     * the re-save of failed single events in sendSingleEvent.
     */
    SendMessageHandler(Looper looper, DatabaseAdapter dbAdapter,
                        IDataHandleCallback callback) {
        super(looper);
        mDbAdapter = dbAdapter;
        mHttpService = new HttpService();
        mCallback = callback;
    }

    /**
     * 同步逐批上传，直到没有可继续发送的数据
     */
    private void sendAllBatch() {
        // Repeats while sendSingleBatch reports that rows were consumed. A retryable failure
        // returns false, which ends the loop, so the kept rows are not resent in a tight loop on
        // this thread.
        boolean hasSent;
        do {
            hasSent = sendSingleBatch();
        } while (hasSent);
    }

    /**
     * 发送单批数据，优先发送实时队列，实时队列为空时发送攒批队列
     *
     * @return 是否继续发送下一批
     */
    private boolean sendSingleBatch() {
        ArrayList<DataDescription> eventsList;
        boolean immediately;
        // Every query and removal in this method is scoped to the current combined ID.
        final String USER_IDENTIFIER = ODConfigPrivate.getInstance().getCombineId();

        // 选择通道和对应队列
        eventsList = mDbAdapter.immediatelyEvents(50, 0, USER_IDENTIFIER);
        // Immediate rows take priority. The batch queue is only read when the immediate query
        // returns nothing, so one call sends rows from one channel only.
        if (eventsList.size() > 0) {
            immediately = true;
        } else {
            eventsList = mDbAdapter.batchEvents(50, 0, USER_IDENTIFIER);
            immediately = false;
        }

        if (eventsList.isEmpty()) {
            return false;
        }

        // 构建POST参数
        JSONObject postParams;
        try {
            // If this conversion throws, the rows are deleted and true is returned, so the drain
            // moves on to the next rows instead of failing on the same ones forever.
            JSONArray events = ODExtraTool.toJSONArray(eventsList);
            postParams = HttpHelper.buildRequestData(events);
        } catch (Exception e) {
            // JSON 构造失败，删除该批数据
            ODLog.d(TAG, "[同步] 分批上传 - JSON 异常：" + e.getMessage());
            mDbAdapter.removeEvents(eventsList, USER_IDENTIFIER);
            return true;
        }

        ODLog.d(TAG, "[同步] 分批上传 - event_name:" + eventsList.get(0).getEventName()
                + " 等 " + eventsList.size() + " 个埋点");

        // 发送HTTP请求（选择正确URL，使用统一错误处理）
        String baseURL = immediately
                ? ODConfigPrivate.getInstance().getImmediateBatchURL()
                : ODConfigPrivate.getInstance().getDelayBatchURL();
        // Blocks this looper thread until the request finishes, so every other message to this
        // handler waits behind it.
        HttpHelper.HttpRequestResult result = HttpHelper.performHttpRequest(mHttpService, baseURL, postParams);

        if (result.success) {
            mDbAdapter.removeEvents(eventsList, USER_IDENTIFIER);
            return true;
        } else {
            ODLog.d(TAG, "[同步-" + (immediately ? "实时" : "攒批") + "] 上报失败（" + result.failureReason + "）");
            reportErrorOnce(result, result.failureReason, immediately);
            // A retryable failure leaves the rows in the DB and returns false. A later flush picks
            // them up again.
            if (!result.shouldRetry) {
                // 不可重试，丢弃
                mDbAdapter.removeEvents(eventsList, USER_IDENTIFIER);
                ODLog.d(TAG, "[同步-" + (immediately ? "实时" : "攒批")
                        + "] 不重试，已删除 " + eventsList.size() + " 条");
            }
            return false;
        }
    }


    /**
     * Every case runs on this handler's looper thread. This serializes sync uploads, async
     * bookkeeping and time calibration against each other.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 301:
                // 攒批定时触发
                scheduleFlushAsync(false);
                break;
            case 300:
                // 实时定时触发
                scheduleFlushAsync(true);
                break;
            case 306:
                // 两个通道都尝试异步上传
                flushAsyncForChannel(true);
                flushAsyncForChannel(false);
                break;
            case 200:
                // 请求远程配置
                handleRequestServerConfig(msg);
                break;
            case 100:
                // 同步上传攒批事件
                handleBatchFlushSync(msg);
                break;
            case 101:
                // 同步上传实时事件
                handleImmediateFlushSync(msg);
                break;
            case 102:
                // 上传任务进行中的标记消息，无需处理
                break;
            case 308:
                // 关键事件单条异步直发
                handleCriticalImmediate(msg);
                break;
            case 307:
                // 批量校准 DB 中的事件时间
                handleCalibrateTime(msg);
                break;
            case 303:
                // 异步 HTTP 请求回调，更新在途计数
                handleAsyncRequestComplete(msg);
                break;
            case 304:
                // 实时定时检查
                mImmediateFlushScheduled = false;
                flushAsyncForChannel(true);
                break;
            case 305:
                // 攒批定时检查
                mBatchFlushScheduled = false;
                flushAsyncForChannel(false);
                break;
            default:
                ODLog.w(TAG,
                        "SendHandler 未知消息类型: " + msg.what);
                break;
        }
    }

    /**
     * 请求服务端配置
     *
     * @param msg 消息
     */
    private void handleRequestServerConfig(Message msg) {
        HttpRequestManager.requestStart((ODCallback.INetCallback) msg.obj);
    }

    /**
     * 同步上传指定批的事件
     *
     * @param msg 消息
     */
    private void handleBatchFlushSync(Message msg) {
        String userToken = (String) msg.obj;

        // 检查是否已有上传任务在进行中
        if (hasMessages(102, userToken)) {
            ODLog.d(TAG, "[同步] 已有上传任务在处理中，跳过本次请求");
            return;
        }

        // 移除重复的同步上传消息
        removeMessages(100, userToken);

        // 标记任务开始
        Message runningMsg = Message.obtain();
        runningMsg.what = 102;
        runningMsg.obj = userToken;
        sendMessage(runningMsg);

        // 同步上传所有事件
        try {
            // Only RuntimeException is caught here, so the marker removal after this block still
            // runs when such an exception occurs.
            this.sendAllBatch();
        } catch (RuntimeException e) {
            ODLog.w(TAG,
                    "[同步] Sending data to server failed due to unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }

        // 移除任务标记
        removeMessages(102, userToken);
    }

    /**
     * 同步上传一条实时事件
     *
     * @param msg 消息---Event
     */
    private void handleImmediateFlushSync(Message msg) {

        try {
            final DataDescription event = (DataDescription) msg.obj;
            if (event == null) {
                return;
            }

            // Nothing is deleted from the DB on this path. Only a retryable result leads to
            // further action, via the callback.
            sendSingleEvent(event);

        } catch (final Exception e) {
            ODLog.e(TAG,
                    "[同步] Exception sending message: "
                            + e.getMessage());
        }
    }

    /**
     * 上传单条事件（立即发送）
     *
     * @param event 事件
     */
    private void sendSingleEvent(DataDescription event) {

        // 构建POST参数
        JSONObject postParams = HttpHelper.buildRequestData(event.getProperties());

        ODLog.d(TAG, "[同步] 立即上传 - event_name:" + event.getEventName());

        // 发送HTTP请求（使用统一错误处理）
        String baseURL = ODConfigPrivate.getInstance().getImmediateSingleURL();
        HttpHelper.HttpRequestResult result = HttpHelper.performHttpRequest(mHttpService, baseURL, postParams);

        // With a null callback, or on a non-retryable failure, the event is dropped after this one
        // attempt.
        if (result.shouldRetry && mCallback != null) {
            // 可重试的失败：存入 DB 等待补发
            mCallback.saveAndScheduleBatchFlushSync(event);
        }
    }

    /**
     * 关键事件：单条直发，只经异步路径
     * <p>
     * 不阻塞调度线程，不管理重试状态
     *
     * @param msg 消息，obj=DataDescription
     */
    private void handleCriticalImmediate(Message msg) {
        // Wraps one event's properties in a one-element array and posts it to the immediate batch
        // URL without waiting for the reply. It changes no DB rows, in-flight counters or retry
        // delays, and the outcome is only logged.
        try {
            DataDescription event = (DataDescription) msg.obj;
            if (event == null) {
                return;
            }

            JSONObject properties = event.getProperties();
            JSONArray dataArray = new JSONArray();
            dataArray.put(properties);
            JSONObject postParams = HttpHelper.buildRequestData(dataArray);

            ODConfigPrivate cfg = ODConfigPrivate.getInstance();
            String baseURL = cfg.getImmediateBatchURL();
            ODLog.d(TAG, "[关键事件] 异步直发 " + event.getEventName());
            // The callbacks only log. They may run off the looper thread, since they touch no
            // handler state.
            mHttpService.performRequestAsync(baseURL, postParams.toString(),
                    cfg.getSSLSocketFactory(),
                    new RemoteService.AsyncCallback() {
                        @Override
                        public void onSuccess(String responseStr) {
                            ODLog.d(TAG, "[关键事件] " + event.getEventName() + " 成功");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            ODLog.d(TAG, "[关键事件] " + event.getEventName() + " 失败: " + e.getMessage());
                        }
                    });
        } catch (Exception e) {
            ODLog.w(TAG, "[关键事件] 直发异常: " + e.getMessage());
        }
    }

    /**
     * 批量校准 DB 中的事件时间
     * <p>
     * 在调度处理器消息队列中依次执行，与上传互斥
     *
     * @param msg 消息，obj=长度为 2 的 String[]
     */
    private void handleCalibrateTime(Message msg) {
        try {
            String[] args = (String[]) msg.obj;
            // A missing array, or one with a length other than 2, is ignored silently.
            if (args == null || args.length != 2) {
                return;
            }
            // Passes both strings unchanged and in order to the DB adapter.
            mDbAdapter.calibrateEventTime(args[0], args[1]);
        } catch (Exception e) {
            ODLog.w(TAG, "handleCalibrateTime 异常：" + e.getMessage());
        }
    }

    /**
     * 通过异步 client 非阻塞发送 HTTP 请求，回调后发消息到调度队列处理完成逻辑
     *
     * @param immediately true=实时通道，false=攒批通道
     */
    private void flushAsyncForChannel(boolean immediately) {
        final String logTag = immediately ? "实时" : "攒批";
        ODConfigPrivate cfg = ODConfigPrivate.getInstance();
        final String combineId = cfg.getCombineId();

        // 最多循环填满 inflight
        while (true) {
            // The loop fills this channel up to two in-flight requests. It stops when that cap is
            // reached or when the query returns no rows. Starting from zero in flight, at most two
            // batches go out per call.
            int inflight = immediately ? mImmediateInflightCount : mBatchInflightCount;
            if (inflight >= 2) {
                ODLog.d(TAG, "[异步-" + logTag + "] 已达上限 "
                        + 2 + "，等待回调");
                break;
            }

            // 根据通道从数据库取数据
            ArrayList<DataDescription> events;
            // The highest ID already in flight is passed as the query start (logged as afterID),
            // so a second batch does not pick rows the first one is still sending.
            long queryID = immediately ? mImmediateMaxInflightID : mBatchMaxInflightID;
            if (immediately) {
                events = mDbAdapter.immediatelyEvents(50, queryID, combineId);
            } else {
                events = mDbAdapter.batchEvents(50, queryID, combineId);
            }
            if (events.isEmpty()) {
                break;
            }

            // 增加 inflight 计数并更新 maxInflightID
            if (immediately) {
                mImmediateInflightCount++;
            } else {
                mBatchInflightCount++;
            }

            // The max ID only grows while requests are outstanding. It resets to 0 when the count
            // drops back to 0, so the next round reads from the start again, including rows kept
            // after a retryable failure.
            long batchMaxID = 0;
            for (DataDescription e : events) {
                if (e.getID() > batchMaxID) {
                    batchMaxID = e.getID();
                }
            }
            if (immediately) {
                if (batchMaxID > mImmediateMaxInflightID) {
                    mImmediateMaxInflightID = batchMaxID;
                }
            } else {
                if (batchMaxID > mBatchMaxInflightID) {
                    mBatchMaxInflightID = batchMaxID;
                }
            }
            ODLog.d(TAG, "[异步-" + logTag + "] 发送 " + events.size()
                    + " 条（inflight: " + (immediately ? mImmediateInflightCount : mBatchInflightCount)
                    + ", afterID: " + queryID + "）");

            // 构建 JSON payload
            JSONObject postParams;
            try {
                JSONArray jsonArr = ODExtraTool.toJSONArray(events);
                postParams = HttpHelper.buildRequestData(jsonArr);
            } catch (Exception ex) {
                ODLog.d(TAG, "[异步-" + logTag + "] JSON 异常：" + ex.getMessage());
                // Rows that can't be serialized are deleted, and the count increment is undone.
                // continue then tries the following rows.
                mDbAdapter.removeEvents(events, combineId);
                if (immediately) {
                    mImmediateInflightCount--;
                    if (mImmediateInflightCount == 0) {
                        mImmediateMaxInflightID = 0;
                    }
                } else {
                    mBatchInflightCount--;
                    if (mBatchInflightCount == 0) {
                        mBatchMaxInflightID = 0;
                    }
                }
                continue;
            }

            // 发送异步 HTTP 请求
            String baseURL = immediately
                    ? cfg.getImmediateBatchURL()
                    : cfg.getDelayBatchURL();
            final boolean isImmediate = immediately;
            // The copy gives the callback its own list, which the completion handler later deletes
            // on success.
            final ArrayList<DataDescription> sendingEvents = new ArrayList<>(events);
            try {
                // The callbacks may run on a worker thread. They only build a result and post it
                // as message 303.
                mHttpService.performRequestAsync(baseURL, postParams.toString(),
                        cfg.getSSLSocketFactory(),
                        new RemoteService.AsyncCallback() {
                            @Override
                            public void onSuccess(String responseStr) {
                                HttpHelper.HttpRequestResult res = HttpHelper.parseResponse(responseStr);
                                postAsyncComplete(isImmediate, res, sendingEvents);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                HttpHelper.HttpRequestResult res = HttpHelper.classifyException(e);
                                postAsyncComplete(isImmediate, res, sendingEvents);
                            }
                        });
            } catch (Exception e) {
                // A synchronous throw is turned into a network-error result and goes through the
                // same completion path, so the in-flight count is still decremented.
                ODLog.w(TAG, "[异步-" + logTag + "] performRequestAsync 异常: " + e.getMessage());
                HttpHelper.HttpRequestResult res =
                        HttpHelper.HttpRequestResult.networkError("async_exception:" + e.getMessage());
                postAsyncComplete(isImmediate, res, sendingEvents);
            }
        }
    }

    /**
     * 工作线程中异步 HTTP 回调完成，发送消息到调度队列处理
     */
    private void postAsyncComplete(boolean immediately,
                                   HttpHelper.HttpRequestResult result,
                                   ArrayList<DataDescription> events) {
        // Called from the HTTP callback thread. sendMessage hands the outcome over to the looper
        // thread.
        Message completeMsg = Message.obtain();
        completeMsg.what = 303;
        completeMsg.obj = new AsyncCompleteData(immediately, result, events);
        sendMessage(completeMsg);
    }

    /**
     * 处理异步 HTTP 请求回调完成
     * <p>
     * 更新在途计数，成功则删除数据并继续发送下一批，失败则重试或上报错误
     */
    private void handleAsyncRequestComplete(Message msg) {
        AsyncCompleteData data = (AsyncCompleteData) msg.obj;
        if (data == null) {
            return;
        }

        HttpHelper.HttpRequestResult result = data.result;
        boolean immediately = data.immediately;
        final String combineId = ODConfigPrivate.getInstance().getCombineId();
        final String logTag = immediately ? "实时" : "攒批";

        // 成功则从数据库删除
        if (result.success) {
            mDbAdapter.removeEvents(data.events, combineId);
        }

        // 递减在途计数
        if (immediately) {
            mImmediateInflightCount--;
            if (mImmediateInflightCount == 0) {
                mImmediateMaxInflightID = 0;
            }
        } else {
            mBatchInflightCount--;
            if (mBatchInflightCount == 0) {
                mBatchMaxInflightID = 0;
            }
        }

        // Success resets this channel's backoff to 5 s and starts the next batches right away.
        if (result.success) {
            // 成功：重置重试延迟，继续发送下一批
            if (immediately) {
                mImmediateRetryDelay = RETRY_INITIAL_DELAY;
            } else {
                mBatchRetryDelay = RETRY_INITIAL_DELAY;
            }
            ODLog.d(TAG, "[异步-" + logTag + "] 上报成功，已删除 "
                    + data.events.size() + " 条");
            // 立即尝试发下一批
            flushAsyncForChannel(data.immediately);
        } else {
            // 失败：根据 shouldRetry 决策
            String reason = (result.failureReason != null) ? result.failureReason : "unknown";
            reportErrorOnce(result, reason, immediately);
            if (result.shouldRetry) {
                // 可重试：保留数据，需要重新调度定时发送
                ODLog.d(TAG, "[异步-" + logTag + "] 上报失败（" + reason
                        + "），" + data.events.size() + " 条保留重试");

                // 使用指数退避延迟重试
                int inflight = immediately ? mImmediateInflightCount : mBatchInflightCount;
                // Only the request that leaves the channel with nothing in flight schedules a
                // retry, so two failing batches produce one timer. Delays run 5000 ms, then 10000,
                // then 20000, and so on, and stop at 300000.
                if (inflight == 0) {
                    long retryDelay = immediately
                            ? mImmediateRetryDelay
                            : mBatchRetryDelay;
                    Message retryMsg = Message.obtain();
                    retryMsg.what = data.immediately
                            ? 304
                            : 305;
                    // Message 304/305 clears the scheduled flag and calls flushAsyncForChannel
                    // when it fires.
                    sendMessageDelayed(retryMsg, retryDelay);
                    ODLog.d(TAG, "[异步-" + logTag + "] " + retryDelay + "ms 后重试");
                    // 递增下次重试延迟（最大 5 分钟）
                    retryDelay = Math.min(retryDelay * 2L, RETRY_MAX_DELAY);
                    if (data.immediately) {
                        mImmediateRetryDelay = retryDelay;
                    } else {
                        mBatchRetryDelay = retryDelay;
                    }
                } else {
                    // The other request decides the next step. If it succeeds, the count drops to
                    // 0, the max ID resets and a flush re-reads the kept rows. If it fails, it
                    // schedules the retry timer.
                    ODLog.d(TAG, "[异步-" + logTag + "] 上报失败，等其他 inflight 完成后重试");
                }
            } else {
                // 不可重试：删除数据
                mDbAdapter.removeEvents(data.events, combineId);
                ODLog.d(TAG, "[异步-" + logTag + "] 不重试，已删除 "
                        + data.events.size() + " 条");
            }
        }
    }

    /**
     * 如果 result 需要上报且携带了错误码，调用 callback 上报（附带去重 key）
     */
    private void reportErrorOnce(HttpHelper.HttpRequestResult result, String reason, boolean immediately) {
        // Nothing is reported without a callback, without the shouldReport flag, or without an
        // error code.
        if (mCallback == null || !result.shouldReport || result.errorCode == null) {
            return;
        }
        // Builds the detail string, for example "reason|body:<body>|batch" for a batch-channel
        // failure that has a response body. The dedup key comes from the result.
        String channelSuffix = immediately ? "|realtime" : "|batch";
        String detail = ((result.responseBody != null)
                ? reason + "|body:" + result.responseBody
                : reason) + channelSuffix;
        mCallback.trackSDKError(result.errorCode, detail, false, result.deduplicateKey());
    }

    /**
     * 异步上传触发：
     * – 在途请求达到上限时直接返回；
     * – 库中事件数达到上传阈值时立即发送；
     * – 否则按上传间隔调度一次定时检查（已调度则不重复）。
     */
    private void scheduleFlushAsync(boolean immediately) {
        // When the channel is full, this returns at once; the completion handler starts the next
        // flush.
        int inflight = immediately ? mImmediateInflightCount : mBatchInflightCount;
        if (inflight >= 2) {
            return;
        }

        ODConfigPrivate cfg = ODConfigPrivate.getInstance();

        int dbCount = immediately
                ? mDbAdapter.getImmediateEventCount()
                : mDbAdapter.getBatchEventCount();
        int batchSize = immediately ? cfg.getImmediateUploadSize() : cfg.getUploadSize();

        // Reaching the upload size flushes now. For example, with a size of 50, 60 stored rows
        // flush immediately, while 10 rows arm one delayed check instead.
        if (dbCount >= batchSize) {
            if (immediately) {
                mImmediateFlushScheduled = false;
            } else {
                mBatchFlushScheduled = false;
            }
            flushAsyncForChannel(immediately);
            return;
        }

        // The flag allows one pending timer per channel. It is cleared when 304/305 is handled or
        // when a threshold flush happens.
        if (immediately) {
            if (mImmediateFlushScheduled) {
                return;
            }
            mImmediateFlushScheduled = true;
            sendEmptyMessageDelayed(
                    304,
                    cfg.getImmediateUploadInterval());
            return;
        }

        if (mBatchFlushScheduled) {
            return;
        }
        mBatchFlushScheduled = true;
        sendEmptyMessageDelayed(
                305,
                cfg.getUploadInterval());
    }

    /**
     * 异步 HTTP 回调传递的数据
     */
    static class AsyncCompleteData {
        /**
         * Carries the channel, the result and the exact rows that were sent, so completion deletes
         * or keeps those rows and no others.
         */
        final boolean immediately;
        final HttpHelper.HttpRequestResult result;
        final ArrayList<DataDescription> events;

        AsyncCompleteData(boolean immediately, HttpHelper.HttpRequestResult result,
                          ArrayList<DataDescription> events) {
            this.immediately = immediately;
            this.result = result;
            this.events = events;
        }
    }
}
