/*
 * Turns the Google sign-in activity result into a JSON object and hands it to the game's JS
 * through the game activity's bridge as GoogleSignInCallBack. One shared instance serves every
 * call, and it keeps no state between calls.
 */
package org.cocos2dx.javascript;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in results: the account page's activity result is routed here (AviaAccountBridgeJS)
 * and the outcome goes to the game's JS as GoogleSignInCallBack.
 */
public class GoogleHelper {
    private static final String TAG = "GoogleHelper";
    private static final int RC_SIGN_IN = 9001;
    private static GoogleHelper mInstance;

    public static GoogleHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleHelper();
        }
        return mInstance;
    }

    public int getRequestCode() {
        return RC_SIGN_IN;
    }

    /**
     * A failed sign-in shows up as the ApiException thrown by getResult. Its status code then goes
     * to the JS as code, with status fail. Account fields that are null are left out, because
     * JSONObject.put drops the key for a null value.
     */
    public void signInResult(Intent data) {
        JSONObject result = new JSONObject();
        try {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                result.put("status", "success");
                result.put("id", account.getId());
                result.put("idToken", account.getIdToken());
                result.put("email", account.getEmail());
                result.put("displayName", account.getDisplayName());
            } catch (ApiException e) {
                AppLog.d(TAG, "signInResult failed: " + e.getStatusCode());
                result.put("status", "fail");
                result.put("code", e.getStatusCode());
            }
            BridgeJS.appActivity.bridgeJS.customerCallBack("GoogleSignInCallBack", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
