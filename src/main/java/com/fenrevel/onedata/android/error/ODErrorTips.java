/*
 * A fixed table of numeric error codes with English messages: codes in the 1000s cover network and
 * server failures, and codes in the 2000s cover client-side failures of config, batch upload,
 * charset, storage and crashes.
 */
package com.fenrevel.onedata.android.error;

/**
 * Error codes the SDK reports as sdk_error events (error_code / error_msg).
 */
public class ODErrorTips {

    /**
     * Each constant carries its code and message, read through getCode and getMessage; nothing
     * here looks a constant up by its number, so a new constant needs a number no other constant
     * uses if reports are to stay distinguishable.
     */
    public enum ErrorCode {
        OD_NETWORK_ERROR(1001, "network error"),
        OD_SERVER_ERROR(1002, "server error"),
        OD_CLIENT_REQ_SERVER_CFG_ERROR(2001, "request server config failed"),
        OD_CLIENT_SERVER_SWITCH_CLOSE(2002, "tracking switched off by server"),
        OD_CLIENT_BATCH_NET_STATUS_FAIL(2003, "batch upload http status failed"),
        OD_CLIENT_BATCH_SERVER_RES_FAIL(2004, "batch upload rejected by server"),
        OD_CLIENT_BATCH_RES_JSON_ANALYSIS_FAIL(2005, "batch upload response not parsed"),
        OD_CLIENT_CHARSET_ERROR(2006, "charset error"),
        OD_CLIENT_UNEXPECTED_ERROR(2007, "unexpected client error"),
        OD_CLIENT_DB_OVERFLOW(2008, "database overflow"),
        OD_CLIENT_DB_INSERT_FAIL(2009, "database insert failed"),
        OD_CLIENT_CRASH(2010, "app crash");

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
