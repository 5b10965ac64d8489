/*
 * Carries the AppsFlyer settings and tags itself with the AppsFlyer platform and priority, so the
 * adapter's start accepts it through its instanceof check.
 */
package com.ralrano.aviaunifiedevent.adapter.appsflyer;

import com.appsflyer.AppsFlyerConversionListener;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;

public class AviaUnifiedEventConfigAppsFlyer extends AviaUnifiedEventConfig {
    /**
     * Must be non-empty, or the adapter's start logs an error and returns without initializing.
     */
    public String appsFlyerDevKey;
    public AppsFlyerConversionListener appsFlyerConversionListener;
    public AviaUnifiedEventConfigAppsFlyer(){
        super();
        platform = AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer;
        priority = AviaUnifiedEventConstant.AviaUnifiedEventPriority.AppsFlyer;
        appsFlyerConversionListener = null;
    }
}
