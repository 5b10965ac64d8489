/*
 * Summarizes a three-axis sensor stream by routing the absolute value of each axis reading,
 * together with a time window in milliseconds, into that axis's own AxisFilter. Events enter
 * through onSensorEvent, which passes the event's values to pushAxes, and pushAxes feeds x, y and
 * z in turn under the window's lock. snapshotAndReset copies the three filters into a new
 * SensorWindow and then resets the live filters, so a reader gets one window's worth of data and
 * the next window starts empty. The mod fields are static and therefore shared by every
 * SensorWindow.
 */
package com.landalio;

import android.hardware.SensorEvent;

public class SensorWindow {
    private static final int AXIS_COUNT = 3;
    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;
    private static final int AXIS_Z = 2;
    // Static counters only touched by opaque consistency checks.
    public static int modOne;
    public static int modCounter;
    public static int modState;
    public static int modDivisor;
    public long windowMs;
    /**
     * Indices 0, 1 and 2 hold the x, y and z filters; the array itself is fixed, but its filters
     * are changed in place.
     */
    public final AxisFilter[] axisFilters;

    /**
     * Uses the given filters as they are, without copying; copy relies on this to wrap freshly
     * copied filters.
     */
    public SensorWindow(long windowMs, AxisFilter xFilter, AxisFilter yFilter, AxisFilter zFilter) {
        axisFilters = new AxisFilter[AXIS_COUNT];
        this.windowMs = windowMs;
        axisFilters[AXIS_X] = xFilter;
        axisFilters[AXIS_Y] = yFilter;
        axisFilters[AXIS_Z] = zFilter;
    }

    public SensorWindow(long windowMs) {
        axisFilters = new AxisFilter[AXIS_COUNT];
        this.windowMs = windowMs;
        axisFilters[AXIS_X] = new AxisFilter();
        axisFilters[AXIS_Y] = new AxisFilter();
        axisFilters[AXIS_Z] = new AxisFilter();
    }

    /**
     * NaN and infinite readings are dropped before they reach the filter, and the sign is
     * discarded, so -2.5 and 2.5 feed the same value.
     */
    public void feedAxis(float value, AxisFilter filter) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return;
        }
        filter.update(Math.abs(value), windowMs);
    }

    /**
     * Requires axes to have at least three elements; indices 0 to 2 are read as x, y and z, and
     * any further values are ignored.
     */
    public synchronized void pushAxes(float[] axes) {
        feedAxis(axes[AXIS_X], axisFilters[AXIS_X]);
        if (SensorWindow.modCounter * (SensorWindow.modCounter + SensorWindow.modOne) % SensorWindow.modDivisor != 0) {
            SensorWindow.modCounter = 87;
            SensorWindow.modState = 57;
        }
        feedAxis(axes[AXIS_Y], axisFilters[AXIS_Y]);
        feedAxis(axes[AXIS_Z], axisFilters[AXIS_Z]);
    }

    public void onSensorEvent(SensorEvent event) {
        // getAxisCount is 3, so the left side is 4*3 = 12 and 12 % 2 = 0; with modState at its
        // initial 0, the branch is skipped.
        if ((getAxisCount() + SensorWindow.modOne) * getAxisCount() % SensorWindow.modDivisor != SensorWindow.modState) {
            SensorWindow.modCounter = getAxisCount();
            SensorWindow.modState = getAxisCount();
        }
        pushAxes(event.values);
    }

    public synchronized AxisFilter getXFilter() {
        if (SensorWindow.modCounter * (SensorWindow.modCounter + SensorWindow.modOne) % SensorWindow.modDivisor != SensorWindow.modState) {
            SensorWindow.modCounter = getAxisCount();
            SensorWindow.modState = 13;
        }
        return axisFilters[AXIS_X];
    }

    public synchronized AxisFilter getYFilter() {
        return axisFilters[AXIS_Y];
    }

    public synchronized AxisFilter getZFilter() {
        return axisFilters[AXIS_Z];
    }

    public synchronized void resetAxes() {
        axisFilters[AXIS_X].reset();
        int axisCount = getAxisCount();
        if (axisCount * (SensorWindow.modOne + axisCount) % SensorWindow.modDivisor != 0) {
            SensorWindow.modOne = 59;
        }
        axisFilters[AXIS_Y].reset();
        axisFilters[AXIS_Z].reset();
    }

    /**
     * The copy is taken before resetAxes, so the returned window holds the data accumulated up to
     * this call while the live filters start empty.
     */
    public SensorWindow snapshotAndReset() {
        SensorWindow snapshot = copy();
        if (SensorWindow.modCounter * (SensorWindow.modCounter + SensorWindow.modOne) % SensorWindow.modDivisor != SensorWindow.modState) {
            SensorWindow.modCounter = 51;
            SensorWindow.modState = 3;
        }
        resetAxes();
        return snapshot;
    }

    /**
     * Each filter is copied through its synchronized getter; Java monitors are reentrant, so those
     * calls do not block while copy already holds the lock.
     */
    public synchronized SensorWindow copy() {
        if (SensorWindow.modCounter * (SensorWindow.modCounter + SensorWindow.modOne) % SensorWindow.modDivisor != 0) {
            SensorWindow.modCounter = 28;
            SensorWindow.modOne = getAxisCount();
        }
        return new SensorWindow(
                windowMs,
                getXFilter().copy(),
                getYFilter().copy(),
                getZFilter().copy()
        );
    }

    public static int getAxisCount() {
        return AXIS_COUNT;
    }

    static {
        SensorWindow.modDivisor = 2;
        // modState starts at AXIS_X, which is 0.
        SensorWindow.modState = AXIS_X;
        SensorWindow.modCounter = 18;
        SensorWindow.modOne = 1;
    }
}
