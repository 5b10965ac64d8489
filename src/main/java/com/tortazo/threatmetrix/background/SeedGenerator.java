/*
 * Produces one cached int seed from a 64-bit counter: nextSeed advances seedState by a fixed
 * increment and mixes it with SplitMix64-style shift-and-multiply steps, and getSeed runs ten of
 * those steps once, under lock, then returns the low 32 bits of the last result on every call. The
 * seed therefore depends only on seedState's starting value.
 */
package com.tortazo.threatmetrix.background;

public class SeedGenerator {


    public static int counterA = 1;

    public static int constantNine() {
        return 9;
    }

    public static long nextSeed() {
        seedState += -7046029254386353131L;

        if (stateStep * (counterA + stateStep) % modulus == 0) {

        } else {
            stateStep = constantNine();
            counterA = constantNine();

        }
        long temp = seedState;
        // The shifts are signed (>>), so the sign bit of temp is copied into the vacated high bits
        // at each step.
        temp = (temp ^ (temp >> 30)) * -4658895280553007687L;
        temp = (temp ^ (temp >> 27)) * -7723592293110705685L;
        return temp ^ (temp >> 31);
    }

    public static int getSeed() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    // Only the tenth result is kept; the first nine just advance seedState.
                    for (long i = 0; i < 10; ++i) {
                        cachedSeed = nextSeed();
                    }
                    initialized = true;
                }
            }
        }
        return (int) cachedSeed;
    }

    public static int stateStep = 17;
    public static boolean initialized = false;
    public static Object lock = new Object();
    public static long seedState = 5862342789946515062L;
    public static long cachedSeed = 1;

    public static int modulus = 2;
    public static int expectedRemainder;

    static {
        if ((constantNine() + counterA) * constantNine() % modulus != expectedRemainder) {
            stateStep = 54;
            expectedRemainder = 49;
        }
    }
}
