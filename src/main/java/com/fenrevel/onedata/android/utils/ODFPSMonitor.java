/*
 * Measures frames per second on the main thread by chaining Choreographer frame callbacks. start
 * registers one FpsFrameCallback, which counts frames, re-posts itself on every frame, and writes
 * the count to currentFps once a second of frame time has passed. Readers use the singleton's
 * getCurrentFps, which stays 0 until the first full second. The started flag stops a second
 * callback chain from being registered, and it is cleared when registration fails so start can be
 * tried again.
 */
package com.fenrevel.onedata.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

public class ODFPSMonitor {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile ODFPSMonitor instance = null;

    private volatile int currentFps = 0;
    private volatile boolean started = false;

    private ODFPSMonitor() {
    }

    public static ODFPSMonitor getInstance() {
        if (instance == null) {
            synchronized (ODFPSMonitor.class) {
                if (instance == null) {
                    instance = new ODFPSMonitor();
                }
            }
        }
        return instance;
    }

    public int getCurrentFps() {
        return currentFps;
    }

    /**
     * Choreographer.getInstance belongs to the calling thread's Looper, so the callback is posted
     * on the main thread's Choreographer. It posts directly when already on the main thread, and
     * otherwise through a Handler on the main looper.
     */
    public void start() {
        if (started) {
            return;
        }
        // Set before posting, so a second call made while the Handler post is still pending
        // returns early.
        started = true;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Choreographer.getInstance().postFrameCallback(new FpsFrameCallback());
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        Choreographer.getInstance().postFrameCallback(new FpsFrameCallback());
                    } catch (Exception e) {
                        ODLog.w("[OneData]", "ODFPSMonitor start on main: " + e.getMessage());
                        started = false;
                    }
                });
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "ODFPSMonitor start: " + e.getMessage());
            started = false;
        }
    }

    private class FpsFrameCallback implements Choreographer.FrameCallback {

        private long lastFrameTimeNanos = 0;
        private int frameCount = 0;

        @Override
        public void doFrame(long frameTimeNanos) {
            // The first frame only sets the window start, and it still counts toward the first
            // second.
            if (lastFrameTimeNanos == 0) {
                lastFrameTimeNanos = frameTimeNanos;
            }

            frameCount++;

            // At a steady 60 Hz the first window reports 61, because the starting frame is
            // counted. Later windows report 60, because the frame that closes a window was counted
            // in that window and the next count starts at 0.
            if (frameTimeNanos - lastFrameTimeNanos >= 1_000_000_000L) {
                currentFps = frameCount;
                frameCount = 0;
                lastFrameTimeNanos = frameTimeNanos;
            }

            // Re-posting on every frame keeps the chain running for as long as the main thread
            // runs, since nothing in this class removes the callback.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
