/*
 * Bridges the library's unified event calls to the AppsFlyer SDK. Every SDK call except the
 * version lookup is posted to one main-looper Handler, so the calls run on the main thread in the
 * order they were posted. setDeviceId and start share the deviceId field through that queue, so
 * the id reaches AppsFlyer only when setDeviceId is posted before start. start also stores the
 * Context that track and trackPurchase later pass to logEvent.
 */
package com.ralrano.aviaunifiedevent.adapter.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.ralrano.aviaunifiedevent.core.privates.AviaEventExtraTool;
import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaEventAdapter;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AviaEventAdapterAppsFlyer implements AviaEventAdapter {
    private Context context;
    private Handler _handler;
    private String deviceId;
    /**
     * Created lazily on first use and then reused, so every posted task goes through the same
     * main-thread queue and keeps its posting order.
     */
    private Handler getHandler(){
        if(_handler == null){
            _handler = new Handler(Looper.getMainLooper());
        }
        return _handler;
    }

    @Override
    public AviaUnifiedEventConstant.AviaUnifiedEventPlatform platform() {
        return AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer;
    }

    @Override
    public String platformVersion() {
        // Read on the calling thread rather than posted, so the value is returned synchronously.
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public void setCommonParameters(Map<String, Object> params){
        getHandler().post(()->{
            AppsFlyerLib.getInstance().setAdditionalData(params);
        });
    }

    public void setDeviceId(String deviceId){
        getHandler().post(()->{
            try{
                // Written on the main thread, so start's posted task, which reads it on that same
                // thread, sees it only if this task was queued first.
                this.deviceId = deviceId;
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public void start(Context context, AviaUnifiedEventConfig config) {
        getHandler().post(()->{
            try{
                if(config instanceof AviaUnifiedEventConfigAppsFlyer) {
                    this.context = context;
                    AviaUnifiedEventLog.d("【初始化Appsflyer】....");
                    AviaUnifiedEventConfigAppsFlyer aviaUnifiedEventConfigAppsFlyer = (AviaUnifiedEventConfigAppsFlyer) config;
                    // Any log level value above zero turns on AppsFlyer debug logging.
                    AppsFlyerLib.getInstance().setDebugLog(AviaUnifiedEventConstantManager.getInstance().getLogLevel().getValue() > 0);
                    if (AviaEventExtraTool.IsStringNull(aviaUnifiedEventConfigAppsFlyer.appsFlyerDevKey)) {
                        AviaUnifiedEventLog.e("appsFlyerDevKey为空！！！Appsflyer 初始化失败");
                        // Returning here skips both init and start, so this adapter never starts
                        // the SDK without a dev key.
                        return;
                    }
                    if(aviaUnifiedEventConfigAppsFlyer.appsFlyerConversionListener == null){
                        AviaUnifiedEventLog.w("appsFlyerConversionListener为空，接收不到conversion data[可选]");
                    }
                    AppsFlyerLib.getInstance().init(aviaUnifiedEventConfigAppsFlyer.appsFlyerDevKey, aviaUnifiedEventConfigAppsFlyer.appsFlyerConversionListener, context);
                    // Tells the SDK not to hold launch for a customer user id; when one is known
                    // it is set just below, before start.
                    AppsFlyerLib.getInstance().waitForCustomerUserId(false);
                    if(AviaEventExtraTool.IsStringNull(deviceId)){
                        AviaUnifiedEventLog.e("customerUserID为空！！！");
                    }else{
                        AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
                    }
                    AppsFlyerLib.getInstance().start(context);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public void track(String eventName, String category, JSONObject props) {
        getHandler().post(()->{
            try{
                // The context here is the one stored by start.
                AppsFlyerLib.getInstance().logEvent(context, eventName,
                        AviaEventExtraTool.JSONToMap(props));
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public void trackPurchase(String eventName, String category, JSONObject props, String currencyStandard, String revenue) {
        getHandler().post(()->{
            try{
                // A fresh object is filled so that, when merging succeeds, the af_ keys are added
                // to a copy rather than to the caller's props.
                JSONObject props0 = new JSONObject();
                if(!AviaEventExtraTool.IsJSONObjectEmpty(props)){
                    // fall back to the original props when merging fails
                    JSONObject merged = AviaEventExtraTool.MergeJSONObject(props0, props);
                    props0 = merged != null ? merged : props;
                }
                if(!AviaEventExtraTool.IsStringNull(revenue)) {
                    // Parsed as a double, e.g. "12.5" becomes 12.5; a non-numeric string throws
                    // NumberFormatException, which the catch below swallows, so the event is not
                    // logged.
                    props0.put("af_revenue", Double.parseDouble(revenue));
                }else{
                    AviaUnifiedEventLog.e("购买金额为空！");
                }
                // Only the length is checked: "usd" passes and is uppercased to "USD", while "US"
                // or null falls back to "USD".
                if(AviaEventExtraTool.IsStringNull(currencyStandard) || currencyStandard.length() != 3){
                    AviaUnifiedEventLog.e("currency为空，或者不符合ISO4217标准：currency值：%@，将取默认值[USD]！");
                    props0.put("af_currency", "USD");
                }else{
                    props0.put("af_currency", currencyStandard.toUpperCase(Locale.ROOT));
                }
                AppsFlyerLib.getInstance().logEvent(context, eventName,
                        AviaEventExtraTool.JSONToMap(props0));
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public String name() {
        return "AppsFlyer";
    }
}
