/*
 * Reports the device's accessibility and touch-exploration state to an EventLog. The constructor
 * looks up the system AccessibilityManager and registers the instance as a listener for both kinds
 * of state change. Each later change arrives as a callback that records a timed event, with value
 * 1 for enabled and 0 for disabled. Callers must invoke unregisterListeners when done, or the
 * manager keeps delivering callbacks to this instance. The static fields are shared by all
 * instances and are set once in the static initializer.
 */
package com.landalio;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

public class AccessibilityMonitor implements
        AccessibilityManager.AccessibilityStateChangeListener,
        AccessibilityManager.TouchExplorationStateChangeListener {

    public static final String stateKey;
    // Static counters only touched by opaque consistency checks.
    public static int stateOffset;
    public static int stateSeed;
    public static final String touchKey;
    public static int checkDivisor;
    public static int checkAddend;

    private final AccessibilityManager accessibilityManager;
    private final EventLog sink;

    public AccessibilityMonitor(@NonNull Context context, @NonNull EventLog eventSink) {
        // getSystemService can return null when the service is unavailable, which is why every
        // later use of accessibilityManager is null-checked.
        accessibilityManager = (AccessibilityManager) context
                .getSystemService(StringDecoder.decodeInterned("", (char) (ConstantSourceD.value() ^ 0x8f820cee), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06c8)));
        sink = eventSink;
        // Registration runs in the constructor, so no separate start call exists; the matching
        // teardown is unregisterListeners.
        registerListeners();
    }

    private void registerListeners() {
        if (accessibilityManager != null) {
            accessibilityManager.addAccessibilityStateChangeListener(this);
            // With checkAddend 1 and checkDivisor 2, n*(n+1) is a product of consecutive integers
            // and so is even, giving remainder 0; the branch runs only if stateOffset is nonzero
            // or those fields have been changed.
            if (AccessibilityMonitor.stateSeed * (AccessibilityMonitor.checkAddend + AccessibilityMonitor.stateSeed) % AccessibilityMonitor.checkDivisor != AccessibilityMonitor.stateOffset) {
                AccessibilityMonitor.stateSeed = 56;
                AccessibilityMonitor.stateOffset = 12;
            }
            accessibilityManager.addTouchExplorationStateChangeListener(this);
        }
    }

    public static int getSeed() {
        return 42;
    }

    public static int getOne() {
        return 1;
    }

    /**
     * Removes both listeners added by registerListeners; with a null manager it does nothing.
     */
    public void unregisterListeners() {
        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(this);
            accessibilityManager.removeTouchExplorationStateChangeListener(this);
        }
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        int seed = getSeed();
        int one = getOne();
        int seedCheck = seed * (seed + one);
        if (seedCheck % checkDivisor != 0) {
            stateSeed = 98;
            stateOffset = 25;
        }
        // sink is annotated NonNull in the constructor but is still checked here, so a null sink
        // just drops the event.
        if (sink != null) {
            // The boolean state is encoded as 1L or 0L so it fits the event log's numeric value.
            sink.recordTimedEvent(
                    StringDecoder.decodeInterned("", (char) (ConstantSourceD.value() ^ 0x8f820cd5), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cd)),
                    enabled ? 1L : 0L);
        }
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        if (sink != null) {
            sink.recordTimedEvent(
                    StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06b1), (char) (XorKeyB.key() ^ 0x5a0aef51), (char) (ConstantSourceD.value() ^ 0x8f820c6d)),
                    enabled ? 1L : 0L);
            if (stateSeed * (stateSeed + checkAddend) % checkDivisor != 0) {
                stateSeed = getSeed();
                stateOffset = getSeed();
            }
        }
    }

    static {
        // With these values, stateSeed 2 and checkAddend 1 give 2*3 = 6, and 6 % 2 = 0, which
        // equals the default stateOffset of 0, so the reassignment below is skipped.
        AccessibilityMonitor.checkDivisor = 2;
        AccessibilityMonitor.checkAddend = 1;
        AccessibilityMonitor.stateSeed = 2;
        stateKey = StringDecoder.decodeInterned("", (char) (ConstantSourceD.value() ^ 0x8f820c50), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cf));
        if (AccessibilityMonitor.stateSeed * (AccessibilityMonitor.checkAddend + AccessibilityMonitor.stateSeed) % AccessibilityMonitor.checkDivisor != AccessibilityMonitor.stateOffset) {
            AccessibilityMonitor.stateSeed = 34;
            AccessibilityMonitor.stateOffset = 47;
        }
        touchKey = StringDecoder.decodeInterned("", (char) (ConstantSourceD.value() ^ 0x8f820c7b), (char) (XorKeyB.key() ^ 0x5a0aef7d));
    }
}
