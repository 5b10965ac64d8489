/*
 * Fetches the server configuration with a GET request and keeps retrying with exponential backoff
 * until a response passes validation. The public requestStart seeds a RequestTime with an
 * effectively unlimited retry budget and hands off to the private overload. That overload merges
 * fixed device parameters into the query, sends the request synchronously, and loops on the same
 * NetCallbackResult that HttpService fills in. verifyResponseData decides success and leaves its
 * reason in sLastVerifyError for the loop to report. The calling thread is blocked for the whole
 * sequence, including waits of up to eight seconds between attempts.
 */
package com.fenrevel.onedata.android.utils;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestManager {

    /**
     * The base is the backoff multiplier in seconds. MaxRetryTime caps each wait in seconds rather
     * than counting retries, and StartRequestRetryTime is the retry budget used by the public
     * entry point.
     */
    private final static int RetryTimeDefaultBase = 1;
    private final static int MaxRetryTime = 8;
    private final static int StartRequestRetryTime = Integer.MAX_VALUE;

    /**
     * 模型对象
     */
    private static class RequestTime {
        // 请求剩余次数
        private int leftRetryTimes;
        // 请求起始时间
        private long requestBeginTime;
        // 最大重试次数
        private final long maxRetryTimes;

        /**
         * leftRetryTimes counts down once per failed attempt, while maxRetryTimes stays fixed so
         * the loop can work out how many retries have happened. requestBeginTime is reset before
         * each retry, so the latency estimate covers only the last attempt.
         */
        RequestTime(final int leftRetryTimes, final long requestBeginTime, final long maxRetryTimes) {
            this.leftRetryTimes = leftRetryTimes;
            this.requestBeginTime = requestBeginTime;
            this.maxRetryTimes = maxRetryTimes;
        }

        public int GetLeftRetryTimes() {
            return leftRetryTimes;
        }

        public long GetMaxRetryTimes() {
            return maxRetryTimes;
        }

        public long GetRequestBeginTimes() {
            return requestBeginTime;
        }

        public void setLeftRetryTimes(int leftRetryTimes) {
            this.leftRetryTimes = leftRetryTimes;
        }

        public void setRequestBeginTimes(long requestBeginTime) {
            this.requestBeginTime = requestBeginTime;
        }

    }

    /**
     * Copies the caller's map so it is never modified, then adds the five SDK and device keys,
     * overwriting any entries of the same name. A null input yields just those five.
     */
    private static HashMap<String, String> generateStartRequestURLParams(HashMap<String, String> requestParams) {
        HashMap<String, String> generatedParams = null;

        if (requestParams == null) {
            generatedParams = new HashMap<>();
        } else {
            generatedParams = new HashMap<>(requestParams);
        }

        generatedParams.put("sdk_version", ODPresetCommonProperties.sdkVersion());
        generatedParams.put("platform", "Android");
        generatedParams.put("device", Build.MODEL);
        generatedParams.put("device_id", ODPresetCommonProperties.getDeviceId());
        generatedParams.put("app_id", ODPresetCommonProperties.getInternalAppId());

        return generatedParams;
    }

    public static void requestStart(final ODCallback.INetCallback callback) {
        // Both the remaining and the maximum count start at Integer.MAX_VALUE, so the exhaustion
        // branch is reached only after about two billion attempts. The first start time is taken
        // here, before the parameters are built.
        RequestTime requestTime = new RequestTime(Integer.MAX_VALUE,
                SystemClock.elapsedRealtime(), StartRequestRetryTime);
        HttpRequestManager.requestStart(ODConfigPrivate.getInstance().getServerCfgURL(), null, requestTime, callback);
    }

    /**
     * Holds the reason for the last rejection by verifyResponseData. It is reset at the start of
     * each call and read by the retry loop right after the call returns.
     */
    private static String sLastVerifyError = null;

    /**
     * Accepts a body only when it parses as JSON, its integer code is 200 and its data object has
     * swt, tz and ts; every other case returns null. Parse failures and a missing code or data
     * field land in the catch, which records the exception class, its message and up to 256
     * characters of the body.
     */
    private static JSONObject verifyResponseData(String responseData) {
        sLastVerifyError = null;
        try {
            if (TextUtils.isEmpty(responseData)) {
                sLastVerifyError = "empty_response";
                return null;
            }

            JSONObject jRet = new JSONObject(responseData);
            int code = jRet.getInt("code");
            if (code != 200) {
                sLastVerifyError = "biz_code:" + code;
                ODLog.e("[OneData]", "服务器返回code!=200: " + code);
                return null;
            }

            JSONObject jData = jRet.getJSONObject("data");
            if (!jData.has("swt") || !jData.has("tz") || !jData.has("ts")) {
                sLastVerifyError = "missing_fields:"
                        + "swt=" + jData.has("swt")
                        + ",tz=" + jData.has("tz")
                        + ",ts=" + jData.has("ts");
                ODLog.e("[OneData]", "服务器返参缺少字段: " + sLastVerifyError);
                return null;
            }
            return jRet;
        } catch (Exception e) {
            String snippet = responseData == null ? null
                    : (responseData.length() > 256 ? responseData.substring(0, 256) + "..." : responseData);
            sLastVerifyError = e.getClass().getSimpleName() + ":" + e.getMessage() + "|body:" + snippet;
            ODLog.e("[OneData]", "verifyResponseData 异常: " + sLastVerifyError);
            return null;
        }
    }

    /**
     * 请求开始接口
     * 请求失败指数退避重试
     *
     * @param url         请求地址
     * @param params      请求参数
     * @param requestTime 重试计时信息
     * @param callback    回调接口
     */
    private static void requestStart(final String url,
                                     final HashMap<String, String> params,
                                     final RequestTime requestTime, final ODCallback.INetCallback callback) {

        HashMap<String, String> requestParams = generateStartRequestURLParams(params);
        ODCallback.NetCallbackResult requestResult = new ODCallback.NetCallbackResult(-1, "", "");
        HttpService httpService = new HttpService();

        SSLSocketFactory httpsSSLFactory = ODConfigPrivate.getInstance().getSSLSocketFactory();
        httpService.performGetRequest(url, requestParams, httpsSSLFactory, requestResult);

        while (true) {
            if (requestResult.getReturnCode() == 200) {
                JSONObject jret = verifyResponseData(requestResult.getSuccessResult());
                if (jret != null) {
                    // Half the time since the current attempt began is taken as the one-way
                    // network delay, e.g. a 300 ms round trip gives rt 150. rend is the receipt
                    // time on the same elapsedRealtime clock.
                    long rt = (SystemClock.elapsedRealtime() - requestTime.GetRequestBeginTimes()) / 2;
                    long rend = SystemClock.elapsedRealtime();
                    try {
                        jret.put("rt", rt);
                        jret.put("rend", rend);
                    } catch (JSONException ignored) {}
                    if (callback != null) {
                        callback.onSuccess(jret);
                    }
                    return;
                }
                // 响应200 但校验不过，当作 transient 处理走重试分支
                ODLog.w("[OneData]", "响应校验失败（" + sLastVerifyError + "），继续重试");
                // The failure is reported but the method does not return, so a callback can
                // receive several onFailure calls before a final onSuccess.
                if (callback != null) {
                    callback.onFailure(
                            ODErrorTips.ErrorCode.OD_CLIENT_REQ_SERVER_CFG_ERROR.getCode(),
                            "verify_failed:" + (sLastVerifyError == null ? "unknown" : sLastVerifyError));
                }
            }

            // Reached after a non-200 code or a failed validation. The budget is decremented here
            // but stored back only after the wait.
            int leftRetryTimes = requestTime.GetLeftRetryTimes() - 1;
            if (leftRetryTimes <= 0) {
                if (callback != null) {
                    callback.onFailure(
                            ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode(),
                            "retries_exhausted|last_error:" + requestResult.getErrorMessage());
                }
                return;
            }

            // beginTime is the number of the retry about to run. With both counts starting at
            // Integer.MAX_VALUE, the first pass gives 1 and a 1 s wait, then 2 s, 4 s and 8 s, and
            // every later wait is capped at 8 s.
            long beginTime = requestTime.GetMaxRetryTimes() - leftRetryTimes;
            long sleepTime = (long) Math.pow(2, (beginTime - 1)) * RetryTimeDefaultBase;
            // 最大等待时间为 8 秒
            if (sleepTime > MaxRetryTime) {
                sleepTime = MaxRetryTime;
            }
            try {
                ODLog.d("[OneData]", String.format("\u26A0\uFE0F start 接口即将进行第 %s 次重试" +
                                ", 剩余重试次数: %s, 下次重试间隔: %ss",
                        beginTime, leftRetryTimes, sleepTime));
                Thread.sleep(sleepTime * 1000);
                ODLog.d("[OneData]", String.format("\u26A0\uFE0F start 计时结束，开始进行第 %s 次重试", beginTime));

                requestTime.setRequestBeginTimes(SystemClock.elapsedRealtime());
                requestTime.setLeftRetryTimes(leftRetryTimes);
                // Overwrites requestResult in place, so the next loop pass examines this attempt's
                // outcome.
                httpService.performGetRequest(url, requestParams, httpsSSLFactory, requestResult);
            } catch (InterruptedException e) {
                ODLog.w("[OneData]", "重试被中断，退出");
                if (callback != null) {
                    callback.onFailure(ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode(), "interrupted");
                }
                return;
            } catch (Exception e) {
                ODLog.w("[OneData]", "重试异常（" + e.getClass().getSimpleName() + "），继续重试");
                if (callback != null) {
                    callback.onFailure(ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode(),
                            "retry_exception:" + e.getClass().getSimpleName() + ":" + e.getMessage());
                }
            }
        }
    }

}
