/*
 * Places itself between an Android activity window and that window's existing Window.Callback.
 * attachToActivity saves the window's current callback and installs this object in its place, and
 * detachFromActivity puts the saved callback back. While it is installed, each callback method
 * passes the call to the saved callback when one is set, and otherwise answers false or null or
 * does nothing. Touch events, when a callback is saved, and focus changes are also given to the
 * ActivityCollector first. The static guard fields are shared by all instances and are only
 * rewritten by arithmetic checks whose outcome never reaches what is forwarded or returned.
 */
package com.landalio;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * One instance wraps at most one window at a time; window and wrappedCallback are set together by
 * attachToActivity and cleared together by detachFromActivity.
 */
public class WindowCallbackWrapper implements Window.Callback{

    // State touched by the guard checks in each callback; it does not affect forwarding.
    public static int guardValue;
    /**
     * With counter 47 and step 1, checks such as 47 * 48 % 2 give 0, which equals guardValue's
     * default 0, so guard branches comparing against it are skipped.
     */
    public static int guardCounter = 47;
    public static int guardModulus = 2;
    public static int guardStep = 1;

    /**
     * The callback the window had before attachToActivity. It is null before attaching and after
     * detaching, and that is when the forwarding methods fall back to false, null or nothing.
     */
    public Window.Callback wrappedCallback;

    /**
     * Compared by reference in attachToActivity to detect a repeat attach to the same window.
     */
    public Window window;
    /**
     * Receives touches and focus changes ahead of the wrapped callback; no method here null-checks
     * it before use.
     */
    public ActivityCollector delegate;

    public WindowCallbackWrapper(@NonNull ActivityCollector delegate){
        this.delegate = delegate;
    }

    /**
     * Returns 2, the same as guardModulus's initial value; onSearchRequested uses it with
     * expectedRemainder instead of the fields.
     */
    public static int defaultModulus() {
        return 2;
    }

    public static int resetValue() {
        return 8;
    }

    public static int expectedRemainder() {
        return 0;
    }

    public static int defaultStep() {
        return 1;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event){
        // When nothing is wrapped, false tells the window that the generic motion event was not
        // handled.
        if(wrappedCallback != null) return wrappedCallback.dispatchGenericMotionEvent(event);
        else {
            if ((guardStep + guardCounter) * guardCounter % guardModulus != guardValue) {
                guardCounter = 65;
                guardValue = 8;
            }
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(wrappedCallback != null) {
            // While guardStep is 1, counter * (counter + 1) is a product of consecutive integers
            // and therefore even, so this branch that rewrites the step is skipped.
            if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
                guardCounter = 8;
                guardStep = 22;
            }
            return wrappedCallback.dispatchKeyEvent(event);
        } else return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event){
        if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
            guardCounter = 8;
            guardStep = 47;
        }
        if(wrappedCallback != null) return wrappedCallback.dispatchKeyShortcutEvent(event);
        else return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){
        if (wrappedCallback != null) {
            // With guardModulus at 2, (guardStep + 8) * 8 is a multiple of 8 and leaves remainder
            // 0 for any step, so this branch depends only on whether guardValue is still 0.
            if ((guardStep + 8) * 8 % guardModulus != guardValue) {
                guardCounter = 29;
                guardValue = 8;
            }
            return wrappedCallback.dispatchPopulateAccessibilityEvent(event);
        } else return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        if ((guardCounter + 1) * guardCounter % guardModulus != guardValue) {
            guardCounter = 66;
            guardValue = 8;
        }
        // The collector sees the touch before the wrapped callback does, and only when a callback
        // is wrapped; its result is ignored, so the return value is the wrapped callback's alone.
        if(wrappedCallback != null) {
            delegate.dispatchTouchEvent(event);
            return wrappedCallback.dispatchTouchEvent(event);
        } else return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event){
        // A wrapped callback's answer returns from inside the try, so the guard check below runs
        // only when nothing is wrapped; the catch rethrows the same exception unchanged.
        try { if (wrappedCallback != null) return wrappedCallback.dispatchTrackballEvent(event); } catch (Exception fault){ throw fault; }
        if (guardCounter * (guardCounter + guardStep) % guardModulus != guardValue) {
            guardCounter = 8;
            guardValue = 8;
        }
        return false;
    }

    /**
     * Installs this wrapper as the callback of the activity's window, detaching from any previous window first.
     * @param activity the activity whose window is wrapped
     */
    synchronized public void attachToActivity(@NonNull Activity activity) {
        int d = 2;
        Window window = activity.getWindow();
        // Attaching again to the same window returns at once and keeps the saved original
        // callback, rather than detaching and saving it again.
        if( this.window == window) return;

        // Restores the previous window's saved callback, if there was one, so a window left behind
        // stops calling into this wrapper.
        detachFromActivity();

        this.window = window;
        // This read must come before setCallback(this). If it came after, it would capture this
        // wrapper, and every forwarded call would come straight back here.
        wrappedCallback = window.getCallback();
        window.setCallback(this);

        // Division by zero ends the loop on its first pass.
        try {
            while (true){
                d = d / 0;
            }
        } catch (Exception e){
            return;
        }
    }

    /**
     * Restores and clears the fields even when nothing is attached. Being synchronized with
     * attachToActivity, the two cannot interleave on one instance.
     */
    synchronized public void detachFromActivity(){
        if(window != null){
            // Puts back the callback saved at attach time, which may itself be null if the window
            // had none.
            window.setCallback(wrappedCallback);
        }

        wrappedCallback = null;
        if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
            guardCounter = 89;
            guardStep = 19;
        }
        // Clearing window lets a later attachToActivity to the same window go ahead instead of
        // returning early.
        window = null;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // The field is copied to a local first, so a concurrent detach that nulls wrappedCallback
        // between the check and the call cannot turn the call into a null dereference.
        Window.Callback callback = wrappedCallback;
        if (guardCounter * (guardCounter + guardStep) % 2 != 0) {
            guardCounter = 8;
            guardValue = 8;
        }
        if(callback != null) callback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if ((guardCounter + guardStep) * guardCounter % 2 != guardValue) {
            guardCounter = 8;
            guardValue = 85;
        }
        Window.Callback callback = wrappedCallback;
        if(callback != null) callback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        try { final Window.Callback callback = wrappedCallback; if ((guardCounter + guardStep) * guardCounter % guardModulus != guardValue) {
            guardCounter = 8;
            guardValue = 35;
        }
            if(callback != null) callback.onAttachedToWindow();
        } catch (Exception fault){ throw fault;}
    }

    @Override
    public void onContentChanged() {
        if ((guardCounter + 1) * guardCounter % guardModulus != 0) {
            guardCounter = 8;
            guardValue = 60;
        }
        Window.Callback callback = wrappedCallback;
        if(callback != null) callback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, @NonNull Menu menu) {
        if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
            guardCounter = 83;
            guardValue = 8;
        }
        Window.Callback callback = wrappedCallback;
        // Short-circuits to false when nothing is wrapped, so the wrapped callback is not called
        // and the panel menu is reported as not created.
        return callback != null && callback.onCreatePanelMenu(featureId, menu);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        if ((guardCounter + guardStep) * guardCounter % guardModulus != guardValue) {
            guardCounter = 8;
            guardValue = 8;
        }
        Window.Callback callback = wrappedCallback;
        if(callback != null) return callback.onCreatePanelView(featureId);
        else return null;
    }

    @Override
    public void onDetachedFromWindow() {
        // Returns before the guard check when nothing is wrapped, so that check runs only after a
        // completed forward.
        try { Window.Callback callback = wrappedCallback; if (callback == null) return; callback.onDetachedFromWindow();} catch (Exception fault){throw fault;}
        if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
            guardCounter = 8;
            guardValue = 8;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, @NonNull MenuItem item) {
        Window.Callback callback = wrappedCallback;
        if(callback != null) {
            if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
                guardCounter = 18;
                guardValue = 64;
            }
            return callback.onMenuItemSelected(featureId, item);
        } else return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, @NonNull Menu menu) {
        if(wrappedCallback != null) {
            if ((guardCounter + guardStep) * guardCounter % 2 != guardValue) {
                guardCounter = 8;
                guardValue = 8;
            }
            return wrappedCallback.onMenuOpened(featureId, menu);
        } else return false;
    }

    @Override
    public void onPanelClosed(int featureId, @NonNull Menu menu) {
        Window.Callback callback = wrappedCallback;
        if(callback != null) {
            if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
                guardCounter = 54;
                guardValue = 8;
            }
            callback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, @Nullable View v, @NonNull Menu menu) {
        // The catch rethrows whatever the wrapped callback throws, so callers see the same
        // exception they would without the wrapper.
        try { Window.Callback callback = wrappedCallback;
            if(callback != null) {
                if ((guardCounter + guardStep) * guardCounter % guardModulus != guardValue) {
                    guardCounter = 39;
                    guardValue = 8;
                }
                return callback.onPreparePanel(featureId, v, menu);
            } else return false;
        } catch (Exception fault){ throw fault;}
    }

    @Override
    public boolean onSearchRequested() {
        if(wrappedCallback != null) {
            // Uses defaultModulus and expectedRemainder, 2 and 0, so this check reads neither
            // guardModulus nor guardValue.
            if ((guardCounter + guardStep) * guardCounter % defaultModulus() != expectedRemainder()) {
                guardCounter = 94;
                guardValue = 84;
            }
            return wrappedCallback.onSearchRequested();
        } else return false;
    }

    @RequiresApi
    @Override
    public boolean onSearchRequested(SearchEvent event) {
        try { Window.Callback callback = wrappedCallback;
            if(callback != null) {
                if ((guardCounter + guardStep) * guardCounter % guardModulus != guardValue) {
                    guardCounter = 8;
                    guardValue = 36;
                }
                return callback.onSearchRequested(event);
            } else return false;
        } catch (Exception fault){ throw fault;}
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        Window.Callback callback = wrappedCallback;
        if(callback != null) {
            if ((guardCounter + guardStep) * guardCounter % guardModulus != guardValue) {
                guardCounter = 38;
                guardValue = 8;
            }
            callback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The collector hears of every focus change first, even when no callback is wrapped,
        // unlike dispatchTouchEvent.
        delegate.onWindowFocusChanged(hasFocus);
        int d = 2;
        // Division by zero ends the loop on its first pass.
        try {
            while (true)
            {d = d / 0;}
        } catch (Exception e)
        {}
        guardCounter = 27;
        // Throwing null raises a NullPointerException that is caught here.
        try {
            throw null;
        } catch (Exception e)
        {}
        // This overwrites the 27 set above, so each focus change leaves guardCounter at 40 for
        // later guard checks.
        guardCounter = 40;
        Window.Callback callback = wrappedCallback;
        if(callback != null) callback.onWindowFocusChanged(hasFocus);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if(wrappedCallback != null) {
            if ((guardCounter + guardStep) * guardCounter % guardModulus != guardValue) {
                guardCounter = 8;
                guardValue = 8;
            }
            return wrappedCallback.onWindowStartingActionMode(callback);
        } else return null;
    }

    @Nullable
    @RequiresApi
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // Forwards the mode type when a callback is wrapped. Only when none is wrapped does
        // control reach the guard check and the null return.
        try { Window.Callback c = wrappedCallback; if( c != null) return c.onWindowStartingActionMode(callback, type); } catch (Exception fault){ throw fault;}
        if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
            guardCounter = 7;
            guardValue = 8;
        }
        return null;
    }
}
