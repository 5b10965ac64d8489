/*
 * Declares the callback contracts and the result holder that the HTTP helpers pass between them.
 * NetworkCallbackResult is a mutable carrier. HttpService creates it with a failure code, then
 * fills in the body and code 200 on success, or an error code and message otherwise.
 * HttpRequestManager reads that code to decide whether to retry before handing the body on.
 * RequestJsonCallback is how HttpRequestManager reports the outcome, with either a parsed JSON
 * object or an error code and message.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import org.json.JSONObject;

public class AviaUnifiedEventCallback {

    public static class NetworkCallbackResult {
        /**
         * The code is 200 only for an HTTP OK response. The setters let the holder be adjusted
         * afterwards, as when the retry loop marks a give-up with -1.
         */
        public NetworkCallbackResult(int paramReturnCode, String paramErrorMessage, String paramSuccessResult) {
            returnCode = paramReturnCode;
            errorMessage = paramErrorMessage;
            successResult = paramSuccessResult;
        }

        private int returnCode;

        private String errorMessage;

        private String successResult;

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
     * 网络请求回调
     */
    public interface NetworkCallback {
        /**
         * 网络请求成功回调
         * @param successResult 成功返回
         */
        void onSuccess(String successResult);

        /**
         * 网络请求失败回调
         * @param returnCode 错误码
         * @param errorMessage 错误提示
         */
        void onFailure(int returnCode, String errorMessage);

    }

    /**
     * 初始化完成回调
     */
    public interface InitCompleteCallback {
        /**
         * 初始化完成回调方法，返回初始化状态
         * @param aueCallbackParam 回调参数对象
         */
        void onInitCompleted(AviaUnifiedEventCallbackParam aueCallbackParam);
    }

    /**
     * Json 回调
     */
    public interface RequestJsonCallback {
        /**
         * json请求失败回调
         * @param errCode 错误码
         * @param errMsg 错误提示
         */
        public void onFailure(int errCode, String errMsg);

        /**
         * json请求成功回调
         * @param successObj json 返回对象
         */
        public void onSuccess(JSONObject successObj);
    }
}
