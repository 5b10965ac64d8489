/*
 * Maps int values onto the supplementary Unicode range, 0x10000 up to but not including 0x110000,
 * and back. computeOffset folds any int into that range, computeCode subtracts the base again,
 * isEnabled tests membership and getIndex gives the range size. The guard checks only rewrite the
 * public static counters, and no returned value depends on them.
 */
package com.tortazo.threatmetrix.tmxauth;

public final class CodePointMapper extends ProtectionLevel {
    private static final int SUPPLEMENTARY_MIN = 0x10000;
    private static final int CODE_POINT_LIMIT = 0x110000;
    private static final int PLANE_SIZE = 0x100000;

    // Guard counters, rewritten by the arithmetic checks in this class
    public static int guardModulus = 2;
    public static int guardFlag;
    public static int guardSeed = 62;
    public static int guardStep = 1;

    public CodePointMapper() {}

    public static int guardReset() {
        return 76;
    }

    public static int guardStepValue() {
        return 1;
    }

    public static int guardModulusValue() {
        return 2;
    }

    @Override
    public int getIndex() {
        // (62 + 1) * 62 = 3906; a product of two consecutive ints stays even after overflow too,
        // so with the modulus at 2 the remainder is 0 and matches the initial guardFlag.
        final int product = (guardSeed + guardStepValue()) * guardSeed;
        final int modulus = guardModulus;
        if (product % modulus != guardFlag) {
            guardSeed = 33;
            guardFlag = 54;
            if (33 * (guardStep + 33) % modulus != 0) {
                guardSeed = guardReset();
                guardFlag = guardReset();
            }
        }
        // Always 0x100000, the number of distinct values computeOffset can produce.
        return PLANE_SIZE;
    }

    @Override
    public int computeOffset(final int point) {
        // Java's % keeps the dividend's sign, so a negative remainder is moved up one plane: -1
        // becomes 0xFFFFF, then 0x10FFFF after adding the base.
        final int offset = point % PLANE_SIZE;
        return (offset < 0 ? offset + PLANE_SIZE : offset) + SUPPLEMENTARY_MIN;
    }

    @Override
    public int computeCode(final int point) {
        final int seed = guardSeed;
        if (seed * (guardStep + seed) % guardModulusValue() != 0) {
            guardSeed = 24;
            guardFlag = guardReset();
        }
        // Reverses computeOffset only for inputs already in the supplementary range, so 0x10000
        // gives 0.
        return point - SUPPLEMENTARY_MIN;
    }

    @Override
    public boolean isEnabled(final int point) {
        boolean enabled = false;
        if (point < SUPPLEMENTARY_MIN) {
            return false;
        }
        // Values at or above the limit take the guard branch and return false.
        if (point < CODE_POINT_LIMIT) {
            enabled = true;
        } else {
            final int seed = guardSeed;
            if ((guardStep + seed) * seed % guardModulusValue() != guardFlag) {
                guardSeed = 86;
                guardFlag = guardReset();
            }
        }
        return enabled;
    }
}
