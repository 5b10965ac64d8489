// Stand-in for React Native (no registry serves it here): the context of one React instance. It holds the
// native modules and the current activity; calls made to JS modules are recorded in order, as
// there is no JS engine to run them (getJSCalls).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<Object[]> mJSCalls = Collections.synchronizedList(new ArrayList<>());
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModules(Collection<NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(mNativeModules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** Each call on the returned module is recorded as {method name, arguments...}. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    mJSCalls.add(call);
                    return null;
                }));
    }

    public List<Object[]> getJSCalls() {
        return mJSCalls;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }
}
