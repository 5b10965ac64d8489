/*
 * AspectJ advice on two AppLovin SDK methods that passes click details to the rest of the app
 * through static BridgeJS fields. Before AppLovinAdServiceImpl.trackAndLaunchClick runs, it reads
 * the direct-download flag of the first argument and the URI in the fourth. It then stores the
 * URI, its id query parameter and a download-package or store ad type. After
 * AppLovinFullscreenActivity.onCreate it resets those fields, and AppLovinHelper reads them when
 * reporting click and hide events.
 */
package org.cocos2dx.javascript;

import android.net.Uri;
import android.util.Log;

import com.applovin.impl.sdk.ad.b_2;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class AspectjAviaADHook {
    private static final String TAG = AspectjAviaADHook.class.getSimpleName();

    @Before("execution(* com.applovin.impl.sdk.AppLovinAdServiceImpl.trackAndLaunchClick(..))")
    public void beforeTrackAndLaunchClick(JoinPoint joinPoint) {
        try {
            Object[] args = joinPoint.getArgs();
            // Index 3 is read below, so with fewer than 4 arguments nothing is stored and the
            // BridgeJS fields keep their earlier values.
            if (args == null || args.length < 4) {
                Log.w(TAG, "Arguments are not enough or null");
                return;
            }
            boolean downloadEnable = false;
            // A first argument of another type only logs a warning; the click is then recorded as
            // a store ad.
            if (!(args[0] instanceof b_2)) {
                Log.w(TAG, "Argument 0 is not an instance of com.applovin.impl.sdk.ad.b");
            }
            if (args[0] instanceof b_2) {
                downloadEnable = ((b_2) args[0]).isDirectDownloadEnabled();
            }

            String load_type = "";
            String id = "";
            String uri= "";
            // A non-Uri fourth argument leaves uri and id empty, yet they still overwrite
            // BridgeJS. getQueryParameter gives null when id is absent.
            if (args[3] instanceof Uri) {
                load_type = ((Uri) args[3]).getQueryParameter("load_type");
                id = ((Uri) args[3]).getQueryParameter("id");
                uri = args[3].toString();
                AppLog.d(TAG,"uri: "+uri);
            }
            BridgeJS.adURL = uri;
            if (downloadEnable) {
                BridgeJS.adType = BridgeJS.AviaAdType.AviaAd_DownloadPackage;
            }else {
                BridgeJS.adType = BridgeJS.AviaAdType.AviaAd_Store;
            }
            BridgeJS.adId = id;
            AppLog.d(TAG,"downloadEnable: "+downloadEnable);
            AppLog.d(TAG,"load_type: "+load_type);
            AppLog.d(TAG, "beforeTrackAndLaunchClick");
        } catch (Exception e) {
            Log.e(TAG, "Exception in beforeTrackAndLaunchClick", e);
        }
    }

    @Pointcut("execution(* com.applovin.impl.sdk.AppLovinAdServiceImpl.trackAndLaunchClick(..))")
    public void cutTrackAndLaunchClick(){}

    @After("cutTrackAndLaunchClick()")
    public void afterTrackAndLaunchClick(JoinPoint joinPoint) {
        AppLog.d(TAG, "afterTrackAndLaunchClick");
    }



    @Pointcut("execution(* com.applovin.adview.AppLovinFullscreenActivity.onCreate(..))")
    public void cutCreate(){}

    @Before("execution(* com.applovin.adview.AppLovinFullscreenActivity.onCreate(..))")
    public void beforeAppLovinFullscreenActivityCreate(JoinPoint joinPoint) {
        AppLog.d(TAG, "AppLovinFullscreenActivity create before");
    }

    @After("execution(* com.applovin.adview.AppLovinFullscreenActivity.onCreate(..))")
    public void afterAppLovinFullscreenActivityCreate() {
        BridgeJS.adId = "";
        BridgeJS.adURL = "";
        BridgeJS.adType = BridgeJS.AviaAdType.AviaAd_Other;
        AppLog.d(TAG, "AppLovinFullscreenActivity create after");
    }
}
