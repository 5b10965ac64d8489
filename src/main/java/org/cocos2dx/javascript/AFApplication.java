/*
 * Sets up process-wide state for the app. Multidex is installed as soon as the base context is
 * attached. onCreate then stores the instance in a static field, initialises certificate pinning
 * and the engine's SQLite local storage, applies privacy settings, and starts the unified event
 * manager with app id, device id and AppsFlyer key. setCustomerUserId uses the stored instance, so
 * it relies on onCreate having run.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.ano.gshell.AnoApplication;
import com.appsflyer.AppsFlyerLib;
import com.brivonix.cerpin.CertificatePinning;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import k0.c;

import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedManager;
import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedParams;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class AFApplication extends AnoApplication{
    private final boolean aviaUnifiedEventGray = true;
    /**
     * Null until onCreate assigns it; setCustomerUserId passes it as the context.
     */
    private static AFApplication mAFApplication;
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static String TAG = "AFApplication";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so classes in secondary dex files can
        // load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/javascript/AFApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        mAFApplication = this;

        CertificatePinning.init(this);
        c.a();
        Cocos2dxLocalStorage.init("jsb.sqlite", "data", getApplicationContext());

        AviaPrivacySettingsHelper.applyDoNotSellSettings(this);

        Context context = getApplicationContext();
        AviaUnifiedParams params = new AviaUnifiedParams();
        params.appId = BridgeJS.getAppID();
        params.deviceId = DeviceIDHelper.getDeviceUUID(context);
        AppLog.d(TAG, "onCreate: deviceId----"+params.deviceId);

        params.appsflyerDevKey = AF_DEV_KEY;
        AviaUnifiedManager.initAviaUnifiedEvent(context, params, aviaUnifiedEventGray);
    }

    public static void setCustomerUserId(String cid) {
        // Reports the id straight to AppsFlyer only when the unified manager has not reported a
        // successful init; otherwise this method does nothing.
        if (!AviaUnifiedManager.getIsInitSuccess()) {
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(cid, mAFApplication);
        }
    }
}
