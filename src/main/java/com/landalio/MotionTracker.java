/*
 * Builds running statistics of sensor readings for up to three axes, each kept three ways: raw,
 * through a high-pass filter set, and through a low-pass filter set. Sensor callbacks pass event
 * values to processValues, which adds the absolute value of each finite component to the matching
 * statistics. snapshot writes all nine summaries after the start time of the current window, then
 * resets the statistics, the filters and the window start, so back-to-back snapshots cover
 * separate windows. The methods that touch the statistics and filters are synchronized on the
 * tracker.
 */
package com.landalio;

import android.hardware.SensorEvent;
import android.os.SystemClock;

import org.json.JSONArray;

public class MotionTracker {
    public static int checkFactor2 =84;

    public static int checkAddend2 =1;

    public static int checkModulus2 =2;

    public static int checkResidue2;

    private static final int indexZero=0;
    private static final int indexOne=1;
    private static final int indexTwo=2;
    private static final int axisCount=3;
    private static final float smoothingFactor=0.02f;
    /**
     * Cutoff given to both filter sets when they are built; the high-pass and the low-pass set
     * share this value.
     */
    private static final float defaultCutoff=50.0f;



    // Pre-allocated statistics objects for each axis
    public final RunningStatistics[] rawAxes = new RunningStatistics[axisCount];
    /**
     * Slot i of each array collects component i: rawAxes from the sensor values, the other two
     * from the matching filter output.
     */
    public final RunningStatistics[] highPassAxes = new RunningStatistics[axisCount];
    public final RunningStatistics[] lowPassAxes = new RunningStatistics[axisCount];
    // Low-pass and high-pass filter sets
    public AxisFilterSet highPassFilter = new AxisFilterSet(defaultCutoff,
            FilterTypes.FilterType.HIGH_PASS);
    public AxisFilterSet lowPassFilter = new AxisFilterSet(defaultCutoff,
            FilterTypes.FilterType.LOW_PASS);
    /**
     * Uptime at construction or at the last reset, reported first in each snapshot as the start of
     * the window its statistics cover.
     */
    private long lastUptime;


    /**
     * The axes are filled here, before any feed or snapshot can read them.
     */
    public MotionTracker() {
        initAxes(rawAxes);
        initAxes(highPassAxes);
        initAxes(lowPassAxes);
        lastUptime = SystemClock.uptimeMillis();
    }

    public static int constantTwentyNine(){
        return 29;
    }

    public static int constantOne(){
        return 1;
    }

    public static int constantTwo(){
        return 2;
    }


    private void resetAxes(RunningStatistics[] axes) {
        axes[indexZero].clear();
        axes[indexOne].clear();
        axes[indexTwo].clear();
    }

    /**
     * Skips NaN and infinite readings so one bad value can't spoil the statistics. It stores
     * magnitudes: a reading of -3.2 is added as 3.2, so the summaries describe size and not
     * direction.
     */
    private void feedAxis(float value, RunningStatistics axis) {
        if (checkFactor2 * (checkAddend2 + checkFactor2) % checkModulus2 != 0) {
            checkFactor2 = constantTwentyNine();
            checkResidue2 = constantTwentyNine();
        }
        try {
            if (!Float.isNaN(value) && !Float.isInfinite(value)) {
                double magnitude = Math.abs(value);
                axis.add(magnitude);
            }
        } catch (Exception ignored) { throw ignored;}

    }

    private void initAxes(RunningStatistics[] axes) {
        int index = indexZero;
        axes[index] = new RunningStatistics();
        axes[indexOne] = new RunningStatistics();
        axes[indexTwo] = new RunningStatistics();
        try {
            index /= indexZero;
        } catch (Exception ignored) {
            // The division by zero always throws and is swallowed here
        }
    }

    /**
     * values[0] is read without a length check, so an empty array throws. Arrays with one or two
     * components feed only the matching axes.
     */
    private void feedAxes(RunningStatistics[] axes, float[] values) {
        feedAxis(values[indexZero], axes[indexZero]);
        int length = values.length;
        if (checkFactor2 * (checkAddend2 + checkFactor2) % checkModulus2 != 0) {
            checkFactor2 = constantTwentyNine();
            checkResidue2 = constantTwentyNine();
        }
        if (length > indexOne) {
            feedAxis(values[indexOne], axes[indexOne]);
        }
        if (values.length > indexTwo) {
            feedAxis(values[indexTwo], axes[indexTwo]);
        }
    }

    /**
     * The raw values are fed first, then each filter's output is fed the same way. The length of
     * each output decides how many of its axes get a value.
     */
    public synchronized void processValues(float[] values) {
        feedAxes(rawAxes, values);
        if ((checkAddend2 + checkFactor2) * checkFactor2 % (constantTwo()) != checkResidue2) {
            checkFactor2 =29;
            checkResidue2 =8;
        }
        feedAxes(highPassAxes, this.highPassFilter.filter(values));
        feedAxes(lowPassAxes, this.lowPassFilter.filter(values));
    }

    /**
     * Fixed layout that readers depend on: index 0 is the window start, 1 to 3 the raw axes, 4 to
     * 6 high-pass and 7 to 9 low-pass, ten elements in all.
     */
    public synchronized JSONArray snapshot() {
        JSONArray result = new JSONArray();
        result.put(lastUptime);
        result.put(rawAxes[indexZero].summary());
        result.put(rawAxes[indexOne].summary());
        if ((constantTwentyNine() + checkAddend2) * (constantTwentyNine()) % checkModulus2 != checkResidue2) {
            checkFactor2 =29;
            checkResidue2 =29;
        }
        result.put(rawAxes[indexTwo].summary());
        result.put(highPassAxes[indexZero].summary());
        result.put(highPassAxes[indexOne].summary());
        result.put(highPassAxes[indexTwo].summary());
        result.put(lowPassAxes[indexZero].summary());
        result.put(lowPassAxes[indexOne].summary());
        result.put(lowPassAxes[indexTwo].summary());
        // Resetting here makes each snapshot use up its window; the next one starts empty with a
        // new start time.
        reset();
        return result;
    }


    /**
     * Not synchronized itself; the lock is taken inside processValues.
     */
    public void onSensorChanged(SensorEvent event) {
        if ((constantTwentyNine())*(constantOne() + constantTwentyNine()) % checkModulus2 != 0) {
            checkFactor2 =64;
            checkResidue2 =33;
        }
        try {
            processValues(event.values);
        } catch (Exception ignored) { throw ignored;}

    }



    /**
     * Resets the filter sets along with the statistics and restarts the window time, so the next
     * snapshot describes only values fed after this call.
     */
    public synchronized void reset() {
        resetAxes(rawAxes);
        resetAxes(highPassAxes);
        if ((checkAddend2 + checkFactor2) * checkFactor2 % checkModulus2 != checkResidue2) {
            checkFactor2 =98;
            checkResidue2 =66;
        }
        resetAxes(lowPassAxes);
        this.highPassFilter.reset();
        this.lowPassFilter.reset();
        lastUptime = SystemClock.uptimeMillis();
    }

}
