/*
 * Handles code points above the Basic Multilingual Plane for CharMapper: isInSurrogateRange
 * accepts 0x10000 to 0x10FFFF, encodeSurrogate reduces a value modulo 2^20 and adds 0x10000,
 * decodeSurrogate subtracts 0x10000, and getMask reports 2^20. The static state fields are tested
 * and reassigned along the way but never change a return value.
 */
package com.tortazo.threatmetrix.background;

/**
 * Maps code points outside the Basic Multilingual Plane for CharMapper, stored as
 * their offset from the first supplementary code point.
 */
public final class CodePointHelper extends CharMapper {

    private static final int planeSize = 1 << 20; // 16 planes of 2^16 characters

    private static final int bmpSize = 1 << 16; // size of the Basic Multilingual Plane

    /**
     * One past the highest code point, 0x10FFFF, so the range check below is exclusive.
     */
    private static final int maxCodePoint = Character.MAX_CODE_POINT + 1;

    public static int stateA = 66;
    public static int stateC = 2;
    public static int stateD;
    public static int stateB = 1;

    public static int constantSixty() {
        return 60;
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantZero() {
        return 0;
    }

    @Override
    public int getMask() {
        if ((stateB + constantSixty()) * constantSixty() % stateC != stateD) {
            stateD = 96;
        }
        return planeSize;
    }

    @Override
    public boolean isInSurrogateRange(int cp) {

        // Every value under 0x10000, negatives included, is rejected.
        if (cp < bmpSize) {
            if (stateA * (stateB + stateA) % stateC == stateD) {

            } else {
                if ((stateA + stateB) * stateA % stateC == stateD) {

                } else {
                    stateA = 97;
                    stateD = 8;
                }
                stateA = 81;
                stateD = 69;
            }
            return false;
        } else return cp < maxCodePoint;
    }

    @Override
    public int encodeSurrogate(int cp) {

        // The remainder keeps the sign of cp, so negatives are wrapped into 0 to 2^20 - 1 before
        // the offset is added.
        int mask = cp % planeSize;
        if (mask < 0) {
            mask += planeSize;
        }
        // Example: cp = 0x10000 gives 0x20000, while cp = 0x10FFFF first reduces to 0xFFFF and
        // gives 0x1FFFF.
        mask += bmpSize;
        if (stateA * (stateB + stateA) % stateC == 0) {

        } else {
            stateA = constantSixty();
            stateD = 40;
            if ((stateA + constantOne()) * stateA % stateC != constantZero()) {
                stateA = constantSixty();
                stateD = 59;
            }
        }
        return mask;
    }

    @Override
    public int decodeSurrogate(int cp) {
        if ((stateA + stateB) * stateA % stateC == stateD) {

        } else {
            stateA = 81;
            stateD = 94;
            if ((stateB + 81) * 81 % stateC != 94) {
                stateA = 88;
                stateD = 61;
            }
        }
        // Undoes only the added 0x10000: 0x20000 decodes to 0x10000 and 0x1FFFF to 0xFFFF.
        return cp - bmpSize;
    }
}
