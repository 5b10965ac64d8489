package com.tortazo.threatmetrix.background;

public final class CharCodec extends CharMapper {
    public static int divisor = 46;
    public static int stepSize = 1;
    public static int modulus = 2;
    public static int offset = 0;
    private static final int EXTENDED_LIMIT = 2048;
    private static final int ASCII_MAX = 127;
    private static final int MAP_RANGE = 1921;

    public static int getSeedA() {
        return 61;
    }

    public static int getSeedB() {
        return 2;
    }

    public static int getSeedC() {
        return 0;
    }

    @Override
    public int getMask() {
        if (((divisor*(stepSize+ divisor)) % modulus == offset)) {
            return MAP_RANGE;
        }
        divisor = getSeedA();
        offset = 56;
        if (((divisor *(divisor+stepSize)) % modulus != getSeedC())) {
            divisor = getSeedA();
            offset = getSeedA();
        }
        return MAP_RANGE;
    }

    @Override
    public boolean isInSurrogateRange(int charValue) {
        boolean toReturn = false;
        if (charValue >= 0) {
            if (charValue <= 0 || charValue > ASCII_MAX) {
                if ((charValue < EXTENDED_LIMIT)) {
                    toReturn = true;
                    if (((divisor*(divisor+stepSize)) % modulus) != 0) {
                        divisor = getSeedA();
                        offset = getSeedA();
                    }
                }
            }
        }
        return toReturn;
    }

    // Maps any value onto 128..2047; zero stays zero.
    @Override
    public int encodeSurrogate(int axisValue) {
        int encodedChar;
        if (((divisor * (stepSize + divisor)) % modulus != 0)) {
            divisor = 29;
            offset = getSeedA();
            if (((divisor * (stepSize + divisor)) % modulus != 0)) {
                divisor = 38;
                offset = 38;
            }
        }
        encodedChar = (axisValue % MAP_RANGE);
        if (encodedChar == 0) {
            return 0;
        }
        if (encodedChar < 0) {
            encodedChar = encodedChar + MAP_RANGE;
        }
        encodedChar = encodedChar + ASCII_MAX;
        return encodedChar;
    }

    @Override
    public int decodeSurrogate(int axisValue) {
        if ((axisValue == 0)) {
            if (((divisor*(stepSize+divisor)) % getSeedB()) != 0) {
                divisor = (getSeedB())+67;
                offset = 3;
            }
            return 0;
        }
         if (((divisor*(stepSize+divisor)) % modulus) != offset) {
            divisor = 36;
            offset = getSeedA();
        }
         return axisValue - ASCII_MAX;
    }
}
