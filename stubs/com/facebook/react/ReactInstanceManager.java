// Stand-in for React Native (no registry serves it here): there is no JS engine; it creates the
// native modules of the packages it is given, attaches root views and tracks the host activity.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final String mSourceUrl;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mBackBtnHandler;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String sourceUrl) {
        mApplicationContext = applicationContext;
        mPackages = new ArrayList<>(packages);
        mSourceUrl = sourceUrl;
    }

    /** The bundle this instance loads: a file path or assets://name. */
    public String getSourceUrl() {
        return mSourceUrl;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Builds the context synchronously on the calling thread and loads no JS, unlike React Native,
     * which loads the bundle on a background thread.
     */
    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.registerNativeModules(modules);
        mCurrentReactContext = context;
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        for (NativeModule module : modules) {
            module.initialize();
        }
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            rootView.onAttachedToReactInstance();
        }
    }

    void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
        if (mCurrentReactContext == null) {
            createReactContextInBackground();
        } else {
            rootView.onAttachedToReactInstance();
        }
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mBackBtnHandler = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /**
     * Does nothing, so modules get no pause event and the back handler stays set; React Native
     * pauses the context and clears that handler here.
     */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        mBackBtnHandler = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    /** No JS consumes the press here, so it goes straight to the activity's default handler. */
    public void onBackPressed() {
        if (mBackBtnHandler != null) {
            mBackBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * This and onActivityResult drop their input, unlike React Native, which forwards both to the
     * context's listeners.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        if (mCurrentReactContext != null) {
            for (NativeModule module : mCurrentReactContext.getNativeModules()) {
                module.invalidate();
                module.onCatalystInstanceDestroy();
            }
            mCurrentReactContext = null;
        }
        mAttachedRootViews.clear();
    }
}
