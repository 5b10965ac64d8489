/*
 * Holds the two types that carry results of the configuration request. A mutable result object is
 * filled in by HttpService.performGetRequest and reread by the retry loop after each attempt, and
 * a listener interface receives the final JSON or a failure code and message.
 */
package com.fenrevel.onedata.android.utils;

import org.json.JSONObject;

public class ODCallback {

    public static class NetCallbackResult {

        private int returnCode;
        private String errorMessage;
        private String successResult;

        public NetCallbackResult(int resultCode, String message, String successContent) {
            returnCode = resultCode;
            errorMessage = message;
            successResult = successContent;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getSuccessResult() {
            return successResult;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setReturnCode(int returnCode) {
            this.returnCode = returnCode;
        }

        public void setSuccessResult(String successResult) {
            this.successResult = successResult;
        }
    }

    /**
     * HttpRequestManager may call onFailure several times for one request, including before a
     * later onSuccess.
     */
    public interface INetCallback {

        public void onFailure(int code, String message);
        public void onSuccess(JSONObject jsonObject);

    }

}
