// Stand-in for React Native (no registry serves it here): drives one root view of a
// ReactNativeHost through the host activity's lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactDelegate {

    private final Activity mActivity;
    private final ReactNativeHost mReactNativeHost;
    private final String mMainComponentName;
    private final Bundle mLaunchOptions;
    private ReactRootView mReactRootView;

    public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        mActivity = activity;
        mReactNativeHost = reactNativeHost;
        mMainComponentName = appKey;
        mLaunchOptions = launchOptions;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    public void loadApp() {
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(mReactNativeHost.getReactInstanceManager(), mMainComponentName, mLaunchOptions);
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    public void onHostResume() {
        if (mReactNativeHost.hasInstance()) {
            mReactNativeHost.getReactInstanceManager().onHostResume(mActivity,
                    mActivity instanceof DefaultHardwareBackBtnHandler ? (DefaultHardwareBackBtnHandler) mActivity : null);
        }
    }

    public void onHostPause() {
        if (mReactNativeHost.hasInstance()) {
            mReactNativeHost.getReactInstanceManager().onHostPause(mActivity);
        }
    }

    public void onHostDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactNativeHost.hasInstance()) {
            mReactNativeHost.getReactInstanceManager().onHostDestroy(mActivity);
        }
    }

    public boolean onBackPressed() {
        if (mReactNativeHost.hasInstance()) {
            mReactNativeHost.getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
        if (mReactNativeHost.hasInstance() && shouldForwardToReactInstance) {
            mReactNativeHost.getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /** No developer support here: the dev menu never opens. */
    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        return false;
    }
}
