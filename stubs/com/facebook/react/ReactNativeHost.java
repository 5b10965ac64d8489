// Stand-in for React Native (no registry serves it here): holds one ReactInstanceManager built
// from the host's packages and bundle location.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    public void clear() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    /**
     * getUseDeveloperSupport and getJSMainModuleName are never read, unlike React Native, which
     * can use them to load from a dev server.
     */
    protected ReactInstanceManager createReactInstanceManager() {
        String bundleFile = getJSBundleFile();
        String source = bundleFile != null ? bundleFile : "assets://" + getBundleAssetName();
        return new ReactInstanceManager(mApplication, getPackages(), source);
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
