/*
 * Bridges the unified event calls to the Facebook App Events SDK. Every SDK call except the
 * version lookup is posted to a lazily created main-looper Handler, so the calls run on the main
 * thread in posting order. start does not initialize the SDK; it enables debug logging when
 * configured, records the Context and only reports whether the SDK is already initialized. track
 * and trackPurchase build a new AppEventsLogger from that stored Context for each event and copy
 * props into a Bundle as strings.
 */
package com.ralrano.aviaunifiedevent.adapter.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrano.aviaunifiedevent.core.privates.AviaEventExtraTool;
import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaEventAdapter;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventLog;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AviaEventAdapterFacebook implements AviaEventAdapter {

    private Context context;
    private Handler _handler;
    private Handler getHandler(){
        if(_handler == null){
            _handler = new Handler(Looper.getMainLooper());
        }
        return _handler;
    }



    public void clearUserData(){
        getHandler().post(()->{
            try {
                AppEventsLogger.clearUserData();
            }catch (Throwable e){
                AviaUnifiedEventLog.e("clearUserData: "+e.getMessage());
            }
        });
    }

    @Override
    public AviaUnifiedEventConstant.AviaUnifiedEventPlatform platform() {
        return AviaUnifiedEventConstant.AviaUnifiedEventPlatform.Facebook;
    }

    @Override
    public String platformVersion() {
        return FacebookSdk.getSdkVersion();
    }

    public void setUserData(JSONObject data){
        getHandler().post(()->{
            // Checked inside the posted task, so a null argument is reported only later, on the
            // main thread.
            if(data == null){
                AviaUnifiedEventLog.e("setUserData: data为空");
                return;
            }
            try{
                // optString with a null fallback yields null for a missing key, so absent fields
                // reach setUserData as null; the birthday is read from the "dateOfBirth" key.
                String email = data.optString("email", null);
                String firstName = data.optString("firstName", null);
                String lastName = data.optString("lastName", null);
                String phone = data.optString("phone", null);
                String gender = data.optString("gender", null);
                String birthday = data.optString("dateOfBirth", null);
                String city = data.optString("city", null);
                String state = data.optString("state", null);
                String zip = data.optString("zip", null);
                String country = data.optString("country", null);

                // Passed positionally in this order, so reordering the locals would send values
                // into the wrong fields.
                AppEventsLogger.setUserData(
                        email,
                        firstName,
                        lastName,
                        phone,
                        gender,
                        birthday,
                        city,
                        state,
                        zip,
                        country
                );
            }catch (Throwable e){
                AviaUnifiedEventLog.e("setUserData: "+e.getMessage());
            }
        });
    }


    @Override
    public void setCommonParameters(Map<String, Object> params){
    }

    @Override
    public void start(Context context, AviaUnifiedEventConfig config) {
        getHandler().post(()->{
            try{
                if(config instanceof AviaUnifiedEventConfigFacebook) {
                    this.context = context;
                    AviaUnifiedEventLog.d("【初始化Facebook】....");
                    // Debug flags are only ever turned on here, when the log level value exceeds
                    // zero, and never turned off.
                    if(AviaUnifiedEventConstantManager.getInstance().getLogLevel().getValue() > 0){
                        FacebookSdk.setIsDebugEnabled(true);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    }
                    // Only a check: this adapter calls no initialize method, so if the SDK was not
                    // set up elsewhere the error below is logged and nothing else happens.
                    if(FacebookSdk.isInitialized()){
                        AviaUnifiedEventLog.d("之前已初始化过，不需要初始化....");
                    }else{
                        AviaUnifiedEventLog.e("Facebook初始化不成功，请查看Facebook接入文档，AndroidManifest文件里是否包含fb_app_id");
                    }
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
                // A new logger is built for every event from the Context saved by start.
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle bundle = new Bundle();
                if(!AviaEventExtraTool.IsJSONObjectEmpty(props) ) {
                    for (Iterator<String> it = props.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // getString is used for every value, so the Bundle holds only strings; an
                        // exception from it aborts the whole event through the catch below.
                        bundle.putString(key, props.getString(key));
                    }
                }
                logger.logEvent(eventName, bundle);
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public void trackPurchase(String eventName, String category, JSONObject props, String currencyStandard, String revenue) {
        getHandler().post(()->{
            try{
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                Bundle bundle = new Bundle();
                if(!AviaEventExtraTool.IsJSONObjectEmpty(props) ) {
                    for (Iterator<String> it = props.keys(); it.hasNext(); ) {
                        String key = it.next();
                        bundle.putString(key, props.getString(key));
                    }
                }
                String currency = "USD";
                // Only the length is validated; the value is not uppercased here, so it reaches
                // Currency.getInstance exactly as given.
                if(AviaEventExtraTool.IsStringNull(currencyStandard) || currencyStandard.length() != 3){
                    AviaUnifiedEventLog.e("currency为空，或者不符合ISO4217标准：currency值：%@，将取默认值[USD]！");
                }else{
                    currency = currencyStandard;
                }
                bundle.putString("fb_currency", currency);
                // Missing revenue is logged as a purchase of 0, e.g. null revenue with "EUR" logs
                // 0 EUR.
                double revenue0 = 0d;
                if(AviaEventExtraTool.IsStringNull(revenue)){
                    AviaUnifiedEventLog.e("[trackPurchase]购买金额为空! [将取默认值0]");
                }else {
                    revenue0 = Double.parseDouble(revenue);
                }
                // new BigDecimal(double) keeps the double's exact binary value, so "9.99" yields a
                // long decimal near 9.99; Currency.getInstance throws for an unknown code, and the
                // catch then drops the purchase.
                logger.logPurchase(new BigDecimal(revenue0), Currency.getInstance(currency), bundle);
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public String name() {
        return "Facebook";
    }
}
