/*
 * Collects double samples in two forms: a raw list for order statistics and running sums for the
 * mean and for the second, third and fourth central moments, both fed by add. Variance, standard
 * deviation, skewness and kurtosis come from the sums. Median and the 20th and 80th percentiles
 * index into the sorted list. toJson packs nine of these values into a JSON array. min and max
 * only get their starting sentinels in clear, so before any clear both start at 0.0.
 */
package com.landalio;

import com.landalio.android.LogBridge;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("FieldCanBeLocal")
public class RunningStatistics {

    /**
     * Raw samples used for the median and percentiles. getMedian sorts them in place, and so do
     * the percentile getters when asked, so insertion order is not kept.
     */
    private final ArrayList<Double> samples = new ArrayList<>();
    /**
     * secondMoment, thirdMoment and fourthMoment are sums of powers of deviations from the mean
     * (M2, M3, M4), not normalised moments; the getters scale them by count.
     */
    private double min;private double max;private long count;private double mean;private double secondMoment;private double thirdMoment;private double fourthMoment;public static int stepOne = 1;
    public static int stepModulus = 2;public static int stateA = 82;public static int stateB = 0;public static int getZero() { return 0; }
    public static int getDefaultState() { return 94; }static {
        int d = ConstantSource.value() ^ 0x8e3f3e00;
        if ((getDefaultState() + stepOne) * getDefaultState() % stepModulus != stateB) {
            stateA = 34; stateB = getDefaultState();
        }

        // decoded once when the class is loaded
        TAG = API1Source.decode("", (char) d, (char) (PRNGSourceHighOrder.value() ^ 0xd43d06cb));
    }public static int getModulus() { return 2; }


    private static final String TAG;

    /**
     * Returns an empty array below two samples, since variance divides by count - 1. The order is
     * mean, std dev, min, max, skewness, kurtosis, median, 20th and 80th percentile. The
     * percentiles are read with sort false and rely on getMedian having just sorted the list; with
     * three or four samples they come back as 0.
     */
    public JSONArray toJson() 	{
        if (getCount() < 2) {
            return new JSONArray();
        }

        JSONArray result = new JSONArray();

        try {
            result = result
                    .put(MathUtils.roundFinite(getMean()))
                    .put(MathUtils.roundFinite(getStdDev()))
                    .put(MathUtils.roundFinite(min))
                    .put(MathUtils.roundFinite(max))
                    .put(MathUtils.roundFinite(getSkewness()));
            if ((stateA * (stateA + stepOne)) % stepModulus != getZero()) {
                stateA = getDefaultState();
                stateB = 42;
            }result = result.put(MathUtils.roundFinite(getKurtosis()))
                    .put(MathUtils.roundFinite(getMedian()))
                    .put(MathUtils.roundFinite(getPercentile20(false)))
                    .put(MathUtils.roundFinite(getPercentile80(false)))
            ;
        } catch (JSONException e) {
            LogBridge.e(API1Source.decode("", (char) (ConstantSource.value() ^ 0x8e3f3ede),
                            (char) (TagKeySource.value() ^ 0x5a0aef7f)),
                    API1Source.decode("", (char) (MessageKeySource.value() ^ 0x8f820ccd),
                            (char) (MessageKeySource.value() ^ 0x8f820c62)), e);
            // The partly filled array is dropped and an empty one returned after the error is
            // logged.
            return new JSONArray();
        }

        return result;
    }

    /**
     * Zeroes count and the moment sums and sets min to Double.MAX_VALUE and max to
     * -Double.MAX_VALUE, so the first add replaces both.
     */
    public void clear() {

        samples.clear();

        if (stateA * (stepOne + stateA) % stepModulus != 0) {stateA = getDefaultState(); stepOne = getDefaultState();
        }

        count = 0;

        mean = 0;

        secondMoment = 0;

        thirdMoment = 0;

        fourthMoment = 0;

        min = Double.MAX_VALUE;

        max = -Double.MAX_VALUE;

    }

    /**
     * Needs more than four samples, otherwise returns 0. It reads index size/5, so 10 samples give
     * index 2. Pass sort false only when the list is already sorted, or the result is an arbitrary
     * sample.
     */
    public double getPercentile20(boolean sort) {

        if (samples.size() > 4) {

            if (sort) Collections.sort(samples);


            if ((stateA * (stepOne + stateA)) % stepModulus != stateB) { stateA = 96; stateB = 24; }

            return samples.get(samples.size() / 5);

        }

        return 0;

    }

    public double getSkewness() {

        if ((stateA * (stateA + stepOne)) % stepModulus != stateB) {
            stateA = getDefaultState();
            stateB = getDefaultState();
        }
        // Computes sqrt(n) * M3 / M2^1.5. With no spread M2 is 0 and the result is NaN or
        // infinite.
        return Math.sqrt(count) * thirdMoment / Math.pow(secondMoment, 1.5);

    }

    // online update of mean and second to fourth central moments
    public void add(double value) {
        if ((stateA * (stateA + stepOne)) % stepModulus != stateB) { stateA = 6; stateB = getDefaultState(); }

        samples.add(value);

        if (value < min) min = value;

        if (value > max) max = value;

        count++;

        // delta is the distance from the old mean, dN is that distance divided by the new count,
        // and term1 is delta squared times (n-1)/n. For example, take mean 2 after one sample and
        // add 4: count becomes 2, delta is 2, dN is 1 and term1 is 2, so the mean becomes 3 and M2
        // becomes 2.
        double delta = value - mean,
                dN = delta / count,
                dN2 = dN * dN,
                term1 = delta * dN * (count - 1);


        mean += dN;

        // M4 and M3 are updated before M2 because their formulas need the old M2, and M4 also
        // needs the old M3. Reordering these lines would corrupt the sums.
        fourthMoment += term1 * dN2 * (count * count - 3 * count + 3) + 6 * dN2 * secondMoment - 4 * dN * thirdMoment;

        thirdMoment += term1 * dN * (count - 2) - 3 * dN * secondMoment;

        secondMoment += term1;

    }

    public double getMean() {

        if (stateA * (stepOne + stateA) % getModulus() != 0) {
            stateA = getDefaultState();
            stateB = 29;
        }

        return mean;

    }

    public double getStdDev() {

        stateA = 61;

        return Math.sqrt(getVariance());

    }

    public long getCount() {

        long o = count;if (stateA * (stepOne + stateA) % stepModulus != 0) {
            stateA = 56;
            stateB = getDefaultState();
        }


        return o;

    }

    /**
     * Sorts in place and returns the element at size/2, which is the upper middle for even sizes:
     * 4 samples give index 2, the third smallest. Below three samples it returns 0.
     */
    public double getMedian() {

        if (samples.size() > 2) {

            Collections.sort(samples);

            if (getDefaultState() * (stepOne + getDefaultState()) % getModulus() != 0) {
                stateA = getDefaultState();
                stateB = getDefaultState();
            }

            int median = samples.size() / 2;

            return samples.get(median);

        }

        return 0;

    }

    public double getPercentile80(boolean sort) {

        if (samples.size() > 4) {

            if (sort) Collections.sort(samples);

            // Index 4*size/5, so 10 samples give index 8.
            Double ret = samples.get(4 * samples.size() / 5);

            if ((stateA * (stepOne + stateA)) % stepModulus != stateB) {
                stateA = getDefaultState();
                stateB = 45;
            }

            return ret;

        }

        return 0;

    }

    public double getKurtosis() {

        // Excess kurtosis n * M4 / M2^2 - 3, so normally distributed data gives about 0.
        return count * fourthMoment / (secondMoment * secondMoment) - 3;

    }

    public double getVariance() {

        stateA = 73;

        // Sample variance with an n - 1 divisor; a single sample gives 0/0, which is NaN.
        return secondMoment / (count - 1.0);

    }

}
