/*
 * Sets up the game's native helpers and bridges, then routes two kinds of incoming work to them.
 * Shortcut ids, from the launch intent and from later onNewIntent deliveries, become an
 * "AppShortcutCallBack" call into JS. Activity results that come back OK go to the KYC or avatar
 * image helpers by request code; any other code and any non-OK result are ignored. Helper failures
 * are logged, not rethrown.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: the launcher and the app shortcuts' target. It creates the JS bridge, the
 * photo and ad helpers and the account and customer bridges, hands activity results to the photo
 * helpers by request code (AviaConst) and tells the JS which shortcut started it.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    public BridgeJS bridgeJS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before new BridgeJS() runs, so the static reference is already set during
        // construction.
        BridgeJS.appActivity = this;
        bridgeJS = new BridgeJS();
        AviaKYCVerificationHelper.getInstance(this);
        UserAvatarHelper.getInstance(this);
        AppLovinHelper.getInstance(this).init();
        // mFrameLayout comes from the Cocos2dxActivity base, which sets it up in super.onCreate
        // above, so these calls must come after it.
        AviaAccountBridgeJS.init(this, mFrameLayout);
        AviaCustomerBridgeJS.init(this, mFrameLayout);

        // Handles a shortcut that launched the activity; later ones arrive through onNewIntent.
        handleShortcutAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one the
        // activity was launched with.
        setIntent(intent);
        handleShortcutAction(intent);
    }

    private void handleShortcutAction(Intent intent) {
        String shortcutId = AppShortcutsManager.handleShortcutAction(intent);
        // A null id means the intent carried no shortcut, so nothing is sent to JS.
        if (shortcutId == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("shortcutId", shortcutId);
            // JS receives {"shortcutId": id} under the "AppShortcutCallBack" name.
            bridgeJS.customerCallBack("AppShortcutCallBack", data);
        } catch (JSONException e) {
            AppLog.d(TAG, "shortcut: " + e.getMessage());
        }
    }

    /** Opens the photo library; the picked image comes back to onActivityResult with requestCode. */
    public void selectPhoto_Library(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked image's result comes back with this same request code, which decides the
        // helper in onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks stop here, so no helper is called for them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                // The camera cases get no intent data, while the library cases, and the avatar's
                // camera crop, get the returned data.
                case AviaConst.CAMERA_REQUEST_CODE_KYC:
                    AviaKYCVerificationHelper.imagePickerController_Camera();
                    break;
                case AviaConst.CAMERA_CUT_REQUEST_CODE_KYC:
                    AviaKYCVerificationHelper.imagePickerController_CameraCut();
                    break;
                case AviaConst.ALBUM_RESULT_CODE_KYC:
                    AviaKYCVerificationHelper.imagePickerController_Library(this, data);
                    break;
                case AviaConst.ALBUM_CUT_RESULT_CODE_KYC:
                    AviaKYCVerificationHelper.imagePickerController_LibraryCut();
                    break;
                case AviaConst.CAMERA_REQUEST_CODE_Avatar:
                    UserAvatarHelper.imagePickerController_Camera();
                    break;
                case AviaConst.CAMERA_CUT_REQUEST_CODE_Avatar:
                    UserAvatarHelper.imagePickerController_CameraCut(data);
                    break;
                case AviaConst.ALBUM_RESULT_CODE_Avatar:
                    UserAvatarHelper.imagePickerController_Library(this, data);
                    break;
                case AviaConst.ALBUM_CUT_RESULT_CODE_Avatar:
                    UserAvatarHelper.imagePickerController_LibraryCut();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A helper's exception is logged with its request code and not rethrown, so it does
            // not crash the activity.
            AppLog.d(TAG, "onActivityResult " + requestCode + ": " + e.getMessage());
        }
    }
}
