/*
 * Keeps one preloaded React Native root view, running the "AviaAccount" component, that screens
 * can borrow and reattach instead of starting React each time. preLoadView builds a fresh
 * AccountReactHost, takes its instance manager, makes a root view from a factory and starts the
 * app. getRnRootView preloads lazily, detaches the view from any former parent and records which
 * account holds it. reload tears the view down and repeats the preload with the remembered factory
 * and activity, so it does nothing until preLoadView has run once and while that activity is still
 * alive.
 */
package com.ralrano.rn.account.cache;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.ralrano.rn.account.component.AccountReactHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class AccountRnCacheViewManager {

    private final String TAG = AccountRnCacheViewManager.class.getSimpleName();

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final  AccountRnCacheViewManager instance = new AccountRnCacheViewManager();

    public static AccountRnCacheViewManager getInstance() {
        return instance;
    }

    //缓存view
    private ReactRootView mRootView = null;

    private ReactInstanceManager mReactInstanceManager = null;

    AccountReactHost accountReactHost;
     /**
      * Account that last took the view in getRnRootView; removeFromParentView compares against it.
      */
     String id;

     public AccountReactHost getAccountReactHost() {
        return accountReactHost;
    }

    /**
     * Held weakly so the cache does not keep a finished activity alive; reload bails out once it
     * has been collected.
     */
    @Nullable
    private WeakReference<Activity> mCurrentActivity;

    @Nullable
    public Activity getCurrentActivity() {
        if (mCurrentActivity == null) {
            return null;
        } else {
            return mCurrentActivity.get();
        }
    }

    ReactViewFactory reactViewFactory;

    public interface CallBack {
        void preLoadComplete();
    }

    public interface ReactViewFactory {
        ReactRootView createView();
    }


    /**
     * If no view is cached, preloads one with a plain ReactRootView factory and no callback; an
     * existing view is returned even when a different activity asks. The view is detached first,
     * since an Android view can have only one parent.
     */
    public ReactRootView getRnRootView(Activity activity, String account) {

        if (mRootView == null) {

            Log.i(TAG, "getRnRootView,mRootView为 null");
            preLoadView(activity, new ReactViewFactory() {
                @Override
                public ReactRootView createView() {
                    return new ReactRootView(activity);
                }
            }, null);
        }
        Log.i(TAG, "getRnRootView,mRootView直接返回");

        getInstance().removeFromParentView(null);
        this.id = account;
        return mRootView;
    }

    public void preLoadView(final Activity activity, ReactViewFactory reactViewFactory, final CallBack callBack) {

        mCurrentActivity = new WeakReference<>(activity);

        this.reactViewFactory = reactViewFactory;

        final long preLoadStartTime = System.currentTimeMillis();
        // Global flag; it is switched off before the root view is created and started.
        ReactFeatureFlags.enableEagerRootViewAttachment = false;

        this.accountReactHost =  new AccountReactHost(activity.getApplication());
        mReactInstanceManager = this.accountReactHost.getReactInstanceManager();
        mRootView = reactViewFactory.createView();
        // Completion is reported from this listener, once the view is attached to a React
        // instance, not when this method returns.
        mRootView.setEventListener(new ReactRootView.ReactRootViewEventListener() {
            @Override
            public void onAttachedToReactInstance(final ReactRootView rootView) {
                Log.i(TAG, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - preLoadStartTime));
                //加载完成

                if (callBack != null) {
                    callBack.preLoadComplete();
                }

            }
        });
        //此处名字必须和js bundle中的名字一致。
        mRootView.startReactApplication(mReactInstanceManager, "AviaAccount");
        // Measures only the synchronous part of startup; the full time is logged in the listener.
        Log.i(TAG, "预加载耗时：" + (System.currentTimeMillis() - preLoadStartTime));

    }

    /**
     * Only drops the cached reference; the next getRnRootView call preloads a new view.
     */
    public void releaseView(Activity activity) {
        mRootView = null;
    }


    public void reload(){
        if (mCurrentActivity == null){
            return;
        }
        final Activity activity = mCurrentActivity.get();
        if (reactViewFactory == null || activity == null){
            return;
        }
        // Detaching before unmounting takes the old view out of the screen's hierarchy.
        getInstance().removeFromParentView(null);

        if (mRootView != null){
            mRootView.unmountReactApplication();
            mRootView = null;
        }
        // Reuses the stored factory; no callback is passed, so nothing is notified when the reload
        // finishes.
        preLoadView(activity,reactViewFactory,null);
    }

    /**
     * A null account detaches unconditionally; otherwise the view is detached only when the
     * account matches the one recorded by getRnRootView, so one account's screen cannot pull the
     * view from another's. Errors while detaching are printed and swallowed.
     */
    public void removeFromParentView(@Nullable String account) {
        if (account == null || Objects.equals(this.id, account)) {
            try {
                ViewParent parent = mRootView.getParent();
                if (parent != null) {
                    ViewGroup vp = (ViewGroup) parent;
                    vp.removeView(mRootView);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
