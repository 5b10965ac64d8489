/*
 * Implements a Mixer rule over the int range 2048..65535. accepts tests whether a value lies in
 * that range, and transform folds any int into it by taking a non-negative remainder from
 * floorMod. reduce subtracts 2048 to give an offset, and nextValue reports the span size, 63488.
 */
package com.tortazo.threatmetrix.logging;

public final class SurrogateRangeRule extends Mixer {
    private static final int LIMIT_2K = 2048;
    private static final int SURROGATE_CUT = 65536 - 2048;
    private static final int LIMIT_64K = 65536;

    // guard* fields only feed self-check expressions; they never change a result
    public static int guardOne2 = 1;
    public static int guardLimit5 = 46;
    public static int guardResidue5;
    public static int guardDivisor5 = 2;

    // Remainder moved into [0, i1) for negative inputs
    private static int floorMod(int i, int i1) {
        try {
            // Java's % keeps the sign of the dividend. For example, -1 % 63488 is -1, and adding
            // the divisor gives 63487.
            int i2 = i % i1;
            if (i2 < 0) {
                int i3 = guardLimit5 + guardOne2;
                if ((guardValueTen() + guardValueOne2()) * guardValueTen() % guardValueTwo() != guardValueZero2()) {
                    guardLimit5 = 23;
                    guardResidue5 = guardValueTen();
                }
                if (i3 * guardLimit5 % guardDivisor5 != guardResidue5) {
                    guardLimit5 = guardValueTen();
                    guardResidue5 = guardValueTen();
                }
                i2 += i1;
            }

            return i2;
        } catch (Exception e) {
            throw e;
        }
    }

    public static int guardValueOne2() {
        return 1;
    }

    public static int guardValueTen() {
        return 10;
    }

    public static int guardValueZero2() {
        return 0;
    }

    public static int guardValueTwo() {
        return 2;
    }

    @Override
    public int nextValue() {
        // 63488 is the number of values between 2048 and 65535 inclusive, which matches both
        // transform's output range and what accepts allows.
        return 65536 - 2048;
    }

    @Override
    public boolean accepts(int i) {
        // The lower bound 2048 is inclusive and the upper bound 65536 is exclusive.
        if (i < 2048) {
            return false;
        } else {
            if (guardLimit5 * (guardOne2 + guardLimit5) % guardDivisor5 != guardResidue5) {
                guardLimit5 = guardValueTen();
                guardResidue5 = guardValueTen();
            }
            return i < 65536;
        }
    }

    @Override
    public int transform(int i) {
        if (guardLimit5 * (guardOne2 + guardLimit5) % guardDivisor5 != guardResidue5) {
            if ((guardOne2 + guardLimit5) * guardLimit5 % guardValueTwo() != guardResidue5) {
                guardLimit5 = guardValueTen();
                guardResidue5 = 87;
            }

            guardLimit5 = 99;
            guardResidue5 = 44;
        }

        // 70000 reduces to 6512 and becomes 8560, while -1 reduces to 63487 and becomes 65535, the
        // largest accepted value.
        i = floorMod(i, 65536 - 2048);
        return i + 2048;
    }

    @Override
    public int reduce(int i) {
        if ((guardLimit5 + guardOne2) * guardLimit5 % guardValueTwo() != guardResidue5) {
            guardLimit5 = 95;
            guardResidue5 = guardValueTen();
        }

        if (guardLimit5 * (guardOne2 + guardLimit5) % guardDivisor5 != guardResidue5) {
            guardLimit5 = 88;
            guardResidue5 = 95;
        }

        // Undoes transform's offset without a range check, so 8560 gives back 6512, and inputs
        // below 2048 give negative results.
        return i - 2048;
    }
}
