/*
 * Holds the int codes that message handlers read from Message.what, grouped by numeric range: 0 to
 * 5 for saving events, 100s for synchronous sending, 200 for the server config request and 300s
 * for asynchronous sending. SaveMessageHandler switches on the four save codes. Codes must stay
 * unique among those a single handler dispatches, or two actions would fall into one case.
 */
package com.fenrevel.onedata.android.data;

/**
 * 消息处理器事件类型常量
 * <p>
 * 用作各消息处理器的 what 值。
 */
public final class HandlerEventType {

        /**
         * Private so the class serves only as a holder of constants.
         */
        private HandlerEventType() {
                // Throwing also stops an instance from being made through reflection that bypasses
                // the private access.
                throw new AssertionError("不允许实例化常量类");
        }

        // ==================== 保存事件类型 (0-5) ====================

        /** 保存事件到数据库 */
        public static final int SAVE_EVENT = 0;

        /** 保存到DB并同步等待调度批量flush */
        public static final int SAVE_AND_SCHEDULE_BATCH_SYNC = 3;

        /** 保存到DB并异步调度立即flush */
        public static final int SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC = 4;

        /** 保存到DB并异步调度批量flush */
        public static final int SAVE_AND_SCHEDULE_BATCH_ASYNC = 5;

        // ==================== 同步发送事件类型 (100-102) ====================

        /** 同步发送一批数据 */
        public static final int SEND_BATCH_SYNC = 100;

        /** 同步发送立即数据 */
        public static final int SEND_IMMEDIATE_SYNC = 101;

        /** 数据处理阶段 */
        public static final int SEND_PROCESSING = 102;

        // ==================== 服务端配置 (200) ====================

        /** 请求服务端配置 */
        public static final int SEND_REQUEST_SERVER_CONFIG = 200;

        // ==================== 异步发送事件类型 (300-308) ====================

        /** 异步调度立即flush */
        public static final int SEND_SCHEDULE_IMMEDIATE_ASYNC = 300;

        /** 异步调度批量flush */
        public static final int SEND_SCHEDULE_BATCH_ASYNC = 301;

        /** 异步请求完成回调 */
        public static final int SEND_ASYNC_REQUEST_COMPLETE = 303;

        /** 异步延迟调度立即flush */
        public static final int SEND_SCHEDULE_IMMEDIATE_DELAY_ASYNC = 304;

        /** 异步延迟调度批量flush */
        public static final int SEND_SCHEDULE_BATCH_DELAY_ASYNC = 305;

        /** 刷新所有数据 */
        public static final int SEND_FLUSH_ALL = 306;

        /** 校准设备时间 */
        public static final int SEND_CALIBRATE_TIME = 307;

        /** 关键数据立即发送 */
        public static final int SEND_CRITICAL_IMMEDIATE = 308;

}
