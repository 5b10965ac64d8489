/*
 * Hosts the account React Native page in an AppCompat activity. The root view and the React host
 * both come from AccountRnCacheViewManager, with the view looked up under an id unique to this
 * activity. Each lifecycle step goes to the React instance manager (resume, pause, destroy,
 * activity results, back presses) and to the optional accountPageLifecycle and accountLifecycle
 * hooks of AccountRnDataHelper. Back presses go to JS first, and React Native permission requests
 * are routed through one stored listener.
 */
package com.ralrano.rn.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;
import com.ralrano.rn.account.component.AccountReactHost;

import java.util.UUID;

/**
 * Shows the preloaded account root view over the game and reports its lifecycle to
 * AccountRnDataHelper's hooks. With an easing the page animates in JS, so the window itself opens
 * and closes without animation.
 */
public class AccountRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /** Set by the opener before starting the page and cleared when the page is destroyed. */
    public static boolean isShow = false;

    /**
     * easingIn comes from the "easing" intent extra in onCreate; easingOut is never set in this
     * class, and finish skips the exit animation only when something else has set it.
     */
    public String easingIn;
    public String easingOut;

    /**
     * A random id per activity, used in onCreate to get the root view and in onDestroy to detach
     * it.
     */
    private final String instanceId = String.valueOf(UUID.randomUUID());
    private AccountReactHost reactHost;
    @Nullable
    private PermissionListener permissionListener;

    /**
     * Bundle extras, such as "easing", become the page's intent extras; a null bundle starts the
     * page without extras.
     */
    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, AccountRnActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    private AccountRnDataHelper helper() {
        return AccountRnDataHelper.getInstance();
    }

    private ReactInstanceManager instanceManager() {
        // The host is null until onCreate fetches it, so every caller below checks the result.
        return reactHost != null ? reactHost.getReactInstanceManager() : null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pre-create hooks run before super.onCreate, while the other create hooks run only
        // after the content view is set.
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onPreCreate(this);
        }
        if (helper().accountLifecycle != null) {
            helper().accountLifecycle.onPreCreate();
        }
        super.onCreate(savedInstanceState);
        easingIn = getIntent().getStringExtra("easing");
        if (easingIn != null) {
            // Called right after super.onCreate to replace the opening window animation with none.
            overridePendingTransition(0, 0);
        }
        ReactRootView rootView = AccountRnCacheViewManager.getInstance().getRnRootView(this, instanceId);
        // The cached view is made visible explicitly before it becomes this window's content.
        rootView.setVisibility(View.VISIBLE);
        setContentView(rootView);
        // The host is taken from the same cache that supplied the view.
        reactHost = AccountRnCacheViewManager.getInstance().getAccountReactHost();
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onCreate(this);
        }
        if (helper().accountLifecycle != null) {
            helper().accountLifecycle.onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (instanceManager() != null) {
            // Passing this as the back-button handler lets React Native call
            // invokeDefaultOnBackPressed when JS does not handle back.
            instanceManager().onHostResume(this, this);
        }
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (instanceManager() != null) {
            instanceManager().onHostPause(this);
        }
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isShow is cleared before the cached view is detached and the React host is told of the
        // destruction.
        isShow = false;
        // Detaches the cached root view registered under this activity's instance id.
        AccountRnCacheViewManager.getInstance().removeFromParentView(instanceId);
        if (instanceManager() != null) {
            instanceManager().onHostDestroy(this);
        }
        if (helper().accountPageLifecycle != null) {
            helper().accountPageLifecycle.onDestroy(this);
        }
        if (helper().accountLifecycle != null) {
            helper().accountLifecycle.onDestroy();
        }
    }

    @Override
    public void finish() {
        // Called after super.finish, this replaces the closing animation only when easingOut is
        // set.
        super.finish();
        if (easingOut != null) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper's result hook sees each activity result before React Native does.
        if (helper().accountActivityResult != null) {
            helper().accountActivityResult.onActivityResult(requestCode, resultCode, data);
        }
        if (instanceManager() != null) {
            instanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a React instance, JS decides what happens; without one, the default back path runs
        // at once.
        if (instanceManager() != null) {
            instanceManager().onBackPressed();
        } else {
            invokeDefaultOnBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // accountPreFinish runs before the activity's default back handling, which normally
        // finishes the activity.
        helper().accountPreFinish(this);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is dropped only when it reports the result as handled; otherwise it stays
        // for later results.
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept, so a new request replaces any pending one.
        permissionListener = listener;
        // Runtime permissions exist only from API 23; below that nothing is requested and the
        // listener is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }
}
