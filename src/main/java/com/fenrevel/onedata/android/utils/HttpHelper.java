/*
 * Turns one upload attempt into an HttpRequestResult. buildRequestData wraps the payload with
 * report metadata and a send time. performHttpRequest sends it through RemoteService, then routes
 * the returned body to parseResponse and any thrown exception to classifyException. Only a body
 * code of 200 gives success, and only a body code of 400 gives a result that is not retried. Every
 * other outcome is retryable and reportable. deduplicateKey lets callers group results of the same
 * error kind.
 */
package com.fenrevel.onedata.android.utils;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;

import java.io.IOException;
import java.nio.charset.MalformedInputException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求与响应处理的辅助工具类。
 */
public final class HttpHelper {

    /**
     * Private so the helper cannot be instantiated.
     */
    private HttpHelper() {
        // 工具类不允许实例化
    }

    /**
     * HTTP 请求结果封装。
     *
     * <p>语义说明：
     * <ul>
     *     <li>shouldRetry = false：不可重试</li>
     *     <li>shouldRetry = true：可重试</li>
     * </ul>
     *
     * <p>shouldReport 表示该结果是否需要上报。
     * 
     * 典型配置：
     * <pre>
     * | 结果类型    | shouldRetry | shouldReport |
     * |-------------|-------------|--------------|
     * | 成功        | false       | false        |
     * | bizError    | false       | true         |
     * | 其他所有情况| true        | true         |
     * </pre>
     *
     */
    public static class HttpRequestResult {
        /** 请求是否成功 */
        public final boolean success;
        /** 是否应该上报 */
        public final boolean shouldReport;
        /** 是否可重试 */
        public final boolean shouldRetry;
        /** 统一错误码 */
        public final ODErrorTips.ErrorCode errorCode;
        /** 服务器业务错误码，默认 -1 */
        public final int bizCode;
        /** 失败原因描述 */
        public final String failureReason;
        /** 服务器响应原始报文，可能为 null */
        public final String responseBody;

        /**
         * Package-private, so results come only from the factories below. shouldRetry comes before
         * shouldReport here, the reverse of the field order, and every factory relies on this
         * argument order.
         */
        HttpRequestResult(boolean success, boolean shouldRetry, boolean shouldReport,
                          ODErrorTips.ErrorCode errorCode, int bizCode,
                          String failureReason, String responseBody) {
            this.success = success;
            this.shouldRetry = shouldRetry;
            this.shouldReport = shouldReport;
            this.errorCode = errorCode;
            this.bizCode = bizCode;
            this.failureReason = failureReason;
            this.responseBody = responseBody;
        }

        // ============ 成功 ============

        public static HttpRequestResult success() {
            // No error code and bizCode -1, so deduplicateKey returns an empty string for success.
            return new HttpRequestResult(true, false, false, null, -1, null, null);
        }

        // ============ 不可重试 ============

        /**
         * 客户端请求无效(code=400)，数据无效，不可重试。
         */
        public static HttpRequestResult bizError(int bizCode, String failureReason, String responseBody) {
            // The only factory that sets shouldRetry to false while still reporting.
            return new HttpRequestResult(false, false, true,
                    ODErrorTips.ErrorCode.OD_CLIENT_BATCH_SERVER_RES_FAIL, bizCode, failureReason, responseBody);
        }

        // ============ 可重试 ============

        /**
         * JSON 解析失败。
         */
        public static HttpRequestResult jsonParseError(String failureReason, String responseBody) {
             return new HttpRequestResult(false, true, true,
                    ODErrorTips.ErrorCode.OD_CLIENT_BATCH_RES_JSON_ANALYSIS_FAIL, -1, failureReason, responseBody);
        }

        /**
         * HTTP 层错误(携带 HTTP 状态码)。
         */
        public static HttpRequestResult httpError(int bizCode, String failureReason, String responseBody) {
            // bizCode holds the HTTP status here, for example 503, not a server body code.
            return new HttpRequestResult(false, true, true,
                    ODErrorTips.ErrorCode.OD_CLIENT_BATCH_NET_STATUS_FAIL, bizCode, failureReason, responseBody);
        }

        /**
         * 网络异常。
         */
        public static HttpRequestResult networkError(String failureReason) {
             return new HttpRequestResult(false, true, true,
                    ODErrorTips.ErrorCode.OD_NETWORK_ERROR, -1, failureReason, null);
        }

        /**
         * 服务器错误(code 非 200/400)，可重试。
         */
        public static HttpRequestResult bizServerError(int bizCode, String failureReason, String responseBody) {
            return new HttpRequestResult(false, true, true, ODErrorTips.ErrorCode.OD_SERVER_ERROR,
                    bizCode, failureReason, responseBody);
        }

        /**
         * 字符编码错误。
         */
        public static HttpRequestResult charsetError(String failureReason) {
            return new HttpRequestResult(false, true, true,
                    ODErrorTips.ErrorCode.OD_CLIENT_CHARSET_ERROR, -1, failureReason, null);
        }

        /**
         * 未预期的客户端错误(非 IOException 异常)。
         */
        public static HttpRequestResult unexpectedError(String failureReason) {
            return new HttpRequestResult(false, true, true,
                    ODErrorTips.ErrorCode.OD_CLIENT_UNEXPECTED_ERROR, -1, failureReason, null);
        }

        /**
         * 同一类错误的去重 key。
         *
         */
        public String deduplicateKey() {
            // Only success() leaves errorCode null, so every success shares the empty key.
            if (errorCode == null) return "";
            // For example, OD_SERVER_ERROR with code 500 gives "OD_SERVER_ERROR_500". Factories
            // that pass -1 give just the name, such as "OD_NETWORK_ERROR".
            if (bizCode > 0) {
                return errorCode.name() + "_" + bizCode;
            }
            return errorCode.name();
        }
    }

    /**
     * 构建 HTTP 请求 body：包含 event、report_from、source_flag 和 send_time。
     *
     * @param data 原始数据（JSONObject 或 JSONArray）
     * @return 构建好的 JSONObject 请求体
     */
    public static JSONObject buildRequestData(Object data) {
        JSONObject sendData = new JSONObject();
        try {
            // The payload, a JSONObject or JSONArray, is nested as-is under "event" rather than
            // merged into the top level.
            sendData.put("event", data);
            sendData.put("report_from", ODConfigPrivate.getInstance().getReportFrom());
            sendData.put("source_flag", ODConfigPrivate.getInstance().getSourceFlag());
            // The calibrated clock is preferred. The device clock is used only when no calibrated
            // time is configured.
            ODCalibratedTime calibratedTime = ODConfigPrivate.getInstance().getCalibrateTime();
            sendData.put("send_time", calibratedTime != null
                    ? calibratedTime.currentTimeMillis()
                    : System.currentTimeMillis());
        } catch (JSONException e) {
            // JSONException 仅输出日志
            ODLog.e("[OneData]", "buildRequestData exception: " + e.getMessage());
        }
        // After a JSONException this may hold only the fields put before the failure.
        return sendData;
    }

    /**
     * 分类处理异常，输出日志并返回 HttpRequestResult。
     *
     * @param e 异常
     * @return HttpRequestResult 分类结果
     */
    public static HttpRequestResult classifyException(Exception e) {
        // Two forms of the same text: with a space for log lines, and without one for
        // failureReason. For example, "SocketTimeoutException: timeout" and
        // "SocketTimeoutException:timeout"; a null message appears as "null".
        String typeDetail = e.getClass().getSimpleName() + ": " + e.getMessage();
        String colonDetail = e.getClass().getSimpleName() + ":" + e.getMessage();

        // MalformedInputException is itself an IOException, so it must be tested before the
        // generic IOException branch or it would be classed as a network error.
        if (e instanceof MalformedInputException) {
            ODLog.e("[OneData]", "字符编码错误（上报）：" + typeDetail);
            return HttpRequestResult.charsetError(colonDetail);
        } else if (e instanceof RemoteService.ServiceUnavailableException) {
            RemoteService.ServiceUnavailableException ex = (RemoteService.ServiceUnavailableException) e;
            int httpCode = ex.getHttpCode();
            String responseBody = ex.getResponseBody();
            // A positive code means the server answered, for example giving
            // "http_503:ServiceUnavailableException:..."; zero or a negative code is handled as a
            // plain network failure.
            if (httpCode > 0) {
                ODLog.d("[OneData]", "HTTP 层错误(HTTP " + httpCode + ")，保留重试");
                return HttpRequestResult.httpError(httpCode, "http_" + httpCode + ":" + colonDetail, responseBody);
            } else {
                ODLog.d("[OneData]", "网络异常（重试）：" + colonDetail);
                return HttpRequestResult.networkError(colonDetail);
            }
        } else if (e instanceof IOException) {
            ODLog.d("[OneData]", "网络异常（重试）：" + colonDetail);
            return HttpRequestResult.networkError(colonDetail);
        } else {
            // Any other exception, such as a runtime exception, is reported as unexpected but is
            // still marked retryable.
            ODLog.e("[OneData]", "未预期异常（上报）：" + colonDetail);
            return HttpRequestResult.unexpectedError(colonDetail);
        }
    }

    /**
     * 解析服务器 JSON 响应，输出日志并返回 HttpRequestResult。
     * 
     * 分类原则：code=200 为成功，code=400 为客户端请求无效（不可重试），其余为服务器错误（可重试）。
     *
     * @param result 服务器响应 JSON 字符串
     * @return HttpRequestResult 分类结果
     */
    public static HttpRequestResult parseResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing or non-numeric "code" field throws JSONException and ends up as a parse
            // error.
            int resStatus = jsonObject.getInt("code");

            // This is the "code" field of the response body, separate from the HTTP status.
            if (resStatus == 200) {
                ODLog.d("[OneData]", "成功，服务器返回：" + jsonObject);
                return HttpRequestResult.success();
            } else if (resStatus == 400) {
                // 客户端请求无效，不可重试
                ODLog.d("[OneData]", "客户端请求无效(code=400)，丢弃数据：" + jsonObject);
                // For example, {"code":400} gives reason "biz_error:400", and the data is dropped
                // instead of retried.
                return HttpRequestResult.bizError(resStatus, "biz_error:" + resStatus, result);
            } else {
                // 服务器错误，可重试
                ODLog.d("[OneData]", "服务端错误(code=" + resStatus + ")，保留重试：" + jsonObject);
                // For example, {"code":500} gives reason "biz_server_error:500" and keeps the data
                // for retry.
                return HttpRequestResult.bizServerError(resStatus, "biz_server_error:" + resStatus, result);
            }
        } catch (JSONException e) {
            ODLog.d("[OneData]", "JSON 解析失败（保留重试）：" + e.getMessage());
            // The raw body is kept on the result so the failing response can be reported.
            return HttpRequestResult.jsonParseError("json_parse:" + e.getMessage(), result);
        }
    }

    /**
     * 执行 HTTP 请求并完整处理结果（含异常捕获、日志输出、错误分类）。
     *
     * @param remoteService HTTP 服务接口
     * @param serverUrl     服务器地址
     * @param data          请求数据 JSONObject
     * @return 请求结果，包含统一错误码分类
     */
    public static HttpRequestResult performHttpRequest(RemoteService remoteService,
                                                       String serverUrl, JSONObject data) {
        try {
            ODLog.d("[OneData]", " 上传地址：" + serverUrl);
            // The payload is sent as its JSON text, using the SSL socket factory from the shared
            // config.
            String result = remoteService.performRequest(serverUrl, data.toString(),
                    ODConfigPrivate.getInstance().getSSLSocketFactory());
            return parseResponse(result);
        } catch (Exception e) {
            // Also catches any exception parseResponse lets escape, so an Exception from either
            // step becomes a classified result instead of being thrown to the caller.
            return classifyException(e);
        }
    }
}
