/*
 * Keeps one ReactRootView, started ahead of time on a fresh ReactHost, so an RN screen can show it
 * without starting the bundle first. preload stores the activity and view factory, creates the
 * host and view, and starts the AviaVIPMember application. getRnRootView returns that view,
 * preloading on demand and detaching it from any parent first. reload rebuilds the view after a
 * bundle update. Between onActivityStart and onActivityDestroy it only marks the reload as
 * pending, and the rebuild runs on destroy.
 */
package app.hotreload;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.ralrano.rn.vipmember.VIPMemberModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;
import java.util.Objects;

import t0.ReactHost;

/**
 * RN页面预加载管理，提前创建并缓存ReactRootView
 */
public class RnPreloadManager {
    private final String logTag = RnPreloadManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads; all state lives in this one instance.
     */
    private final static RnPreloadManager INSTANCE = new RnPreloadManager();

    ReactHost reactHost;

    private ReactRootView rootView = null;

    private ReactInstanceManager instanceManager = null;

    /**
     * Weak so the manager does not keep a finished activity alive; executeReload does nothing once
     * it has been cleared.
     */
    @Nullable
    private WeakReference<Activity> activityRef;

    /**
     * Together with reloadPending, this lets reload wait until the visible screen is destroyed.
     */
    private boolean activityStarted = false;
    private boolean reloadPending = false;

    /**
     * 工厂接口
     */
    public interface ViewFactory {
        ReactRootView createView();
    }

    /**
     * 生成ReactRootView工厂，实例由外部提供
     */
    ViewFactory viewFactory;

    /**
     * Bundle name from the last getRnRootView call; detachRootView with a name acts only when it
     * matches this value.
     */
    String bundleName;

    public static RnPreloadManager getInstance() {
        return INSTANCE;
    }

    public interface PreLoadListener {
        void preLoadComplete();
    }

    /**
     * 初始化预加载
     *
     * @param activity 当前activity
     * @param factory  rootview生成接口
     * @param listener 加载完成监听
     */
    public void preload(Activity activity, ViewFactory factory, PreLoadListener listener) {
        // 保存activity弱引用
        this.activityRef = new WeakReference<>(activity);
        // 保存reactrootview工厂
        this.viewFactory = factory;
        // Start time is passed to the attach callback, so both logs measure from the same point.
        long time = System.currentTimeMillis();

        // 关闭eagerRootViewAttachment特性
        ReactFeatureFlags.enableEagerRootViewAttachment = false;


        // A new host on each call. preload does not unmount an existing view, so executeReload
        // unmounts it before calling here.
        reactHost = new ReactHost(activity.getApplication());

        instanceManager = reactHost.getReactInstanceManager();

        rootView = factory.createView();

        rootView.setEventListener((v) -> {
            // 预加载bundle完成之后回调
            onAttachedToInstance(time, listener, v);
        });

        // The time logged next covers only the calls up to here; attachment is reported separately
        // through the event listener.
        rootView.startReactApplication(instanceManager, "AviaVIPMember");

        Log.i(logTag, "预加载耗时：" + (System.currentTimeMillis() - time));

    }


    /**
     * ReactRootView挂载到ReactInstance后回调
     *
     * @param time     预加载开始时间
     * @param listener 加载完成监听
     * @param v        rootview
     */
    private void onAttachedToInstance(long time, PreLoadListener listener, ReactRootView v) {
        Log.i(logTag, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - time));
        // Null when preload is called from getRnRootView or executeReload, so nothing is notified
        // then.
        if (listener != null) {
            listener.preLoadComplete();
        }
    }



    public ReactHost getReactHost() {
        return reactHost;
    }

    /**
     * 获取RnRootView，如果没有预加载则临时加载
     *
     * @param activity 当前activity
     * @param bundle   bundle名称
     * @return ReactRootView
     */
    public ReactRootView getRnRootView(Activity activity, String bundle) {
        // 打开RN页面之前，同步token
        VIPMemberModule module = VIPMemberModule.get();
        // Skipped when no module instance is available; otherwise the token is sent on every call,
        // whether or not a preload exists.
        if (module != null) {
            module.sendAuthToken();
        }

        // 没有预加载，则临时加载bundle等
        if (rootView == null) {
            Log.i(logTag, "getRnRootView,mRootView为 null");
            // Uses a plain ReactRootView on this activity, and this factory is also what later
            // reloads use.
            preload(activity, new ViewFactory() {
                @Override
                public ReactRootView createView() {
                    return new ReactRootView(activity);
                }
            }, null);
        }
        // Detaching with null ignores the bundle name, so the view can be added to the new
        // screen's layout.
        Log.i(logTag, "getRnRootView,mRootView直接返回");
        // 确保ReactRootView没有父布局
        detachRootView(null);

        // Recorded after detaching, so a later detachRootView with this name from the same screen
        // matches.
        bundleName = bundle;
        return rootView;
    }


    public void onActivityDestroy() {
        Log.i(logTag, "RnActivity已销毁");
        activityStarted = false;

        // 如果有延迟的reload请求，destroy时执行，更新预加载效果
        if (reloadPending) {
            Log.i(logTag, "执行延迟的reload操作");
            // A pending reload runs only here, after activityStarted has been cleared.
            executeReload();
        }
    }

    public void onActivityStart() {
        Log.i(logTag, "RnActivity已启动");
        activityStarted = true;
    }

    public void reload() {
        Log.i(logTag, "reload调用");

        // For example, if an update succeeds while the screen is open, only the flag is set. The
        // shown view keeps the old bundle until onActivityDestroy calls executeReload.
        if (activityStarted) {
            Log.i(logTag, "RnActivity已打开，延迟reload到destroy时执行");
            reloadPending = true;
            return;
        }

        executeReload();
    }

    // 执行实际的reload操作
    private void executeReload() {
        Log.i(logTag, "executeReload: 开始执行reload");
        if (activityRef == null) {
            return;
        }

        Activity activity = activityRef.get();
        // If the factory was never set or the activity was collected, nothing is rebuilt, but the
        // pending flag is still cleared below.
        if (viewFactory != null && activity != null) {
            Log.i(logTag, "executeReload: 开始重新加载");
            // 1.关闭RootView
            detachRootView(null);
            if (rootView != null) {
                rootView.unmountReactApplication();
                rootView = null;
            }

            // 2.清空reactHost
            reactHost = null;

            // 3.重新预加载
            preload(activity, viewFactory, null);
        }
        reloadPending = false;
    }

    public void detachRootView(String s) {
        // A null name detaches without checking; otherwise the view is detached only when the name
        // matches the one from the last getRnRootView.
        if (s == null || Objects.equals(bundleName, s)) {
            // Any exception, including the one raised when no view exists yet, is printed and
            // swallowed so callers continue.
            try {
                ViewParent viewParent = rootView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(rootView);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
