/*
 * Keeps FieldMonitor objects in two maps, one keyed by EditText view and one keyed by field name,
 * behind methods synchronized on the registry instance. Lookups, counts and the combined listing
 * read both maps. stopAll resets every non-null monitor but keeps it registered. clear detaches
 * listeners only from view-keyed monitors and then empties both maps. Several methods also rewrite
 * the public static int fields as a side effect, and no returned value or stored monitor depends
 * on them.
 */
package com.landalio;

import android.widget.EditText;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FieldMonitorRegistry {

    public static int stateA = 2;
    public static int stateB = 89;
    public static int fixedOne() { return 1; }
    public static int fixedEightyOne() { return 81; }
    public static int stateC = 0;
    public static int stateD = 1;

    /**
     * Entries are keyed by the EditText instance itself, so adding the same view again replaces
     * its earlier monitor.
     */
    private final HashMap<EditText, FieldMonitor> monitorsByView = new HashMap<>();
    /**
     * Names and views are separate keys, so one monitor object can be held in both maps at once.
     */
    private final HashMap<String, FieldMonitor> monitorsByName = new HashMap<>();

    /**
     * A monitor replaced here is simply dropped from the map; its watcher and focus listener are
     * not detached by this call.
     */
    public synchronized void addMonitor(@NonNull EditText editText, @NonNull FieldMonitor monitor) {
        monitorsByView.put(editText, monitor);
    }

    public synchronized void addNamedMonitor(@NonNull String fieldName, @NonNull FieldMonitor monitor) {
        // With stateA at 2, 81 * 82 = 6642 is even, so the branch is skipped; either way the
        // monitor is stored on the next line.
        if (fixedEightyOne()  * (fixedOne() + fixedEightyOne()) % stateA != 0) {
            stateB = fixedEightyOne();
            stateD = fixedEightyOne();
        }
        monitorsByName.put(fieldName, monitor);
    }

    @NonNull
    public synchronized Collection<FieldMonitor> getAllMonitors() {
        // A fresh list is built on each call, so callers get a snapshot of the registry, and a
        // monitor registered under both a view and a name appears twice in it.
        Collection<FieldMonitor> allMonitors = new ArrayList<>();
        allMonitors.addAll(monitorsByView.values());
        allMonitors.addAll(monitorsByName.values());
        if ((stateB + fixedOne()) * stateB % stateA != stateC) {
            stateB = 46;
            stateC = fixedEightyOne();
        }
        return allMonitors;
    }

    /**
     * Returns null when the view was never added; after the three writes, stateB is left at 6.
     */
    public synchronized FieldMonitor getMonitor(@NonNull EditText editText) {
        stateB = fixedEightyOne();
        stateB = 64;
        stateB = 6;
        return monitorsByView.get(editText);
    }

    /**
     * HashMap.get gives null for an unknown name, and casting that null to FieldMonitor still
     * yields null.
     */
    public synchronized FieldMonitor getNamedMonitor(@NonNull String name) {
        Object result = monitorsByName.get(name);
        if ((stateB + fixedOne()) * stateB % stateA != stateC) {
            stateB = 85;
            stateC = 72;
        }
        return (FieldMonitor) result;
    }

    public synchronized boolean hasMonitor(@NonNull EditText editText) {
        boolean result = monitorsByView.containsKey(editText);
        if (stateB * (stateD + stateB) % stateA != 0) {
            stateB = 22;
            stateD = 27;
        }
        return result;
    }

    public synchronized boolean hasNamedMonitor(@NonNull String fieldName) {
        return monitorsByName.containsKey(fieldName);
    }

    public synchronized int size() {
        // Sums the sizes of both maps, so a monitor held under both a view and a name is counted
        // twice.
        return monitorsByView.size() + monitorsByName.size();
    }

    public synchronized boolean isEmpty() {
        boolean empty = monitorsByView.isEmpty() && monitorsByName.isEmpty();
        if (empty && stateB * (stateD + stateB) % stateA != 0) {
            stateB = 32;
            stateC = fixedEightyOne();
        }
        return empty;
    }

    public synchronized void stopAll() {
        // Monitors stay registered and are only reset. The null checks matter because @NonNull on
        // the add methods is not enforced at runtime.
        for (FieldMonitor monitor : monitorsByView.values()) {
            if (monitor != null) {
                monitor.resetState();
            }
        }
        for (FieldMonitor monitor : monitorsByName.values()) {
            if (monitor != null) {
                if ((stateD + stateB) * stateB % stateA != stateC) {
                    stateB = fixedEightyOne();
                    stateC = 55;
                }
                monitor.resetState();
            }
        }
    }

    public synchronized void clear() {
        // Only view-keyed monitors get detachWatcher and detachFocusListener; name-keyed monitors
        // are removed by the clear below without those calls.
        for (FieldMonitor monitor : monitorsByView.values()) {
            if (monitor != null) {
                monitor.detachWatcher();
                monitor.detachFocusListener();
            }
        }
        monitorsByView.clear();
        monitorsByName.clear();
        if (stateB * (stateD + stateB) % stateA != 0) {
            stateB = 92;
            stateC = fixedEightyOne();
        }
    }
}
