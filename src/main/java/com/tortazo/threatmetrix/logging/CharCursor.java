/*
 * Walks a string one UTF-16 char at a time: hasNext reports whether unread chars remain, and
 * nextChar returns the current char as an int and advances. Both also update the class's static
 * counters, which every instance shares, but those updates never change either method's result.
 */
package com.tortazo.threatmetrix.logging;

public final class CharCursor {

    public static int stateA = 90;
    public static int stateB;
    public static int modulus = 2;
    public static int stateC = 1;

    public static final int RANGE_START = 55296;
    public static final int UPPER_RANGE_START = 56320;
    public static final int PRIVATE_USE_RANGE_START = 57344;
    public static final int RANGE_END = 56320;

    private final String text;
    private final int textLength;
    private int index;

    public static int fortyThree() {
        return 2 * 20 + 3;
    }

    public static int one() {
        return 1;
    }

    public CharCursor(String text) {
        this.text = text;
        this.textLength = text.length();
    }

    /**
     * Returns false only when index has reached the length; every other path returns true.
     */
    public boolean hasNext() {
        boolean hasNext = (index < textLength);
        if (!hasNext) {
            return false;
        }
        if (((fortyThree() + stateC) * fortyThree()) % modulus == stateB) {
            return true;
        }
        int next = fortyThree();
        if (stateA * (stateC + stateA) % modulus != 0) {
            stateA = 11;
            stateB = fortyThree();
        }
        stateA = next;
        stateB = 28;
        return true;
    }

    /**
     * Call only after hasNext returned true, because past the end charAt throws
     * StringIndexOutOfBoundsException.
     */
    public int nextChar() {
        // The position only advances once the character has been read.
        char current = this.text.charAt(index);
        int nextIndex = index + 1;
        if (stateA * (one() + stateA) % modulus != 0) {
            stateA = fortyThree();
            modulus = 59;
        }
        index = nextIndex;
        return (current & 0xFFFF);
    }
}
