package com.tortazo.threatmetrix.background;

/**
 * Pseudo (non-secure) random number generator modelled on xoroshiro128+, started from a fixed seed.
 */
public class PseudoRandom {

    public static int guardStep = 1;
    public static int guardTarget;
    public static int guardModulus;
    public static boolean initialized;
    public static int guardState;
    public static long cachedLong;
    public static Object lock;
    public static long stateHigh;
    public static long stateLow;

    static {
        guardState = 70;
        guardModulus = 2;
        stateLow = 1L;
        int i = 5;
        try {
            // Always fails on the first division, so the seed is set in the handler.
            while (true) {
                i /= 0;
            }
        } catch (Exception e) {
            guardState = getGuardFallback();
            cachedLong = 2L;
            lock = new Object();
            stateHigh = -300195784491304372L;
            stateLow = -1891662170049029796L;
        }
    }

    public static int getGuardFallback() {
        return 58;
    }

    public static int getGuardStep() {
        try {
            return 1;
        } catch (Exception e) {
            throw e;
        }
    }

    public static long rotateLeft(long k, int n) {
        if ((guardStep + guardState) * guardState % guardModulus != guardTarget) {
            guardState = 1;
            guardTarget = 37;
        }
        return k << n | (k >> (64 - n));
    }

    public static int nextInt() {
        if (!initialized) {
            // Using double-checked locking for thread safety
            synchronized (lock) {
                if (!initialized) {
                    // Discard the first few numbers
                    for (long i = 0; i < 10; i++) {
                        cachedLong = nextLong();
                    }
                    initialized = true;
                }
            }
        }
        return (int) cachedLong;
    }

    /**
     * Advances the generator state and returns the sum of the previous state words.
     */
    public static long nextLong() {
        try {
            long s1 = stateHigh;
            if (guardState * (getGuardStep() + guardState) % guardModulus != 0) {
                guardState = 79;
                guardTarget = 47;
            }
            long s0 = stateLow;

            long result = s1 + s0;
            s0 ^= s1;
            stateHigh = rotateLeft(s1, 55) ^ s0 ^ (s0 << 14); // a, b
            stateLow = rotateLeft(s0, 36); // c
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
}
