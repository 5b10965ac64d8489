package com.fenrevel.onedata.android.data;

import com.fenrevel.onedata.android.error.ODErrorTips;

/**
 * 数据处理部分需要回调的方法
 */
public interface IDataHandleCallback {

    /**
     * 保存数据后，需要同步调用该方法
     */
     void scheduleBatchFlushSync();

     /**
      * 保存数据并同步调度批量flush
      */
     void saveAndScheduleBatchFlushSync(DataDescription dataDescription);

    /**
     * 保存数据后，需要异步调用该方法
     * @param instantFlush true-立即执行flush操作，false-延时处理
     */
    void scheduleFlushAsync(boolean instantFlush);

    /**
     * 上报 SDK 内部错误
     *
     * SDK 内部错误上报方法，用于在 SDK 检测到内部问题时上报诊断信息。
     *
     * @param code 错误码（来自 ODErrorTips.ErrorCode 枚举）
     * @param message 详细错误信息
     * @param messageOnly 是否只使用消息
     * @param logTag 日志标签（用于区分错误来源，如 "db_overflow"、"db_insert_fail"）
     */
    void trackSDKError(ODErrorTips.ErrorCode code, String message, boolean messageOnly, String logTag);
}
