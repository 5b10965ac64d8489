/*
 * Handles values from 2048 up to 65535, the range whose bits fall under the 0xF800 mask that
 * CharMapper.selectMapper uses to route here. The range check, encoder and decoder share the 2048
 * offset. Encoding folds any int into that range and decoding removes the offset again, so
 * decoding an encoded value gives it back modulo 63488.
 */
package com.tortazo.threatmetrix.background;

public final class SupplementaryMapper extends CharMapper {
    private static final int SUPPLEMENTARY_LIMIT = 65536;
    private static final int SURROGATE_BASE = 2048;
    private static final int SURROGATE_MASK = 63488;


    public static int guardModulus2 = 2;
    public static int guardTarget2;
    public static int guardBase2 = 59;
    public static int guardStep2 = 1;

    public static int getGuardSix() {
        try {
            return 6;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by b to land
     * in 0 to b-1 for a positive b; for example, -5 % 3 is -2, which becomes 1.
     */
    private static int remainderNonNegative(int a, int b) {
        try {
            int f = a % b;
            if (f < 0) {
                if (guardBase2 * (guardStep2 + guardBase2) % guardModulus2 != 0) {
                    guardBase2 = getGuardSix();
                    guardTarget2 = 74;
                }

                f += b;
            }
            return f;
        } catch (Exception e) {
            throw e;
        }
    }

    public static int getGuardModulus() {
        try {
            return 2;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public int getMask() {
        try {
            if ((guardBase2 + guardStep2) * guardBase2 % guardModulus2 != guardTarget2) {
                if ((guardStep2 + guardBase2) * guardBase2 % guardModulus2 != guardTarget2) {
                    guardBase2 = 24;
                    guardTarget2 = 88;
                }
                guardBase2 = 98;
                guardTarget2 = getGuardSix();
            }
            // 63488 is 0xF800, which covers bits 11 to 15.
            return 63488;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean isInSurrogateRange(int x) {
        if (x < 2048) {
            if ((guardStep2 + guardBase2) * guardBase2 % guardModulus2 != guardTarget2) {
                int i = getGuardSix();
                guardBase2 = i;
                if (i * (guardStep2 + i) % guardModulus2 != 0) {
                    guardBase2 = getGuardSix();
                    guardTarget2 = getGuardSix();
                }
                guardTarget2 = getGuardSix();
            }
            return false;
        }
        // Values of 65536 and above fail, so the accepted span is 2048 to 65535.
        return x < 65536;
    }

    @Override
    public int encodeSurrogate(int x) {
        // The remainder runs from 0 to 63487, so results run from 2048 to 65535; for example, -1
        // gives 63487 + 2048 = 65535.
        return remainderNonNegative(x, 63488) + 2048;
    }

    @Override
    public int decodeSurrogate(int x) {
        try {
            if ((getGuardSix() + guardStep2) * getGuardSix() % guardModulus2 != guardTarget2) {
                int i = getGuardSix();
                guardBase2 = i;
                if (i * (guardStep2 + i) % guardModulus2 != 0) {
                    guardBase2 = getGuardSix();
                    guardTarget2 = 65;
                }
                guardTarget2 = 47;
            }
            return x - 2048;
        } catch (Exception e) {
            throw e;
        }
    }
}
