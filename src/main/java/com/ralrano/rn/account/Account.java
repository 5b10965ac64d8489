/*
 * Lets callers block until the React Native side reports its launch, and prepares the host layout
 * the account page is shown over. initRnSync waits on a shared latch that onRnLaunched releases;
 * AccountModule calls onRnLaunched when an ACCOUNT_LAUNCH message arrives. preview adds a hidden
 * dimming view to a host ViewGroup, preloads an invisible ReactRootView into it through
 * AccountRnCacheViewManager, and registers a lifecycle with AccountRnDataHelper that slides the
 * host up and fades the shade in on a SlideUp resume, undoing both on pre-finish and destroy.
 */
package com.ralrano.rn.account;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ralrano.acount.react_native_module.R;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;
import com.facebook.react.ReactRootView;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Account {

    private static final String TAG = "Account";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile Account instance = null;

    private final static Object accountAttachLock = new Object();
    /**
     * Created by the first waiter and shared by every waiter until onRnLaunched counts it down and
     * drops it; guarded by accountAttachLock together with isAccountAttached.
     */
    private static CountDownLatch accountAttachLatch;
    /**
     * Nothing in this class clears it, so once a launch is seen every later initRnSync returns at
     * once.
     */
    private static boolean isAccountAttached;
    ViewGroup mFrameLayout;
    View shadeView;

    private Account() {
    }

    public static Account getInstance() {
        Account result = instance;
        if (result == null) {
            synchronized (Account.class) {
                result = instance;
                if (result == null) {
                    instance = result = new Account();
                }
            }
        }
        return result;
    }

    /**
     * Blocks for at most 10 seconds. Checking the flag and capturing the latch under one lock
     * means a launch cannot slip between them. A timeout only logs result=false and the method
     * returns either way; the main-thread check is only logged.
     */
    public void initRnSync() {

        long t = System.currentTimeMillis();
        CountDownLatch latch;
        synchronized (accountAttachLock) {
            if (isAccountAttached) {
                Log.i(TAG, "initRnSync already attached, return immediately");
                return;
            }
            if (accountAttachLatch == null) {
                accountAttachLatch = new CountDownLatch(1);
            }
            latch = accountAttachLatch;
        }
        try {

            boolean result;

            boolean mainThread = true;

            // 同步等待前 判断下线程
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainThread = false;
            }

            result = latch.await(10L, TimeUnit.SECONDS);

            Log.i(TAG, "initAviaAccountSDK wait ACCOUNT_ATTACH result=" + result + ", isMainThread=" + mainThread);
        } catch (InterruptedException e) {
            Log.e(TAG, "initAviaAccountSDK wait ACCOUNT_ATTACH interrupted", e);
            // Restores the interrupt status that await cleared so callers can still see it.
            Thread.currentThread().interrupt();
        }
        Log.e(TAG, "initRnSync耗时："+(System.currentTimeMillis()-t));
    }

    /**
     * Setting the flag covers initRnSync calls that arrive after the latch is discarded.
     */
    public void onRnLaunched() {
        synchronized (accountAttachLock) {
            isAccountAttached = true;
            if (accountAttachLatch != null) {
                accountAttachLatch.countDown();
                accountAttachLatch = null;
            }
        }
    }

    /**
     * 预拉起账号页面
     */
    public void preview(final Activity activity, ViewGroup mFrameLayout) {

        // Each call adds another shade view and replaces the stored container and shade
        // references.
        Log.d(TAG, "preview调用");
        this.mFrameLayout = mFrameLayout;

        shadeView = new View(activity);
        shadeView.setBackgroundColor(0x99000000); // 黑色 60% 透明度
        shadeView.setVisibility(View.GONE); // 默认隐藏
        mFrameLayout.addView(shadeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        //复用 AccountRnCacheViewManager
        AccountRnCacheViewManager.getInstance().preLoadView(activity, new AccountRnCacheViewManager.ReactViewFactory() {
            @Override
            public ReactRootView createView() {
                // The themed context makes the root view resolve attributes from AccountTheme
                // rather than the activity's own theme.
                ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AccountTheme);
                final ReactRootView rootView = new ReactRootView(context);
                // 初始设置为不可见
                rootView.setVisibility(View.INVISIBLE);

                if (Account.this.mFrameLayout != null) {
                    Account.this.mFrameLayout.addView(rootView);
                }
                return rootView;
            }
        }, null);

        AccountRnDataHelper.getInstance().setAccountPageLifecycle(new AccountRnDataHelper.AccountPageLifecycle() {
            @Override
            public void onPreCreate(AccountRnActivity activity) {

            }

            @Override
            public void onCreate(AccountRnActivity activity) {

            }

            @Override
            public void onStart(AccountRnActivity activity) {

            }

            @Override
            public void onResume(AccountRnActivity activity) {
                // Only easing exactly "SlideUp" moves the host; translateY is a fraction of the
                // container height and must lie in (0, 1].
                if (Account.this.mFrameLayout != null && Objects.equals(activity.easingIn, "SlideUp")) {
                    double translateY = AccountRnDataHelper.getInstance().getTranslateY();
                    if (translateY <= 0 || translateY > 1) {
                        return; // 无需处理平移动画
                    }
                    // Example: height 2000 and translateY 0.4 give -800, moving the container up
                    // 800 pixels.
                    float targetTranslationY = (float) -(Account.this.mFrameLayout.getHeight() * translateY);
                    // Skipping when already at the target keeps a repeated resume from restarting
                    // the slide and resetting the shade to transparent.
                    if (targetTranslationY != Account.this.mFrameLayout.getTranslationY()) {
                        Account.this.mFrameLayout.animate()
                                .translationY(targetTranslationY) // 上移translateY%
                                .setDuration(330) // 动画时长
                                .setStartDelay(380) // 延迟380ms开始
                                .setInterpolator(new DecelerateInterpolator())
                                .start();

                        if (shadeView != null) {
                            // 初始化变黑动画
                            shadeView.setAlpha(0f); // 初始透明度为0
                            shadeView.setVisibility(View.VISIBLE);
                            shadeView.animate()
                                    .alpha(1f) // 透明度变为1
                                    .setDuration(330) // 动画时长
                                    .setStartDelay(380) // 延迟380ms开始
                                    .setInterpolator(new DecelerateInterpolator())
                                    .start();
                        }
                    }
                }
            }

            @Override
            public void preFinish(Activity activity) {
                // Snaps back without animation; running this and onDestroy both is harmless
                // because each step is skipped or repeats the same state.
                if (Account.this.mFrameLayout != null) {
                    if (Account.this.mFrameLayout.getTranslationY() != 0) {
                        Account.this.mFrameLayout.setTranslationY(0);
                    }
                }
                if (shadeView != null) {
                    shadeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPause(AccountRnActivity activity) {

            }

            @Override
            public void onStop(AccountRnActivity activity) {

            }

            @Override
            public void onDestroy(AccountRnActivity activity) {
                if (Account.this.mFrameLayout != null) {
                    if (Account.this.mFrameLayout.getTranslationY() != 0) {
                        Account.this.mFrameLayout.setTranslationY(0);
                    }
                }
                if (shadeView != null) {
                    shadeView.setVisibility(View.GONE);
                }
            }
        });
    }

    public String version() {
        return "1.2.9";
    }

    public boolean isSupportLegal() {
        return true;
    }
}
