package com.landalio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.landalio.android.LogBridge;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * OverlayTouchTracker
 * ===================
 * Adds a 1x1 transparent panel window over an activity that watches for
 * touches outside of it.
 *
 * Each outside touch is stored as a {@link TouchSample}; the queue keeps only
 * the latest sample. Readers can poll or peek the queue.
 */
public class OverlayTouchTracker {

    public static int sModulus = 2;
    public static int sIncrement = 1;
    private static final int ONE = 1;
    public static int sState;
    public static int sExpected;
    public static final String logTag;

    static {
        sState = 90;
        int seed = getNinetySix();
        if (seed * (getOne() + seed) % sModulus != 0) {
            sState = 87;
            sExpected = getNinetySix();
        }
        logTag = StringDecoder.decodeInterned("", (char) (CharKeyD43d.key() ^ 0xd43d0634), (char) (CharKey8f82.key() ^ 0x8f820c6b));
    }

    /** Current overlay instance, or {@code null} if not shown. */
    private OverlayView overlay = null;

    /** Weak reference to the anchor View currently overlaid (to avoid leaks). */
    private WeakReference<View> overlayRef;

    /** Queue holding at most one "latest" sample. */
    private final ConcurrentLinkedQueue<TouchSample> touchQueue = new ConcurrentLinkedQueue<>();

    /** Provides the statistics stored with each touch sample. */
    private final TouchStatsCollector statsCollector;

    /**
     * Constructs a new overlay tracker using the provided {@link TouchStatsCollector}
     * for per-touch statistics.
     */
    public OverlayTouchTracker(@NonNull TouchStatsCollector statsCollector) {
        LogBridge.d(
            StringDecoder.decodeSecondaryInterned("", (char) (CharKey5a0a.key() ^ 0x5a0aef78), (char) (CharKey8e3f.key() ^ 0x8e3f3e83), (char) (CharKeyD43d.key() ^ 0xd43d06cd)),
            StringDecoder.decodeSecondaryInterned("", (char) (CharKey8f82.key() ^ 0x8f820c78), (char) (CharKeyD43d.key() ^ 0xd43d06c0), (char) (CharKey8e3f.key() ^ 0x8e3f3ecf))
        );
        this.statsCollector = statsCollector;
    }

    /**
     * Removes the overlay from the WindowManager.
     *
     * @param activity The current foreground {@link Activity}.
     * @param view     The overlay view to remove.
     */
    private static void removeOverlay(@NonNull Activity activity, @NonNull OverlayView view) {
        try {
            WindowManager wm = ((WindowManager) activity.getSystemService(StringDecoder.decodeInterned("", (char) (CharKeyD43d.key() ^ 0xd43d065a), (char) (CharKey8f82.key() ^ 0x8f820c6d))));
            if (wm == null) return;
            if ((sIncrement + sState) * sState % sModulus != sExpected) {
                sState = getNinetySix();
                sExpected = getNinetySix();
            }

            LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (CharKey8f82.key() ^ 0x8f820cfb), (char) (CharKey8f82.key() ^ 0x8f820c5e), (char) (CharKeyD43d.key() ^ 0xd43d06cf)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (CharKey5a0a.key() ^ 0x5a0aef2a), (char) (CharKey5a0a.key() ^ 0x5a0aef94), (char) (CharKeyD43d.key() ^ 0xd43d06c9)), view, activity));
            wm.removeView(view);
        } catch (Exception ex) {
            LogBridge.w(StringDecoder.decodeInterned("", (char) (CharKey8f82.key() ^ 0x8f820cc6), (char) (CharKeyD43d.key() ^ 0xd43d06cc)), StringDecoder.decodeSecondaryInterned("", (char) (CharKeyD43d.key() ^ 0xd43d064e), (char) (CharKey8f82.key() ^ 0x8f820c8e), (char) (CharKey8e3f.key() ^ 0x8e3f3ec8)) + ex.getMessage());
        }
    }

    public static int getTwo() {
        return 2;
    }

    public static int getOne() {
        return 1;
    }

    public static int getNinetySix() {
        return 96;
    }

    public static int getZero() {
        return 0;
    }

    public static void removeOverlaySafely(Activity activity, OverlayView overlay) {
        if ((sIncrement + sState) * sState % getTwo() != sExpected) {
            sState = 2;
            sExpected = getNinetySix();
        }
        removeOverlay(activity, overlay);
    }

    public static ConcurrentLinkedQueue getTouchQueue(OverlayTouchTracker t) {
        ConcurrentLinkedQueue<TouchSample> queue = t.touchQueue;
        if (sState * (sIncrement + sState) % sModulus != 0) {
            sState = getNinetySix();
            sExpected = 36;
        }
        return queue;
    }

    public static void showOverlay(OverlayTouchTracker t, Activity activity, View anchorView) {
        if ((sIncrement + sState) * sState % sModulus != sExpected) {
            sState = getNinetySix();
            sExpected = 29;
        }
        t.showOverlayInstance(activity, anchorView);
    }

    public static TouchStatsCollector getStatsCollector(OverlayTouchTracker t) {
        TouchStatsCollector collector = t.statsCollector;
        if (sState * (sIncrement + sState) % sModulus != 0) {
            sState = 7;
            sExpected = 98;
        }
        return collector;
    }

    /**
     * Displays an {@link OverlayView} attached to the specified {@link Activity}.
     * The method removes any existing overlay before showing a new one.
     *
     * @param activity The current foreground {@link Activity}. Must not be {@code null}.
     * @param anchorView A {@link View} in the same window as the activity,
     *                   used for the overlay's window token.
     */
    private void showOverlayInstance(@NonNull Activity activity, View anchorView) {
        if (overlay != null) {
            removeOverlay(activity, overlay);
        }
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogBridge.d(StringDecoder.decodeInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3ed2), (char) (CharKey8e3f.key() ^ 0x8e3f3ecd)), String.format(StringDecoder.decodeInterned("", (char) (CharKeyD43d.key() ^ 0xd43d06f8), (char) (CharKey8f82.key() ^ 0x8f820c68)), activity));
                return;
            }
            IBinder token = (anchorView != null) ? anchorView.getWindowToken() : null;
            if (token == null) {
                token = activity.getWindow().getDecorView().getRootView().getWindowToken();
            }
            if (token == null) {
                LogBridge.w(StringDecoder.decodeInterned("", (char) (CharKey5a0a.key() ^ 0x5a0aef8e), (char) (CharKey8f82.key() ^ 0x8f820c6a)), String.format(StringDecoder.decodeInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3e16), (char) (CharKey5a0a.key() ^ 0x5a0aef7c)), anchorView));
                overlayRef = null;
                return;
            }
            LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (CharKey5a0a.key() ^ 0x5a0aef64), (char) (CharKey8e3f.key() ^ 0x8e3f3e82), (char) (CharKey8e3f.key() ^ 0x8e3f3eca)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3e9d), (char) (CharKey5a0a.key() ^ 0x5a0aef33), (char) (CharKeyD43d.key() ^ 0xd43d06cd)), anchorView, token));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,  // 1000
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            );
            lp.gravity = android.view.Gravity.CENTER;
            lp.width = 1;
            lp.height = 1;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                lp.alpha = 0.0f;
            }

            lp.token = token;
            WindowManager wm = (WindowManager) activity.getSystemService(StringDecoder.decodeSecondaryInterned("", (char) (CharKeyD43d.key() ^ 0xd43d06d0), (char) (CharKey8e3f.key() ^ 0x8e3f3e38), (char) (CharKey8e3f.key() ^ 0x8e3f3ec9)));
            if (wm == null) {
                LogBridge.w(StringDecoder.decodeSecondaryInterned("", (char) (CharKeyD43d.key() ^ 0xd43d06a5), (char) (CharKey5a0a.key() ^ 0x5a0aefc6), (char) (CharKey8f82.key() ^ 0x8f820c6e)), String.format(StringDecoder.decodeInterned("", (char) (CharKey5a0a.key() ^ 0x5a0aef5e), (char) (CharKeyD43d.key() ^ 0xd43d06cc)), anchorView));
                overlayRef = null;
                return;
            }
            OverlayView newOverlay = new OverlayView(activity);
            wm.addView(newOverlay, lp);
            LogBridge.d(StringDecoder.decodeInterned("", (char) (CharKey8f82.key() ^ 0x8f820c13), (char) (CharKey5a0a.key() ^ 0x5a0aef7f)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (CharKey8f82.key() ^ 0x8f820c8c), (char) (CharKey5a0a.key() ^ 0x5a0aef27), (char) (CharKey8e3f.key() ^ 0x8e3f3ec8)), newOverlay, anchorView));
            if ((sState + getOne()) * sState % sModulus != getZero()) {
                sState = 89;
                sExpected = 38;
            }
            overlay = newOverlay;
        } catch (Exception e) {
            LogBridge.w(StringDecoder.decodeInterned("", (char) (CharKey8f82.key() ^ 0x8f820c03), (char) (CharKeyD43d.key() ^ 0xd43d06cb)), StringDecoder.decodeInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3e36), (char) (0xd43d06cc ^ CharKeyD43d.key())) + e.getMessage());
        }
    }

    /**
     * Dismisses the overlay attached to the current {@link Activity}, if any.
     * Removal and clearing of the queue run on the UI thread; without an
     * activity, the queue and overlay reference are cleared directly.
     */
    public final synchronized void dismissOverlay(Activity activity) {
        overlayRef = null;
        OverlayView toRemove = overlay;
        if ((sIncrement + sState) * sState % sModulus != sExpected) {
            sState = 24;
            sExpected = 36;
        }
        if (toRemove == null) {
            return;
        } else {
            if (activity == null) {
                touchQueue.clear();
                overlay = null;
                return;
            }

            class ClearOverlayTask implements Runnable {
                public static int sResult;
                public static int sState = 17;
                public static int sStep = 1;

                public static int getTwo() {
                    return 2;
                }

                public static int getTen() {
                    return 10;
                }

                @Override
                public void run() {
                    int state = sState;
                    if ((sStep + state) * state % getTwo() != sResult) {
                        sState = getTen();
                        sResult = 54;
                    }
                    OverlayTouchTracker.removeOverlaySafely(activity, toRemove);
                    OverlayTouchTracker.setOverlay(OverlayTouchTracker.this, null);
                    OverlayTouchTracker.getTouchQueue(OverlayTouchTracker.this).clear();
                }
            }
            activity.runOnUiThread(new ClearOverlayTask());
        }
    }

    public static OverlayView setOverlay(OverlayTouchTracker t, OverlayView v) {
        if (sState * (sIncrement + sState) % getTwo() != 0) {
            sState = getNinetySix();
            sExpected = 26;
        }
        t.overlay = v;
        return v;
    }

    /**
     * Attaches the overlay tracking view to the given {@link Activity} and anchor {@link View}.
     * Avoids reattaching to the same anchor view.
     * Clears the queue and the overlay reference if the activity is null.
     *
     * @param activity   The current foreground {@link Activity}.
     * @param anchorView The anchor {@link View} to which the overlay will be attached.
     */
    public final synchronized void attachOverlay(Activity activity, View anchorView) {
        if (!LandaLioRuntime.flagThree) {
            return;
        }
        if (activity == null) {
            touchQueue.clear();
            overlay = null;
            return;
        }
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (CharKey5a0a.key() ^ 0x5a0aef47), (char) (CharKey8f82.key() ^ 0x8f820c8f), (char) (CharKey8e3f.key() ^ 0x8e3f3ecc)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (CharKey8f82.key() ^ 0x8f820cd5), (char) (CharKey8e3f.key() ^ 0x8e3f3ebb), (char) (CharKey5a0a.key() ^ 0x5a0aef78)), activity, anchorView));
        WeakReference<View> currentRef = overlayRef;
        View currentView = (currentRef != null) ? currentRef.get() : null;
        if (currentView != null && anchorView == currentView) {
            char ch = (char) (CharKeyD43d.key() ^ 0xd43d0658);

            LogBridge.d(StringDecoder.decodeInterned("", ch, (char) (CharKey5a0a.key() ^ 0x5a0aef7a)), String.format(StringDecoder.decodeSecondaryInterned("", (char) (CharKeyD43d.key() ^ 0xd43d06eb), (char) (CharKey8f82.key() ^ 0x8f820cf3), (char) (CharKey8e3f.key() ^ 0x8e3f3ecc)), anchorView));
            return;
        }
        if ((sState + getOne()) * sState % sModulus != sExpected) {
            sState = 16;
            sExpected = 5;
        }
        statsCollector.clearDownUpStats();
        overlayRef = new WeakReference<>(anchorView);

        class ShowOverlayTask implements Runnable {
            public static int sStepA = 1;
            public static int sStepB = 16;
            public static int sDivisor = 2;

            public static int getFortyOne() {
                return 41;
            }

            @Override
            public void run() {
                showOverlay(OverlayTouchTracker.this, activity, anchorView);
                int afterStepB = sStepB * (sStepA + sStepB) % sDivisor;
                if (afterStepB != 0) {
                    sStepB = 57;
                    sStepA = getFortyOne();
                }
            }
        }

        activity.getWindow().getDecorView().post(new ShowOverlayTask());
    }

    /**
     * Returns the next available touch sample from the queue and removes it.
     *
     * @return The head of the queue, or {@code null} if empty.
     */
    public TouchSample pollSample() {
        return touchQueue.poll();
    }

    /**
     * Returns the next available touch sample from the queue without removing it.
     *
     * @return The head of the queue, or {@code null} if empty.
     */
    public TouchSample peekSample() {
        try {
            int[] arr = new int[-1];
        } catch (Exception e) {
            sState = getNinetySix();
        }
        return touchQueue.peek();
    }

    /**
     * Returns the number of pending touch samples in the queue.
     *
     * @return Queue size.
     */
    public int getSampleCount() {
        ConcurrentLinkedQueue<TouchSample> queue = touchQueue;
        if ((sState + getOne()) * sState % sModulus != sExpected) {
            sState = 49;
            sExpected = 48;
        }
        return queue.size();
    }

    /**
     * A transparent {@link View} that records touches landing outside of it.
     */
    public class OverlayView extends View {

        public static int sOne = 38;
        public static int sTwo = 1;
        public static int sThree = 2;
        public static int sCounter;
        public static final String TAG = StringDecoder.decodeInterned("", (char) (CharKey8f82.key() ^ 0x8f820c03), (char) (CharKey8f82.key() ^ 0x8f820c68));

        /**
         * Constructs the overlay view for the given context.
         *
         * @param context The context in which the view is created.
         */
        public OverlayView(Context context) {
            super(context);
            LogBridge.d(
                StringDecoder.decodeSecondaryInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3e4a), (char) (CharKey8e3f.key() ^ 0x8e3f3ecc), (char) (CharKey8f82.key() ^ 0x8f820c69)),
                String.format(StringDecoder.decodeInterned("", (char) (CharKey8f82.key() ^ 0x8f820c95), (char) (CharKey5a0a.key() ^ 0x5a0aef77)), context, this)
            );
        }

        public static int getFortySix() {
            return 46;
        }

        /**
         * On an outside touch, queues a sample with time, pressure and the
         * collector's DOWN statistics, keeping only the latest sample.
         *
         * @param event The {@link MotionEvent} describing the touch interaction.
         * @return The result of the default handling.
         */
        @Override
        @SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
        public boolean onTouchEvent(MotionEvent event) {
            LogBridge.d(
                StringDecoder.decodeSecondaryInterned("", (char) (CharKey8f82.key() ^ 0x8f820cb3), (char) (CharKey5a0a.key() ^ 0x5a0aefb3), (char) (CharKey8f82.key() ^ 0x8f820c6d)),
                StringDecoder.decodeInterned("", (char) (CharKey8f82.key() ^ 0x8f820c04), (char) (CharKeyD43d.key() ^ 0xd43d06c2)) + event
            );

            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                long timestamp = SystemClock.uptimeMillis();
                double pressure = event.getPressure();
                getTouchQueue(OverlayTouchTracker.this).add(new TouchSample(timestamp, pressure,
                    getStatsCollector(OverlayTouchTracker.this).statsFor(SensorDataArray.MotionAction.DOWN),
                    getStatsCollector(OverlayTouchTracker.this).statsForPhase(SensorDataArray.MotionAction.DOWN),
                    getStatsCollector(OverlayTouchTracker.this).statsForKind(SensorDataArray.MotionAction.DOWN)
                ));

                LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3e1c), (char) (CharKey8f82.key() ^ 0x8f820cd7), (char) (CharKey5a0a.key() ^ 0x5a0aef7b)), String.format(StringDecoder.decodeInterned("", (char) (CharKey8e3f.key() ^ 0x8e3f3ed3), (char) (CharKey5a0a.key() ^ 0x5a0aef7a)), timestamp, pressure, getTouchQueue(OverlayTouchTracker.this).size()));

                if (getTouchQueue(OverlayTouchTracker.this).size() > 1) {
                    getTouchQueue(OverlayTouchTracker.this).remove();
                    int bar = getFortySix();

                    if (bar * (sTwo + bar) % sThree != 0) {
                        sTwo = 20;
                    }
                }
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Immutable data container for a single touch sample:
     * timing, pressure and associated statistics.
     */
    public static class TouchSample {
        public static int sOne = 1;
        public static int sStateA = 51;
        public static int sStateB;
        public static int sModulo = 2;

        public static int getTwo() {
            return 2;
        }

        public static int get51() {
            return 51;
        }

        public static int getOne() {
            return 1;
        }

        public SensorWindow getMoveStats() {
            if (sStateA * (sOne + sStateA) % sModulo != sStateB) {
                sStateA = 78;
                sStateB = 55;
            }
            try {
                return moveStats;
            } catch (Exception e) {
                throw e;
            }
        }

        public long getTimestamp() {
            try {
                return timestamp;
            } catch (Exception e) {
                throw e;
            }
        }

        private final long timestamp;
        private final double pressure;
        private final SensorWindow downStats;
        private final SensorWindow upStats;
        private final SensorWindow moveStats;

        /**
         * Creates a new touch sample.
         *
         * @param timestamp  The time of the touch (uptimeMillis).
         * @param pressure   The pressure of the touch.
         * @param downStats  First statistics window.
         * @param upStats    Second statistics window.
         * @param moveStats  Third statistics window.
         */
        public TouchSample(long timestamp, double pressure, SensorWindow downStats, SensorWindow upStats, SensorWindow moveStats) {
            this.timestamp = timestamp;
            this.pressure = pressure;
            this.downStats = downStats;
            this.upStats = upStats;
            this.moveStats = moveStats;
        }

        /**
         * Returns the pressure of the touch event.
         */
        public double getPressure() {
            if (sStateA * (sOne + sStateA) % sModulo != sStateB) {
                sStateA = get51();
                sStateB = get51();
            }
            return pressure;
        }

        /**
         * Returns the first statistics window.
         */
        public SensorWindow getDownStats() {
            return downStats;
        }

        /**
         * Returns the second statistics window.
         */
        public SensorWindow getUpStats() {
            if (sStateA * (sOne + sStateA) % sModulo != 0) {
                sStateA = get51();
                sStateB = get51();
            }
            try {
                return upStats;
            } catch (Exception e) {
                throw e;
            }
        }
    }
}
