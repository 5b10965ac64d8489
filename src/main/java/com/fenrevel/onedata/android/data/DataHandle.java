/*
 * Routes events between local storage and the network. getInstance keeps one DataHandle per
 * application context, and each owns a SendMessageWorker and a SaveMessageWorker built on the
 * adapter from DatabaseAdapter.getInstance, passing itself to both as their IDataHandleCallback.
 * GrayManager's gray flag chooses the async send and save paths, otherwise the sync ones.
 * trackSDKError turns internal failures, including crashes reported by ODExceptionHandler, into
 * deduplicated sdk_error events.
 */
package com.fenrevel.onedata.android.data;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.gray.GrayManager;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 管理本地存储和网络发送
 */

public class DataHandle implements IDataHandleCallback {

    private final DatabaseAdapter mDbAdapter;
    private final SendMessageWorker mSendMessageWorker;
    private final SaveMessageWorker mSaveMessageWorker;
    /**
     * One DataHandle per application context, guarded by locking the map itself.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();
    /**
     * Error keys already reported; a key is recorded before the event is built, so it is never
     * retried even when building returns null.
     */
    private final Set<String> mReportedErrorKeys = new HashSet<>();
    private static final int MAX_ERROR_MSG_LENGTH = 1024;

    public static DataHandle getInstance(final Context context){
        synchronized(sInstances){
            Context appContext = context.getApplicationContext();
            DataHandle mInstance;
            if(!sInstances.containsKey(appContext)) {
                mInstance = new DataHandle(appContext);
                sInstances.put(appContext, mInstance);
            } else {
                mInstance = sInstances.get(appContext);
            }
            return mInstance;
        }
    }

    DataHandle(Context context){
        mDbAdapter = DatabaseAdapter.getInstance(context);
        mSendMessageWorker = new SendMessageWorker(mDbAdapter, this);
        mSaveMessageWorker = new SaveMessageWorker(mDbAdapter, this);
    }

    /**
     * The gray flag picks the async send and save paths; when it is off, the sync ones are used.
     */
    private boolean isAsyncMode() {
        return GrayManager.getInstance().getNewModuleIsGray();
    }

    public void calibrateCacheDataTime(String combineId, String serverTimeJson) { // 校准时间
        mSendMessageWorker.calibrateTime(combineId, serverTimeJson);
    }

    public void flushAll(String combineId) {
        if(isAsyncMode()) {
            mSendMessageWorker.flushAllAsync();
        } else {
            mSendMessageWorker.flushBatchSync(combineId);
        }
    }

    public void flushCriticalAndSave(DataDescription data) { // 立即发送
        // Called first so the payload is built and cached before the event reaches either worker.
        data.getProperties();
        // 立即发送关键事件
        mSendMessageWorker.flushCriticalImmediate(data);
        mSaveMessageWorker.saveEventsData(data);
    }

    public void requestServerCfg(ODCallback.INetCallback callback) {
        mSendMessageWorker.requestServerCfg(callback);
    }

    public void requestServerCfgDelayed(Runnable task, long delayMillis) {
        mSendMessageWorker.requestServerCfgDelayed(task, delayMillis);
    }

    public void saveAndScheduleBatchFlush(DataDescription data) {
        if(isAsyncMode()) {
            mSaveMessageWorker.saveAndScheduleBatchFlushAsync(data);
        } else {
            mSaveMessageWorker.saveAndScheduleBatchFlushSync(data);
        }
    }

    /**
     * Callback entry for the workers that always takes the sync save path, whatever the gray flag
     * says.
     */
    @Override
    public void saveAndScheduleBatchFlushSync(DataDescription data) { // 缓存发送
        mSaveMessageWorker.saveAndScheduleBatchFlushSync(data);
    }

    public void saveOnly(DataDescription data) {
        mSaveMessageWorker.saveEventsData(data);
    }

    @Override
    public void scheduleBatchFlushSync() { // 同步调度定时发送
        final ODConfigPrivate config = ODConfigPrivate.getInstance();
        final String combineId = config.getCombineId();

        // 获取总数据量
        final int totalCount = mDbAdapter.getAllEventCount();
        final int uploadSizeThreshold = config.getUploadSize();

        // Flush now once the stored count reaches getUploadSize, e.g. 50 stored with a threshold
        // of 50; otherwise flush after getUploadInterval.
        if (totalCount >= uploadSizeThreshold) { // 大于最大存储数量，立即发送
            mSendMessageWorker.flushBatchSync(combineId);
        } else {
            mSendMessageWorker.flushBatchDelayedSync(combineId, config.getUploadInterval());
        }
    }

    @Override
    public void scheduleFlushAsync(boolean triggeredByNetwork) {
        mSendMessageWorker.scheduleFlushAsync(triggeredByNetwork);
    }

    public void scheduleImmediateFlush(DataDescription data) { // 立即发送
        if (isAsyncMode()) {
            String eventName = data.getEventName();
            // In async mode, focus_out and kill_app are sent at once and also saved, while other
            // events are saved and then flushed; eventName is non-empty because build() rejects
            // empty names.
            if (eventName.equals("focus_out") || eventName.equals("kill_app")) {
                flushCriticalAndSave(data);
            } else {
                mSaveMessageWorker.saveAndScheduleImmediateFlushAsync(data);
            }
        } else {
            mSendMessageWorker.flushImmediateSync(data);
        }
    }

    @Override
    public void trackSDKError(ODErrorTips.ErrorCode errCode, String errMsg, boolean saveOnly, String dedupKey) {
        try{
            String key = (dedupKey != null) ? dedupKey : errCode.name();
            synchronized (mReportedErrorKeys) {
                if (!mReportedErrorKeys.add(key)) {
                    ODLog.d("[OneData]", "sdk_error 已上报过，跳过: " + key);
                    return;
                }
            }
            String msg = TextUtils.isEmpty(errMsg) ? errCode.getMessage() : errMsg;
            String desensitizedMsg = msg.length() > MAX_ERROR_MSG_LENGTH
                    ? msg.substring(0, MAX_ERROR_MSG_LENGTH) + "...(truncated)"
                    : msg;
            JSONObject params = new JSONObject();
            params.put("error_code", errCode.getCode());
            params.put("error_msg", desensitizedMsg);
            DataDescription data = DataDescription.builder("sdk_error", "onedata_sdk_log")
                    .params(params)
                    .immediately(!saveOnly)
                    .build();
            if (data == null) {
                return;
            }
            if (!saveOnly) {
                scheduleImmediateFlush(data);
            } else {
                saveOnly(data);
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "trackSDKError 异常: " + e.getMessage());
        }
    }

}
