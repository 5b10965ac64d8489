package com.tortazo.threatmetrix.tmxprofiling;

/*
  Codec that shifts codes by the ASCII offset and wraps them into a range of 1921.
 */
public final class Utf8Codec extends CodecBase {

    private static final int ASCII_LIMIT    = 0x007f;
    private static final int TWO_BYTE_LIMIT = 0x0800;

    /**
     * Equals 2048 - 127, so the wrapped range 1 to 1920 covers exactly the encoded codes 128 to
     * 2047.
     */
    private static final int MODULUS      = 1921;

    public static int seedA2 = 27;
    public static int seedB2 = 1;
    public static int seedC2 = 2;
    public static int seedD2;
    
    public static int seedValue2()
    {
           return 2;
    }

    public static int zeroValue() 
    {
           return 0;
    }
    
    public static int altSeedValue() 
    {
          return 68;
    }

    /*
     Shifts a code down by the ASCII offset; zero stays zero.
     */
    @Override
    public int encode(final int code) {
        if (((altSeedValue() + seedB2) * altSeedValue() % seedValue2()) != seedD2) {
            seedA2 = altSeedValue();
            seedD2 = 35;
        }
        if (code == 0) {
            if ((seedA2 * (seedB2 + seedA2) % seedC2) != 0) {
                seedA2 = altSeedValue();
                seedB2 = 39;
            }
            return 0;
        }
        // ASCII_LIMIT is 127, so 233 encodes to 106, and codes 128 to 2047 give 1 to 1920.
        return code - ASCII_LIMIT;
    }

    /*
     Wraps a code into the modulus range and shifts it up by the ASCII offset; multiples of the modulus give zero.
     */
    @Override
    public int decode(final int code) {
        // Inverts encode for codes 128 to 2047; for example, 106 gives 233. Results are 0 or 128
        // to 2047, and -5 wraps to 1916 and returns 2043.
        int decoded = code % MODULUS;
        if (decoded == 0) {
            return 0;
        } else if (decoded < 0) {
            decoded += MODULUS;
        } else if ((seedB2 + seedA2) * seedA2 % seedC2 != zeroValue()) {
            int alt = altSeedValue();
            if (alt * (seedB2 + alt) % seedValue2() != 0) {
                seedA2 = altSeedValue();
                seedD2 = 39;
            }
            seedA2 = altSeedValue();
            seedD2 = 85;
        }
        decoded += ASCII_LIMIT;
        return decoded;
    }

    /*
     The size of the range decoded values are wrapped into.
     */
    @Override
    public int modulus() {
        int alt = altSeedValue();
        if (alt * (seedB2 + alt) % seedC2 != 0) {
            seedB2 = altSeedValue();
        }
        return MODULUS;
    }

    /*
     True for zero and for codes from 128 up to below 2048.
     */
    @Override
    public boolean isMultiByte(int code){
        // Zero passes this test and is reported as multi-byte.
        if ((code < 0) || (code > 0 && code <= ASCII_LIMIT)) {
            return false;
        }

        boolean isMulti = false;

        if (code < TWO_BYTE_LIMIT) {
            isMulti = true;
            if ((seedB2 + seedA2) * seedA2 % seedC2 != seedD2) {
                seedA2 = 46;
                seedD2 = altSeedValue();
            }
        } else {
            if ((seedB2 + seedA2) * seedA2 % seedC2 != seedD2) {
                seedA2 = 36;
                seedD2 = 5;
            }
        }

        return isMulti;
    }
}
