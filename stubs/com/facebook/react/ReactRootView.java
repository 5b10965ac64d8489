// Stand-in for React Native (no registry serves it here): a plain FrameLayout that attaches to a
// ReactInstanceManager and reports the attach; nothing is rendered.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stores what it is started with and asks the manager to attach it; unmount detaches once and
 * clears the manager.
 */
public class ReactRootView extends FrameLayout {

    public interface ReactRootViewEventListener {
        void onAttachedToReactInstance(ReactRootView rootView);
    }

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;
    private ReactRootViewEventListener mEventListener;
    private boolean mIsFabric;

    public ReactRootView(Context context) {
        super(context);
    }

    public void setEventListener(ReactRootViewEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        startReactApplication(reactInstanceManager, moduleName, null);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }

    void onAttachedToReactInstance() {
        if (mEventListener != null) {
            mEventListener.onAttachedToReactInstance(this);
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    /**
     * Only stored; React Native uses it to pick the renderer.
     */
    public void setIsFabric(boolean isFabric) {
        mIsFabric = isFabric;
    }
}
