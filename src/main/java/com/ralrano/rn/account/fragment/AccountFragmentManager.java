/*
 * Process-wide coordinator that places one AccountFragment, running "AviaAccount", into a
 * container of a host activity and later shows or hides that container. initFragment must run
 * first: it stores the activity, container view, optional show/hide callback and fragment, and
 * commits the add transaction. showFragment and hideFragment post to the main thread and do
 * nothing while no container is stored. The activity-result and permission methods forward to the
 * stored fragment, so the activity must route those events here.
 */
package com.ralrano.rn.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.modules.core.PermissionListener;

public class AccountFragmentManager {

    final static String Fragment_Tag = "Account_fragment";

    private static volatile AccountFragmentManager instance;

    AccountFragment reactNativeFragment;

    private AccountFragmentManager() {
    }


    public Activity getCurrentActivity(){
        return activity;
    }

    /**
     * Double-checked locking; the volatile field makes the published instance fully visible to
     * other threads.
     */
    public static AccountFragmentManager getInstance() {

        if (instance == null) {
            synchronized (AccountFragmentManager.class) {
                if (instance == null) {
                    instance = new AccountFragmentManager();
                }
            }
        }
        return instance;
    }

    View layout = null;

    FragmentManager fragmentManager;

    FragmentActivity activity;

    /**
     * Calling again replaces every stored field and adds another fragment under the same tag
     * without removing the earlier one.
     */
    public void initFragment(final FragmentActivity activity, int layoutId, AccountPageShow accountPageShow) {

        this.accountPageShow = accountPageShow;
        this.activity = activity;

        layout = activity.findViewById(layoutId);

        fragmentManager = activity.getSupportFragmentManager();

        // Same component name that AccountRnCacheViewManager starts; no launch options are passed.
        reactNativeFragment = AccountFragment.newInstance("AviaAccount", null); //模块名字

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(layoutId, reactNativeFragment, Fragment_Tag).commit();
    }

    /**
     * Bound to the main looper so show and hide can be called from any thread, such as a React
     * native-module thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public void showFragment() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    // When a callback is set, it alone decides how the container appears;
                    // visibility is left untouched.
                    if (accountPageShow != null) {
                        accountPageShow.onShow(layout);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    AccountPageShow  accountPageShow;

    public interface AccountPageShow{

        public void onShow(View layout);

        public void onHide(View layout);

    }

    public void hideFragment() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    if (accountPageShow != null) {
                        accountPageShow.onHide(layout);
                    } else {
                        // INVISIBLE keeps the container's space in the layout, unlike GONE.
                        layout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactNativeFragment != null) {
            // The final true asks the delegate to forward the result to the React instance.
            reactNativeFragment.getReactDelegate().onActivityResult(requestCode, resultCode, data, true);

        }
    }


    public void requestPermissions(String[] permission, int requestCode, PermissionListener listener) {
        if (reactNativeFragment != null) {
            reactNativeFragment.requestPermissions(permission, requestCode, listener);

        }
    }


}
