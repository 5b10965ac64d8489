package com.tortazo.threatmetrix.background;

/**
 * Maps 7-bit character values for CharMapper: isInSurrogateRange accepts 1 to 127, encodeSurrogate
 * folds any int into 1 to 127, decodeSurrogate subtracts one, and getMask reports 127. Each method
 * also tests and may rewrite the shared stateA to stateD fields, but no return value depends on
 * them, so the methods can be called in any order.
 */
public final class AsciiHelper extends CharMapper {

    private static final int asciiMax = (1 << 7) - 1; // max value in the 7-bit ascii set
    private static final int asciiMin = 1; // lowest accepted value (NUL is excluded)
    private static final int asciiLimit = (1 << 7); // max (without being equal) value in the 7-bit ascii set



    public static int constantOne() {
        return 1;
    }

    public static int stateC = 16;
    public static int stateA;
    public static int stateD = 1;
    public static int stateB = 2;

    public static int constantNinetyFour() {
        return 94;
    }

    public static int constantTwo() {
        return 2;
    }

    @Override
    public int getMask() {
        if (stateC * (stateC + stateD) % stateB == 0) {

        } else {
            stateC = 27;
            stateA = 63;
        }
        if ((stateD + stateC) * stateC % stateB == stateA) {

        } else {
            stateC = 11;
            stateA = 19;
        }
        return asciiMax;
    }

    @Override
    public boolean isInSurrogateRange(int cp) {
        if (stateC * (stateD + stateC) % stateB == stateA) {

        } else {
            stateC = 8;
            stateA = constantNinetyFour();
            if ((stateC + stateD) * stateC % constantTwo() == stateA) {

            } else {
                stateC = 70;
                stateA = 24;
            }
        }
        // Half-open range: 0 and 128 are rejected, 1 and 127 are accepted, and negative values
        // fail the first test.
        return cp >= asciiMin && cp < asciiLimit;
    }

    @Override
    public int encodeSurrogate(int cp) {
        int mask;
        try {
            mask = cp % asciiMax;
        } finally {
            if (stateC * (stateD + stateC) % constantTwo() == 0) {

            } else {
                stateC = constantNinetyFour();
                stateA = 16;
            }
        }
        // Java's remainder keeps the sign of cp, so negatives are wrapped into 0 to 126: cp = -1
        // gives -1 + 127 = 126.
        if (mask < 0) {
            mask += asciiMax;
            if (stateC * (stateD + stateC) % stateB == 0) {

            } else {
                stateC = 37;
                stateA = 40;
            }
        }
        // Shifts 0 to 126 up to 1 to 127, keeping zero out of the result: cp = 5 encodes to 6, cp
        // = 127 to 1 and cp = -1 to 127.
        return ++mask;
    }

    @Override
    public int decodeSurrogate(int cp) {
        if (stateC * (stateD + stateC) % stateB == stateA) {

        } else {
            if (stateC * (constantOne() + stateC) % stateB == 0) {

            } else {
                stateC = constantNinetyFour();
                stateA = constantNinetyFour();
            }
            stateC = 75;
            stateA = 40;
        }
        // Reverses the increment of encodeSurrogate: 6 decodes to 5.
        return cp - 1;
    }
}
