package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login results: the account page routes the login activity result into this callback
 * manager, which hands it to the game's JS as FacebookSignInCallBack.
 */
public class FacebookHelper {
    private static final String TAG = "FacebookHelper";
    private static FacebookHelper mInstance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /** The activity is not kept: results need none, so callers may pass null. */
    public static FacebookHelper getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new FacebookHelper();
        }
        return mInstance;
    }

    private FacebookHelper() {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), this::loginResult);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private boolean loginResult(int resultCode, Intent data) {
        AppLog.d(TAG, "loginResult: " + resultCode);
        JSONObject result = new JSONObject();
        try {
            result.put("status", resultCode == Activity.RESULT_OK ? "success"
                    : resultCode == Activity.RESULT_CANCELED ? "cancel" : "fail");
            BridgeJS.appActivity.bridgeJS.customerCallBack("FacebookSignInCallBack", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
