/*
 * Error codes with Chinese messages; only a network failure, code 1001, is defined.
 */
package com.ralrano.aviaunifiedevent.core.error;

/**
 * 功能描述：错误码与提示
 */
public class AviaUnifiedEventErrorTips {

    /**
     * Each constant holds a code and a message, read through the two getters.
     */
    public enum ErrorCode {
        AUE_NETWORK_ERROR(1001, "网络请求失败");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
