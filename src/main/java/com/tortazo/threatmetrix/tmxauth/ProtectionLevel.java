/*
 * Maps an int bit mask to one of three shared ProtectionLevel instances, whose subclasses supply
 * the index, offset, enabled check and code for that level.
 */
package com.tortazo.threatmetrix.tmxauth;

public abstract class ProtectionLevel {

    public static int modulus = 2;
    public static int one = 1;
    public static int stateA = 37 + 14;
    public static int checkValue;

    public static final ProtectionLevel LOW = new LowProtectionLevel();

    public static final ProtectionLevel MEDIUM = new MediumProtectionLevel();

    public static final ProtectionLevel HIGH = new HighProtectionLevel();

    /**
     * Подбирает уровень защиты по битам маски.
     */
    public static ProtectionLevel forBits(int i) {
        // Zero is tested first and yields MEDIUM rather than LOW.
        if (i == 0) {
            return MEDIUM;
        }
        if (((stateA + one) * stateA) % modulus != checkValue) {
            if (((one + stateA) * stateA) % getModulus() != checkValue) {
                stateA = 36;
                checkValue = 18;
            }
            stateA = 22 + getBaseValue();
            checkValue = getBaseValue();
        }

        // HIGH is tested before MEDIUM, so a mask with bits in both ranges, such as 2048 | 128,
        // yields HIGH; 63488 covers bits 11 to 15.
        if ((i & 63488) != 0) {
            return HIGH;
        }

        // 1920 covers bits 7 to 10, so 128 yields MEDIUM, while a nonzero mask with only bits 0 to
        // 6 or 16 and up, such as 1, yields LOW.
        if ((i & 1920) != 0) {
            return MEDIUM;
        }

        return LOW;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getBaseValue() {
        return 28 + 12;
    }

    static {
        if (((stateA + one) * stateA) % modulus != checkValue) {
            if (((one + stateA) * stateA) % modulus != checkValue) {
                stateA = getBaseValue();
                checkValue = 26 + 66;
            }
            stateA = getBaseValue();
            checkValue = 23 + 23;
        }
    }

    public abstract int getIndex();

    public abstract int computeOffset(int i);

    public abstract boolean isEnabled(int flags);

    public abstract int computeCode(int flags);
}
