/*
 * Fragment that hosts the React Native component named in its arguments, handing root view
 * creation, lifecycle events, back presses and key events to a ReactDelegate. newInstance or the
 * Builder pack the component name and launch options into the arguments; onCreate reads them,
 * loads the native libraries and builds the delegate around a new AccountReactHost; onCreateView
 * starts the app and returns its root view. It also acts as a PermissionAwareActivity, so React
 * modules can request permissions through it and receive the result through a one-shot listener.
 */
package com.ralrano.rn.account.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.ralrano.acount.react_native_module.R;
import com.ralrano.rn.account.component.AccountReactHost;
import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;

public class AccountFragment extends Fragment implements PermissionAwareActivity {

    protected static final String ARG_COMPONENT_NAME = "arg_component_name";
    protected static final String ARG_LAUNCH_OPTIONS = "arg_launch_options";

    private ReactDelegate mReactDelegate;
    @Nullable
    private PermissionListener mPermissionListener;

    /**
     * Fluent wrapper over newInstance; leaving the component name unset makes the fragment throw
     * in onCreate.
     */
    public static class Builder {
        String mComponentName = null;
        Bundle mLaunchOptions = null;

        public Builder() {

        }

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setLaunchOptions(Bundle launchOptions) {
            mLaunchOptions = launchOptions;
            return this;
        }

        public AccountFragment build() {
            return AccountFragment.newInstance(mComponentName, mLaunchOptions);
        }

    }


    public static AccountFragment newInstance(String componentName, Bundle launchOptions) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPONENT_NAME, componentName);
        args.putBundle(ARG_LAUNCH_OPTIONS, launchOptions);
        fragment.setArguments(args);
        return fragment;
    }


    protected ReactDelegate getReactDelegate() {
        return mReactDelegate;
    }

    /**
     * Each call makes a new host, so this fragment's delegate gets its own instance manager,
     * separate from the one AccountRnCacheViewManager creates.
     */
    protected ReactNativeHost getReactNativeHost() {
        return new AccountReactHost(getActivity().getApplication());
    }

    /**
     * Not a Fragment callback: the hosting activity must forward back presses here; true means
     * React consumed the event.
     */
    public boolean onBackPressed() {
        return mReactDelegate.onBackPressed();
    }


    /**
     * Results reach React through AccountFragmentManager.onActivityResult, which calls the
     * delegate directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Native libraries are loaded before super.onCreate and before the delegate and its host
        // are created.
        SoLoader.init(getContext(), false);
        super.onCreate(savedInstanceState);

        String mainComponentName = null;
        Bundle launchOptions = null;
        if (getArguments() != null) {
            mainComponentName = getArguments().getString(ARG_COMPONENT_NAME);
            launchOptions = getArguments().getBundle(ARG_LAUNCH_OPTIONS);
        }
        // Fails fast, because the delegate cannot start an app without a component name.
        if (mainComponentName == null) {
            throw new IllegalStateException("Cannot loadApp if component name is null");
        }
        mReactDelegate =
                new ReactDelegate(getActivity(), getReactNativeHost(), mainComponentName, launchOptions) {
                    @Override
                    protected ReactRootView createRootView() {
                        //以带 AccountTheme 主题的 context 创建 rootview
                        ContextThemeWrapper context = new ContextThemeWrapper(AccountFragment.this.getActivity(), R.style.AccountTheme);
                        return new ReactRootView(context);
                    }
                };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreate having built the delegate; the root view becomes this fragment's
        // whole content.
        mReactDelegate.loadApp();
        return mReactDelegate.getReactRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReactDelegate.onHostDestroy();
    }

    /**
     * Like onBackPressed, this must be forwarded by the hosting activity; it returns whether the
     * delegate handled the key.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mReactDelegate.shouldShowDevMenuOrReload(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        mReactDelegate.onHostPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A listener that returns true has finished and is cleared; one returning false stays for
        // a later result.
        if (mPermissionListener != null &&
                mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mReactDelegate.onHostResume();
    }


    @Override
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Stored before the request so onRequestPermissionsResult can route the answer back; a new
        // request replaces a listener still waiting.
        mPermissionListener = listener;
        // Resolves to Fragment's two-argument overload, not to this method.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return getActivity().checkPermission(permission, pid, uid);
    }

    /**
     * Activity.checkSelfPermission exists only from API 23 on, hence the annotation.
     */
    @Override
    @TargetApi(23)
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }
}
