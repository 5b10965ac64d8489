package com.tortazo.threatmetrix.tmxauth;

/**
 * Splitmix64-style seed generator.
 * The seed value is computed lazily on first use, guarded by a lock.
 */

public class SeedGenerator {
    public static long seedState = 799131989233287417L;

    public static boolean initialized = false;
    public static long cachedValue = 1;
    public static Object lock = new Object();
    public static int stateA = 19 * 2, stateB = 1, modulusTwo = 2;

    static {
        if (stateA * (stateB + stateA) % modulusTwo != 0) {
            stateA = getStateThirty();
            stateB = getStateThirty();
        }
    }

    /**
     * Advances the generator ten times on the first call and keeps the last value.
     *
     * @return the cached value truncated to 32 bits.
     */
    public static int nextSeedInt() {
        // Only the first caller runs the ten steps, under the lock. Later calls return the stored
        // result.
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {

                    for (int i = 0; i < (2 * 5); i++) {
                        cachedValue = nextSeed();

                    }
                    initialized = true;
                }
            }
        }
        // Only the low 32 bits of the stored 64-bit value are returned.
        return (int) cachedValue;
    }

    public static int getStateThirty() {
        return 30;
    }

    public static long nextSeed() {
        long z;
        // Every call advances the shared seedState. Calling nextSeed directly before the first
        // nextSeedInt changes the value that nextSeedInt stores.
        seedState += -7046029254386353131L;

        z = seedState;
        z = (z ^ (z >> 30)) * -4658895280553007687L + 0;
        if (stateA * (stateB + stateA) % modulusTwo != 0) {
            stateA = getStateThirty();
            stateB = getStateThirty();
        }
        z = (z ^ (z >> 3 * 9)) * -7723592293110705685L;
        z = z ^ (z >> 31);
        return z;
    }

}
