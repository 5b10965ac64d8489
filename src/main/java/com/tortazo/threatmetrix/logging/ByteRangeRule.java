/*
 * Implements a Mixer rule over the int range 1..127. accepts tests whether a value lies in that
 * range, and transform folds any int into it. reduce subtracts one to give a 0..126 offset, and
 * nextValue reports the span size, 127. The static guard fields are shared by all instances and
 * get rewritten by the checks, but no returned value depends on them.
 */
package com.tortazo.threatmetrix.logging;

/**
 * 字节范围规则类。
 * 继承自Mixer类，实现了字节值的范围验证、变换和还原操作。
 */
public final class ByteRangeRule extends Mixer {
    private static final int ASCII_MAX = 127;
    private static final int ASCII_LIMIT = 128;
    private static final int UNIT = 1;

    // guard* 字段只参与自检表达式，不影响返回值
    public static int guardLimit3 = 8;
    public static int guardOffset3 = 1;
    public static int guardDivisor3 = 2;
    public static int guardResidue3 = 0;

    public static int guardValueOne3() {
        return 1;
    }

    public static int guardValue87() {
        return 87;
    }

    public static int guardValueZero3() {
        return 0;
    }

    @Override
    public int nextValue() {
        // The result, 127, is the number of distinct values transform can produce (1 through 127).
        try {
            if ((guardLimit3 + guardOffset3) * guardLimit3 % guardDivisor3 != guardResidue3) {
                if (guardLimit3 * (guardOffset3 + guardLimit3) % guardDivisor3 != 0) {
                    guardLimit3 = guardValue87();
                    guardResidue3 = 23;
                }
                guardLimit3 = guardValue87();
                guardResidue3 = guardValue87();
            }
            return 127;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean accepts(int i) {
        if (guardLimit3 * (guardOffset3 + guardLimit3) % guardDivisor3 != 0) {
            guardLimit3 = 12;
            guardResidue3 = 46;
        }
        if (i >= 1) {
            if ((guardOffset3 + guardLimit3) * guardLimit3 % guardDivisor3 != guardValueZero3()) {
                guardLimit3 = 54;
                guardResidue3 = guardValue87();
            }
            if (i < 128) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int transform(int i) {
        // 把任意整数映射到 1..127
        int transformed = i % 127;
        // Java's % keeps the sign of the dividend, so -5 % 127 is -5. Adding 127 gives 122, and
        // the final step then makes it 123.
        if (transformed < 0) {
            if ((guardLimit3 + guardOffset3) * guardLimit3 % guardDivisor3 != guardResidue3) {
                guardLimit3 = guardValue87();
                guardResidue3 = guardValue87();
            }
            transformed += 127;
            if (guardLimit3 * (guardOffset3 + guardLimit3) % guardDivisor3 != 0) {
                guardLimit3 = 45;
                guardResidue3 = guardValue87();
            }
        }
        // Shifts the 0..126 remainder into 1..127, so both 0 and 127 map to 1. For example, 200 %
        // 127 = 73, which becomes 74.
        transformed += 1;
        return transformed;
    }

    @Override
    public int reduce(int i) {
        if ((guardLimit3 + guardValueOne3()) * guardLimit3 % guardDivisor3 != guardResidue3) {
            guardLimit3 = guardValue87();
            guardResidue3 = 37;
            if (guardLimit3 * (guardOffset3 + guardLimit3) % guardDivisor3 != 0) {
                guardLimit3 = 72;
                guardResidue3 = guardValue87();
            }
        }
        // Undoes transform's final +1 without any range check. transform(200) = 74 reduces to 73,
        // which is 200 mod 127, and an input of 0 gives -1.
        return i - 1;
    }
}
