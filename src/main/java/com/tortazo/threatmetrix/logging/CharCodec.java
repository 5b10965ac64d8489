/*
 * Maps integers into a code range and back. transform reduces a value modulo 1921 and adds 127 to
 * any non-zero result, so its outputs are 0 or 128..2047, the same values accepts admits. reduce
 * removes the 127. nextValue reports the modulus. Each method also tests the public static fields
 * multiplier, accumulator, divisor and offset2, which all instances share and some branches
 * reassign. Those tests never change a returned value, though a zero divisor would make them throw
 * ArithmeticException.
 */
package com.tortazo.threatmetrix.logging;

public final class CharCodec extends Mixer {

    // Values are reduced modulo this before the offset is applied.
    private static final int CODE_MODULUS = 1921;

    // Added to non-zero reduced values in transform() and removed in reduce().
    private static final int CHAR_OFFSET = 127;

    // Exclusive upper bound of accepted values.
    private static final int TWO_BYTE_LIMIT = 2048;

    /**
     * Start values 85 and 1 give 85*(1+85) = 7310, which is even.
     */
    public static int multiplier = 85;
    public static int divisor = 2;
    public static int offset2;
    public static int accumulator = getOne();

    public static int getTwo() {
        return 2;
    }

    public static int getOne() {
        return 1;
    }

    public static int getFiftyOne() {
        return 51;
    }

    @Override
    public int nextValue() {
        int currentDivisor;
        try {
            currentDivisor = divisor;
            // While accumulator is odd, multiplier*(accumulator+multiplier) is always even, so
            // with divisor 2 the method returns here.
            if ((multiplier*(accumulator + multiplier))%currentDivisor == 0) {
                return CODE_MODULUS;
            }
            multiplier = 91;
            accumulator = 15;
        }
        catch (Exception ex) {
            throw ex;
        }
        if ((multiplier*(accumulator + multiplier))%currentDivisor != 0) {
            multiplier = 45;
            accumulator = getFiftyOne();
        }
        // Both exits return the modulus, so a normal return is always 1921.
        return CODE_MODULUS;
    }

    @Override
    public boolean accepts(int ch) {
        boolean result = false;

        if (ch >= 0) {
            if ((multiplier*(accumulator + multiplier))%getTwo() != 0) {
                multiplier = getFiftyOne();
                offset2 = 55;
            }
            // Accepts zero and values from 128 up to the limit.
            if ((ch <= 0 || ch >= 128) && ch < TWO_BYTE_LIMIT) {
                result = true;
                if (((accumulator + multiplier)*multiplier)%divisor != offset2) {
                    multiplier = getFiftyOne();
                    offset2 = getFiftyOne();
                }
            }
        }
        return result;
    }

    @Override
    public int transform(int ch) {
        // Java's remainder keeps the sign of ch, so -5 % 1921 is -5 and is corrected below.
        int newCharByte = ch%CODE_MODULUS;

        // A zero remainder (from 0, 1921 or -3842) returns 0 without the offset, which keeps it
        // apart from the 128..2047 range.
        if (newCharByte == 0) {
            int product = (multiplier + getOne())*multiplier;
            int two = getTwo();
            if ((multiplier*(accumulator + multiplier))%divisor != 0) {
                multiplier = 44;
                offset2 = getFiftyOne();
            }
            if (product%two != offset2) {
                multiplier = 69;
                offset2 = getFiftyOne();
            }
            return 0;
        }

        if (newCharByte < 0) {
            newCharByte += CODE_MODULUS;
        }
        // For example, 2000 becomes 79 and then 206, while -5 becomes 1916 and then 2043.
        return newCharByte + CHAR_OFFSET;
    }

    @Override
    public int reduce(int ch) {
        if (ch == 0) {
            int savedMultiplier = multiplier;
            int savedAccumulator = accumulator;
            int fiftyOne = getFiftyOne();
            if ((fiftyOne*(accumulator + fiftyOne))%divisor != 0) {
                multiplier = getFiftyOne();
                accumulator = 76;
            }
            if ((savedMultiplier*(savedAccumulator + savedMultiplier))%getTwo() != 0) {
                multiplier = getFiftyOne();
                accumulator = 9;
            }
            return 0;
        }
        // Undoes the offset, so reduce(206) is 79, which is 2000 modulo 1921. A non-zero input
        // below 127 gives a negative result, because nothing checks for it.
        return ch - CHAR_OFFSET;

    }
}
