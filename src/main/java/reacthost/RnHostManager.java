package reacthost;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.ralrano.rn.customer.rn.CustomerPackage;

import rnhost.RnHost;

/**
 * Holds the customer-service React host and its root view: preload creates both ahead of time,
 * CustomerRnActivity takes the root view while it is open and hands it back on close.
 */
public class RnHostManager {

    private static final String MODULE_NAME = "AviaCustomer";
    private static final RnHostManager INSTANCE = new RnHostManager();

    private Application application;
    private RnHost reactHost;
    private ReactRootView rootView;

    public interface ViewFactory {
        ReactRootView createView();
    }

    public interface PreloadListener {
        void preloadComplete();
    }

    public static RnHostManager getInstance() {
        return INSTANCE;
    }

    private RnHostManager() {
    }

    public void preload(Activity activity, ViewFactory factory, PreloadListener listener) {
        application = activity.getApplication();
        onHostCreate();
        rootView = factory.createView();
        rootView.setEventListener(v -> {
            if (listener != null) {
                listener.preloadComplete();
            }
        });
        rootView.startReactApplication(reactHost.getReactInstanceManager(), MODULE_NAME);
    }

    /** Creates the host when none exists yet and an application is known. */
    public void onHostCreate() {
        if (reactHost == null && application != null) {
            reactHost = new RnHost(application, "customer", new CustomerPackage());
        }
    }

    /** The preloaded root view, detached from its parent; made and started here when none was preloaded. */
    public ReactRootView getRootView(Activity activity) {
        if (reactHost == null) {
            application = activity.getApplication();
            onHostCreate();
        }
        if (rootView == null) {
            rootView = new ReactRootView(activity);
            rootView.startReactApplication(reactHost.getReactInstanceManager(), MODULE_NAME);
        }
        release();
        return rootView;
    }

    public RnHost getReactNativeHost() {
        return reactHost;
    }

    public void onHostDestroy() {
        if (reactHost != null && reactHost.hasInstance()) {
            reactHost.getReactInstanceManager().onHostDestroy();
        }
    }

    /** Detaches the root view from the page so the next page can take it. */
    public void release() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
