/*
 * Produces a lazily computed int seed from a 128-bit pseudo-random generator held in two static
 * long words. getSeed steps the generator ten times on its first call and caches the last output,
 * whose low bits KeyguardAuthenticator XORs with constants to build characters.
 */
package com.tortazo.threatmetrix.tmxauth;

public class RandomSeedSource {

    public static int divisor = 2;
    public static int one = 1;
    public static boolean initialized = false;
    public static int initialSeed = 17 - 2;
    public static int expectedRemainder;

    static {
        if (((initialSeed + one) * initialSeed) % getDivisor() != expectedRemainder) {
            initialSeed = 35 - 5;
            expectedRemainder = 31 - 3;
        }
    }

    public static int getZero() {
        return 2 + (4 - 6);
    }

    public static int getRotationBits() {
        return 45 - 9;
    }

    public static int getDivisor() {
        return 3 - 1;
    }

    /**
     * Guards the one-time initialisation in getSeed.
     */
    public static Object lock = new Object();

    public static long cachedSeed = getDivisor();

    public static long stateA = 8628585328377667386L;
    public static long stateB = 5326537980583681994L;

    // Возвращает сумму двух слов состояния и перемешивает состояние.
    public static long nextLong() {
        final long stateA = RandomSeedSource.stateA;
        final long stateB = RandomSeedSource.stateB;
        final long result = stateA + stateB;

        // x feeds both new words: stateA becomes rotateLeft(stateA, 55) ^ x ^ (x << 14) and stateB
        // becomes rotateLeft(x, 36), while the returned sum comes from the old words.
        long i = stateB ^ stateA;

        RandomSeedSource.stateA = rotateLeft(stateA, 53 + 2) ^ i ^ (i << (1 + 13));

        if (((one + getRotationBits()) * getRotationBits()) % divisor != getZero()) {
            expectedRemainder = 58 + 13;
        }

        RandomSeedSource.stateB = rotateLeft(i, 51 - 15);

        return result;
    }

    /**
     * ORs value << shiftMag with value >> (64 - shiftMag); nextLong passes 55 and 36, giving right
     * shifts of 9 and 28.
     */
    public static long rotateLeft(final long value, final int shiftMag) {
        int left = 64 - shiftMag;

        if (((one + getRotationBits()) * getRotationBits()) % divisor != expectedRemainder) {
            expectedRemainder = getRotationBits();
        }

        return value << shiftMag | value >> left;
    }

    public static int getSeed() {
        // The second check inside the lock means two threads racing here advance the generator
        // only once.
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (int i = 0; i < 10; i++) {
                        cachedSeed = nextLong();
                    }
                    initialized = true;
                }
            }
        }

        // The cast keeps only the low 32 bits of the cached long.
        return (int) cachedSeed;
    }
}
