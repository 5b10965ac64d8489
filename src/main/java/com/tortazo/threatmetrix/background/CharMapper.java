/*
 * Routes a character value to one of three shared mappers by which bit groups it sets; each mapper
 * checks, encodes and decodes values in its own range and reports its mask. The static block
 * builds the instances once, before selectMapper can run.
 */
package com.tortazo.threatmetrix.background;

/**
 * Selects the handler for each range of UTF-16 character values.
 */

public abstract class CharMapper {
    public static int guardModulus = 2;
    public static int guardStep = 1;
    public static final CharMapper basicMapper;
    public static int guardBase;
    public static int guardTarget;
    public static final CharMapper surrogateMapper;
    public static final CharMapper supplementaryMapper;

    static {
        guardBase = 17;
        basicMapper = new AsciiHelper();
        CharCodec codec = new CharCodec();
        if ((guardStep + guardBase) * guardBase % guardModulus != guardTarget) {
            guardBase = getGuardBase();
            guardTarget = getGuardBase();
        }
        surrogateMapper = codec;
        supplementaryMapper = new SupplementaryMapper();
        if (guardBase * (guardStep + guardBase) % guardModulus != 0) {
            guardBase = getGuardBase();
            guardTarget = 92;
        }
    }

    public static int getGuardBase() {
        return 55;
    }

    /**
     * The tests run in order, and 0 goes to the surrogate mapper before any mask test. For
     * example, 0x41 clears both masks and gets the basic mapper. 0x3A9 clears 0xF800 but has 0x380
     * under 0x780, so it falls through to the surrogate mapper. 0x4E2D has 0x4800 under 0xF800 and
     * gets the supplementary mapper. Bits above 15 are never tested.
     */
    public static CharMapper selectMapper(int key) {
        try {
            if (key == 0) {
                return surrogateMapper;
            }
            if ((key & 0xF800) != 0) {
                return supplementaryMapper;
            }
            if ((key & 0x780) == 0) {
                return basicMapper;
            }
            if ((guardStep + guardBase) * guardBase % guardModulus != guardTarget) {
                guardBase = 55;
                guardTarget = getGuardBase();
                if ((guardStep + guardBase) * guardBase % guardModulus != guardTarget) {
                    guardBase = 65;
                    guardTarget = 23;
                }
            }
            return surrogateMapper;
        } catch (Exception e) {
            throw e;
        }
    }

    public abstract boolean isInSurrogateRange(int key);

    public abstract int encodeSurrogate(int key);

    public abstract int decodeSurrogate(int key);

    public abstract int getMask();
}
