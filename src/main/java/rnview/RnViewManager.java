/*
 * Creates one shared RnHost the first time a root view is requested, built from that activity's
 * application, and then reuses it for every later root view. Each root view starts the module
 * named by MODULE_NAME on that host and is stored under the caller's instance id until
 * releaseRootView unmounts it.
 */
package rnview;

import android.app.Activity;

import com.facebook.react.ReactRootView;
import com.ralrano.rn.withdraw.react.WithdrawPackage;

import java.util.HashMap;
import java.util.Map;

import rnhost.RnHost;

/**
 * Holds the withdraw React host and one root view per open WithdrawRnActivity, keyed by the
 * activity's instance id.
 */
public class RnViewManager {

    private static final String MODULE_NAME = "AviaWithdraw";
    private static final RnViewManager INSTANCE = new RnViewManager();

    private RnHost reactHost;
    private final Map<String, ReactRootView> rootViews = new HashMap<>();

    public static RnViewManager getInstance() {
        return INSTANCE;
    }

    private RnViewManager() {
    }

    public ReactRootView createRootView(Activity activity, String instanceId) {
        if (reactHost == null) {
            reactHost = new RnHost(activity.getApplication(), "withdraw", new WithdrawPackage());
        }
        ReactRootView rootView = new ReactRootView(activity);
        rootView.startReactApplication(reactHost.getReactInstanceManager(), MODULE_NAME);
        rootViews.put(instanceId, rootView);
        return rootView;
    }

    /**
     * Null until the first createRootView call has built the host.
     */
    public RnHost getReactHost() {
        return reactHost;
    }

    /**
     * An id that is unknown or already released finds nothing in the map, so the call does
     * nothing.
     */
    public void releaseRootView(String instanceId) {
        ReactRootView rootView = rootViews.remove(instanceId);
        if (rootView != null) {
            rootView.unmountReactApplication();
        }
    }
}
