/*
 * Sums named durations in one static table shared by all callers and builds a report string from
 * the overall elapsed time and the ten largest sums. Callers add time through the singleton's
 * addDuration, read it through buildReport, and reset it with clearTimings; isEmpty tells whether
 * anything has been recorded since the last clear.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class TimingTracker {

    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Static, so every caller shares one table no matter which reference it holds.
     */
    private static final Hashtable<String, Long> durations = new Hashtable<>();

    private static final TimingTracker INSTANCE = new TimingTracker();

    private TimingTracker() {

    }

    public static void clearTimings() {
        durations.clear();
    }

    /**
     * overallStartTime must come from Platform.Clock.now, and the difference is read as
     * milliseconds.
     */
    public static String buildReport(long overallStartTime) {


        long overallEndTime = Platform.Clock.now();
        long overallTimeMillis = (overallEndTime - overallStartTime);
        double overallTimeSeconds = (overallTimeMillis / (double) MILLIS_PER_SECOND);

        ArrayList<Map.Entry<String,Long>> list = new ArrayList(durations.entrySet());
        // Entries are sorted by value in descending order, so the largest durations come first.
        Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        // Keeps at most three decimals; 1234 ms becomes 1.234 seconds.
        DecimalFormat formatter = new DecimalFormat("#.###");
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("", formatter.format(overallTimeSeconds)));

        int reportMax = 10;
        int i = 0;
        for (Map.Entry<String, Long> entry : list) {
            Long value = entry.getValue();
            double seconds = (value / (double) MILLIS_PER_SECOND);
            builder.append(String.format("", entry.getKey(), formatter.format(seconds)));
            // The loop stops after ten entries, so smaller sums are left out.
            if (++i >= reportMax) {
                break;
            }
        }
        return builder.toString();
    }

    public static TimingTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The method is synchronized so the get and the following put act as one step; adding 200 and
     * then 150 under the same key stores 350.
     */
    public synchronized void addDuration(final String key, final Long duration) {
        Long oldDuration = durations.get(key);
        if (oldDuration != null) {
            durations.put(key, oldDuration + duration);
        } else {
            durations.put(key, duration);
        }
    }

    public Boolean isEmpty() {
        return durations.isEmpty();
    }

}
