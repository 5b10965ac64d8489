/*
 * Contract that each analytics platform adapter implements: it reports its platform enum, name and
 * SDK version, is started with an Android Context and its config, receives shared parameters, and
 * forwards plain and purchase events.
 */
package com.ralrano.aviaunifiedevent.core.privates.adapters;

import android.content.Context;

import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;

import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：适配器协议，所有平台都继承这个协议
 */
public interface AviaEventAdapter {
    AviaUnifiedEventConstant.AviaUnifiedEventPlatform platform();

    String name();

    String platformVersion();

    void start(Context context, AviaUnifiedEventConfig config);

    void setCommonParameters(Map<String, Object> maps);

    void track(String eventId, String eventName, JSONObject parameters);

    /**
     * Currency code and price arrive as strings, so any parsing is left to each adapter.
     */
    void trackPurchase(String eventId, String eventName, JSONObject parameters, String currencyCode, String price);
}
