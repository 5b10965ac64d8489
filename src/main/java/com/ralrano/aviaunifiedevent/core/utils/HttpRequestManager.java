/*
 * Fetches the remote gray-status configuration by HTTP GET and reports it through a
 * RequestJsonCallback. The public method supplies a default URL. The private overload adds the
 * device and app identifiers as query parameters, requests through HttpService, retries failures
 * with exponential backoff tracked in a RequestTime, and validates the body last. Everything,
 * including the waits between attempts, runs synchronously on the caller's thread, and a non-null
 * callback gets exactly one onSuccess or onFailure.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import android.text.TextUtils;

import com.ralrano.aviaunifiedevent.core.error.AviaUnifiedEventErrorTips;
import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventConstantPrivate;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestManager {

    /**
     * 默认基数
     */
    private static final int RetryTimeDefaultBase = 1;
    /**
     * 最大的重试间隔：8秒
     */
    private static final int MaxRetryTime = 8;

    /**
     * 启动请求最大的请求重试次数
     */
    private static final int StartRequestRetryTime = 2;

    /**
     *
     * @param url 请求地址
     * @param jsonCallback JSON 回调
     */
    public static void fetchRemoteConfig(String url,  AviaUnifiedEventCallback.RequestJsonCallback jsonCallback) {
        // Both counts start at StartRequestRetryTime (2), so the request runs at most twice: the
        // first failure leaves 1 and triggers one retry, and the second leaves 0 and gives up.
        RequestTime retryTime = new RequestTime(StartRequestRetryTime, StartRequestRetryTime);
        if (TextUtils.isEmpty(url)) {
            //正式环境地址
            AviaUnifiedEventLog.w("url 是空的，默认正式环境地址");
            // A null or empty url falls back to this fixed production address.
            url = String.format("%s%s", "https://api.example",
                    "/amp-udp-tracking/api/v1/gray/status");
        }
        fetchRemoteConfig(url, null, retryTime, jsonCallback);
    }

    /**
     * 生成请求地址中的参数
     * @param params
     * @return
     */
    private static HashMap<String,String> generateStartRequestURLParams(HashMap<String,String> params) {
        HashMap<String,String> map;
        if(params==null){
            map = new HashMap<String,String>();
        }else{
            // Copies the caller's map so adding the identifiers never changes it; a caller key
            // equal to an identifier key is overwritten.
            map = new HashMap<String,String>(params);
        }
        //添加device_id,app_id
        map.put(AviaUnifiedEventConstantPrivate.AUE_START_DEVICE_ID_KEY, AviaUnifiedEventConstantManager.getInstance().getDeviceId());
        map.put(AviaUnifiedEventConstantPrivate.AUE_START_APP_ID_KEY, AviaUnifiedEventConstantManager.getInstance().getAppId());
        return map;
    }

    /**
     * 验证返回的JSON 字符串
     * @param respStr JSON 字符串
     * @return JSONObject
     */
    private static JSONObject verifyResponseData(String respStr) {
        try {
            if (TextUtils.isEmpty(respStr)) {
                return null;
            }
            JSONObject respObj = new JSONObject(respStr);
            //服务器返参的关键字段校验
            if(respObj.optInt("code")!=200){
                AviaUnifiedEventLog.e("服务器返回code!=200，请查看服务器返回");
                return null;
            }
            JSONObject dataObj = respObj.optJSONObject("data");
            if(dataObj==null){
                AviaUnifiedEventLog.e("服务器返参错误，请查看服务器返回");
                return null;
            }
            // Only the presence of is_gray is checked, not its value; the whole data object is
            // returned.
            if(!dataObj.has("is_gray")){
                AviaUnifiedEventLog.e("服务器返参错误，请查看服务器返回");
                return null;
            }
            return dataObj;
        } catch (Exception e) {
            // Malformed JSON ends here and also yields null.
            AviaUnifiedEventLog.e(e.getMessage());
        }
        return null;
    }

    /**
     *
     * @param url 请求地址
     * @param params 请求地址参数
     * @param timeInfo 请求时间
     * @param jsonCallback 回调结果
     */
    private static void fetchRemoteConfig(String url, HashMap<String,String> params, RequestTime timeInfo,  AviaUnifiedEventCallback.RequestJsonCallback jsonCallback) {
        //生成start请求的参数:device_id,app_id
        HashMap requestParams = generateStartRequestURLParams(params);
        HttpService execute = new HttpService();
        AviaUnifiedEventCallback.NetworkCallbackResult result = execute.performGetRequest(url, requestParams, null);

        // Only code 200 from HttpService counts as success; any other code leads to another
        // attempt or to the give-up branch.
        while (result.getReturnCode() != 200){
            //请求失败
            int leftRetryTimes = timeInfo.GetLeftRetryTimes() - 1;
            if (leftRetryTimes <= 0) {
                AviaUnifiedEventLog.w("重试次数已用完...");
                if(jsonCallback!=null){
                    AviaUnifiedEventErrorTips.ErrorCode errCode = AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR;
                    jsonCallback.onFailure(errCode.getCode(), errCode.getMessage());
                }
                // Marks the give-up with -1 so the block after the loop skips the success path.
                result.setReturnCode(-1);
                break;
            }

            //网络请求失败
            long retryCount = timeInfo.GetMaxRetryTimes() - leftRetryTimes;
            //指数退避，间隔最长 MaxRetryTime 秒
            long delay = (long) Math.pow(2.0, retryCount - 1) * RetryTimeDefaultBase;
            if (delay > MaxRetryTime) {
                delay = MaxRetryTime;
            }

            try {
                AviaUnifiedEventLog.d(String.format("⚠️ start 接口即将进行第 %s 次重试, 剩余重试次数: %s, 下次重试间隔: %s", retryCount, leftRetryTimes, delay));
                Thread.sleep(1000 * delay);
                AviaUnifiedEventLog.d(String.format("⚠️ start 计时结束，开始进行第 %s 次重试", retryCount));
                timeInfo.setLeftRetryTimes(leftRetryTimes);
                result = execute.performGetRequest(url, requestParams, null);
            } catch (Exception e) {
                // An interrupted sleep ends here and is reported as a network error, with no
                // further attempts.
                if(jsonCallback!=null){
                    AviaUnifiedEventErrorTips.ErrorCode errCode = AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR;
                    jsonCallback.onFailure(errCode.getCode(), errCode.getMessage());
                }
                result.setReturnCode(-1);
                break;
            }
        }

        if(result.getReturnCode()==200){
            // A 200 response can still fail validation, and that case is reported with the same
            // network error code as a transport failure.
            JSONObject jsonObj = verifyResponseData(result.getSuccessResult());
            if(jsonCallback!=null){
                if(jsonObj!=null){
                    jsonCallback.onSuccess(jsonObj);
                }else{
                    AviaUnifiedEventErrorTips.ErrorCode errCode = AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR;
                    jsonCallback.onFailure(errCode.getCode(), errCode.getMessage());
                }
            }
        }
    }

    /**
     * 请求重试次数对象信息
     */
    private static class RequestTime {
        /**
         * Attempts still allowed; the loop subtracts one per failure and writes the value back
         * only when another attempt follows.
         */
        private int leftRetryTimes;
        private final long maxRetryTimes;

        RequestTime(int retryTimes, long maxRetryTimes) {
            this.leftRetryTimes = retryTimes;
            this.maxRetryTimes = maxRetryTimes;
        }

        /**
         * 获得剩余的次数
         * @return int
         */
        public int GetLeftRetryTimes(){
            return leftRetryTimes;
        }

        /**
         * 获取最大的次数
         * @return long
         */
        public long GetMaxRetryTimes(){
            return maxRetryTimes;
        }

        /**
         * 设置剩余的次数
         * @param restTimes 剩余的次数
         */
        public void setLeftRetryTimes(int restTimes){
            leftRetryTimes = restTimes;
        }
    }
}
