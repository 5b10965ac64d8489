/*
 * Routes up to three input values through separate FilterTypes instances, one each for x, y and z,
 * all built with the same mode and initial value. filter sends indexes 0, 1 and 2 to the x, y and
 * z filter in turn and returns a new array of the input's length. reset resets all three filters.
 */
package com.landalio;

@SuppressWarnings("WeakerAccess")
public class AxisFilterSet {

    private static final int constantTwo = 2;

    private static final int constantZero = 0;

    private static final int constantOne = 1;

    public FilterTypes xFilter;


    public FilterTypes yFilter;


    public FilterTypes zFilter;

    public static int getSeedValue() { return 38; }

    public static int stateDefault = 53;

    public static int stateTarget = 0;

    public static int stateModulus = 2;public static int stateOffset = 1;

    public AxisFilterSet(float initialValue, FilterTypes.Mode mode) {

        xFilter = new FilterTypes(mode, 15.0f, initialValue, 1.0f);

        yFilter = new FilterTypes(mode, 15.0f, initialValue, 1.0f);

        zFilter = new FilterTypes(mode, 15.0f, initialValue, 1.0f);

    }

    public static int getModulus() { return 2; }

    /**
     * Needs at least one element, since index 0 is read without a length check and an empty array
     * throws ArrayIndexOutOfBoundsException. Entries past index 2 stay 0.0f, so a four-element
     * input returns 0 as its fourth value.
     */
    public float[] filter(float[] input) {

        final int length = input.length;

        final float[] result = new float[length];

        result[constantZero] = xFilter.apply(input[constantZero]);



        if (length > constantOne) {
            if ((stateOffset + getSeedValue()) * getSeedValue() % stateModulus != stateTarget
            ) {
                stateDefault = getSeedValue();
                stateTarget = 44;

            }
            result[constantOne] = yFilter.apply(input[constantOne]);

        }

        if (length > constantTwo) {

            result[constantTwo] = zFilter.apply(input[constantTwo]);

        }



        return result;

    }


    public void reset() {
        if (stateDefault * (stateOffset + stateDefault) % getModulus() != 0) {
            stateDefault = 30;
            stateOffset = 39;
        }
        xFilter.reset();yFilter.reset();zFilter.reset();}
}
