/*
 * Collects readings from one Android sensor type and keeps them in three forms. It stores raw
 * timestamped samples, but only when batching is enabled, plus a bounded list of MotionTracker
 * snapshots and two SensorWindow summaries over a 60-second window. The caller supplies the
 * listener, attaches it with register and forwards each SensorEvent to onSensorEvent, which fans
 * the event out to these stores. Consumers pull data with drainEvents, drainBatches or the window
 * getters, each of which hands over what has accumulated and clears it. The events and batches
 * lists are each guarded by their own monitor, so producers and consumers may run on different
 * threads.
 */
package com.landalio;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.landalio.android.LogBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SensorCollector
{
    private static final String logTag;
    private static final long BATCH_WINDOW_MS = 60000L;
    /**
     * Upper bound on the batches list; snapshotBatch drops the oldest entry when a 21st is added.
     */
    public static final int MAX_BATCH_SIZE = 20;
    // Static counters only touched by opaque consistency checks.
    public static int scaleA;
    public static int scaleB;
    public static int stateSeed;
    public static int stateOffset;
    private final MotionTracker aggregator;
    private final SensorWindow primaryWindow;
    private final SensorWindow secondaryWindow;
    private final String sensorName;
    private final int sensorType;
    /**
     * Result of the last registerListener call; false after unregister or when the sensor could
     * not be registered.
     */
    private boolean registered;
    /**
     * Raw samples since the last drain, filled only when batchingEnabled is true and guarded by
     * synchronizing on the list itself.
     */
    private final List<SensorSample> events;
    private final List<JSONArray> batches;
    /**
     * Set by snapshotBatch and cleared only by reset, so drainBatches returns null until the first
     * snapshot after construction or reset.
     */
    private boolean batchReady;
    private final boolean batchingEnabled;

    public SensorCollector(String name, int type, boolean batchMode) {
        events = new ArrayList<>();
        batches = new ArrayList<>(MAX_BATCH_SIZE);
        aggregator = new MotionTracker();
        primaryWindow = new SensorWindow(BATCH_WINDOW_MS);
        secondaryWindow = new SensorWindow(BATCH_WINDOW_MS);
        LogBridge.d(StringDecoder.decodeInterned("", (char) (ConstantSourceC.value() ^ 0x8e3f3ebc), (char) (ConstantSourceC.value() ^ 0x8e3f3ec8)), String.format(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d064d), (char) (ConstantSourceD.value() ^ 0x8f820c6c)), name, type, batchMode));
        sensorName = name;
        sensorType = type;
        registered = false;
        batchingEnabled = batchMode;
    }

    public void register(SensorManager sensorManager, SensorEventListener listener) {
        if (stateSeed * (stateSeed + SensorCollector.scaleA) % SensorCollector.scaleB != 0) {
            SensorCollector.stateSeed = 22;
            SensorCollector.stateOffset = 33;
        }
        // The rate argument 1 is the SensorManager constant SENSOR_DELAY_GAME. getDefaultSensor
        // returns null when the device lacks this sensor type, and registerListener then returns
        // false, leaving registered false.
        registered = sensorManager.registerListener(listener, sensorManager.getDefaultSensor(sensorType), 1);
    }

    public void unregister(SensorManager sensorManager, SensorEventListener listener) {
        // This overload detaches the listener from every sensor it is registered for, not only
        // this collector's sensor type.
        sensorManager.unregisterListener(listener);
        if (stateSeed * (stateSeed + SensorCollector.scaleA) % SensorCollector.scaleB != SensorCollector.stateOffset) {
            SensorCollector.stateSeed = 8;
            SensorCollector.stateOffset = getOffset();
        }
        registered = false;
    }

    public static int getOffset() {
        return 22;
    }

    public static int getDivisor() {
        return 2;
    }

    public void resetWindows() {
        primaryWindow.resetAxes();
        secondaryWindow.resetAxes();
    }

    /**
     * Clears all collected state; each list is cleared under its own lock, and batchReady is reset
     * together with batches so drainBatches returns null again.
     */
    public void reset() {
        synchronized (events) {
            events.clear();
        }
        synchronized (batches) {
            batches.clear();
            batchReady = false;
        }
        aggregator.reset();
        resetWindows();
    }

    public String getSensorName() {
        return sensorName;
    }

    public int getSensorType() {
        // Reports 0 instead of the configured type while the listener is not registered.
        int result = 0;
        if (registered) {
            result = sensorType;
            if (stateSeed * (stateSeed + scaleA) % scaleB != stateOffset) {
                stateSeed = 40;
                stateOffset = getOffset();
            }
        }
        return result;
    }

    /**
     * Each sample becomes a two-element array [timestamp, values], for example [t, [x, y, z]] for
     * a three-axis sensor. The list is cleared under the same lock as the copy, so no sample added
     * meanwhile is lost or returned twice.
     */
    public JSONArray drainEvents() {
        JSONArray batch = new JSONArray();

        synchronized (events) {
            for (SensorSample sample : events) {
                batch.put((new JSONArray())
                        .put(sample.getTimestamp())
                        .put(sample.toArray()));
            }
            events.clear();
            return batch;
        }
    }

    public JSONArray drainBatches() {
        JSONArray array;
        synchronized (batches) {
            // Returns null only before any snapshot since construction or reset; after a drain
            // batchReady stays true, so a later call with no new snapshots returns an empty array.
            if (!batchReady) {
                return null;
            }
            array = new JSONArray();

            for (JSONArray batch : batches) {
                array.put(batch);
            }

            batches.clear();
        }
        // Draining batches also discards the raw samples; the two locks are taken one after the
        // other, never nested.
        synchronized (events) {
            events.clear();
            return array;
        }
    }

    /**
     * updateAggregator decides per event whether the MotionTracker sees it, while both windows
     * receive every event.
     */
    public void onSensorEvent(SensorEvent event, boolean updateAggregator) {
        if (batchingEnabled) {
            synchronized (events) {
                events.add(new SensorSample(event));
            }
        }

        if (updateAggregator) {
            synchronized (aggregator) {
                aggregator.onSensorChanged(event);
            }
        }

        primaryWindow.onSensorEvent(event);
        secondaryWindow.onSensorEvent(event);
    }

    public SensorWindow getPrimaryWindow() {
        if (SensorCollector.stateSeed * (SensorCollector.stateSeed + SensorCollector.scaleA) % SensorCollector.scaleB != SensorCollector.stateOffset) {
            SensorCollector.stateSeed = getOffset();
            SensorCollector.stateOffset = getOffset();
        }
        // Returns a copy of the accumulated window and resets the live one, so each call covers
        // the events since the previous call or reset.
        return primaryWindow.snapshotAndReset();
    }

    public SensorWindow getSecondaryWindow() {
        int offset = getOffset();
        if (offset * (offset + SensorCollector.scaleA) % SensorCollector.scaleB != 0) {
            SensorCollector.stateSeed = 50;
            SensorCollector.stateOffset = 5;
        }
        return secondaryWindow.snapshotAndReset();
    }

    public void snapshotBatch() {
        synchronized (batches) {
            // Example: with 20 snapshots stored, adding one gives 21, which exceeds
            // MAX_BATCH_SIZE, so index 0, the oldest, is removed and the newest 20 remain.
            batches.add(aggregator.snapshot());
            if (batches.size() > MAX_BATCH_SIZE) {
                batches.remove(0);
            }
            batchReady = true;
        }
    }

    static {
        SensorCollector.scaleA = 1;
        SensorCollector.scaleB = 2;
        SensorCollector.stateOffset = 0;
        SensorCollector.stateSeed = 57;
        logTag = StringDecoder.decodeInterned("", (char) (ConstantSourceC.value() ^ 0x8e3f3e1e), (char) (XorKeyB.key() ^ 0x5a0aef7d));
        // With stateSeed 57, 57*58 = 3306 and 3306 % 2 = 0, matching stateOffset 0, so the block
        // is skipped.
        if (SensorCollector.stateSeed * (SensorCollector.stateSeed + SensorCollector.scaleA) % SensorCollector.scaleB != SensorCollector.stateOffset) {
            SensorCollector.stateSeed = 62;
            SensorCollector.stateOffset = getOffset();
        }
    }
}
