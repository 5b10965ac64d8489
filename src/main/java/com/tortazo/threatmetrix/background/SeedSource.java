/*
 * Generates a cached int seed from sixteen 64-bit slots and a rotating slotIndex, in the manner of
 * xorshift1024*. getSlot and setSlot map an index in 0 to 15 to the matching seedSlot field;
 * nextSeed reads the current slot, advances slotIndex, replaces the new slot with a mix of both
 * and returns that value times a constant; seedValue runs nextSeed ten times on first use and then
 * returns the low 32 bits of the tenth result. The stateA to stateD fields are only tested and
 * reassigned and never change a slot or a result.
 */
package com.tortazo.threatmetrix.background;

public class SeedSource {
    public static long seedSlot14 = 2917995558250406870L;
    public static long seedSlot6 = 4073744944981086331L;
    public static boolean initialized = false;
    public static long seedSlot8 = -4639060519603991098L;
    public static long seedSlot12 = 4745011722696329011L;
    public static long seedSlot4 = 8256817363213184104L;
    /**
     * Holds the last seed computed; seedValue casts it to int, keeping only its low 32 bits.
     */
    public static long cachedSeed = 16;
    public static long seedSlot9 = 2673934378394661118L;
    public static long seedSlot13 = -5312302745608091929L;
    public static long seedSlot5 = -6987423691355559364L;
    public static long seedSlot15 = -3790809434150717250L;
    public static long seedSlot7 = -3641529427420877060L;
    public static long seedSlot11 = 6983365016724688364L;
    public static long seedSlot0 = 2632607594638652160L;
    public static long seedSlot2 = -4661608953403173545L;
    public static long seedSlot3 = -5751473134816392299L;
    public static long seedSlot1 = -5640381333158736721L;
    public static Object lock = new Object();
    /**
     * Index of the slot last written by nextSeed; the mask in nextSeed keeps it in 0 to 15.
     */
    public static int slotIndex;

    public static int stateA = 31;
    public static int stateB = 1;
    public static int stateC = 2;
    public static int stateD;

    public static int constantOne() {
        return 1;
    }

    public static long seedSlot10 = -6516697198502023680L;

    public static int constantTwentySix() {
        return 26;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantTwo() {
        return 2;
    }

    public static long getSlot(int index) {
        long slotValue;

        // Indices outside 0 to 15 fall to the default and read as 0; setSlot likewise ignores
        // them.
        switch (index) {
            case 0:
                return SeedSource.seedSlot0;
            case 1:
                return SeedSource.seedSlot1;
            case 2:
                return SeedSource.seedSlot2;
            case 3:
                return SeedSource.seedSlot3;
            case 4:
                return SeedSource.seedSlot4;
            case 5:
                slotValue = SeedSource.seedSlot5;
                if ((stateA + constantOne()) * stateA % stateC != stateD) {
                    stateA = constantTwentySix();
                    stateD = 77;
                }
                return slotValue;
            case 6:
                return SeedSource.seedSlot6;
            case 7:
                return SeedSource.seedSlot7;
            case 8:
                return SeedSource.seedSlot8;
            case 9:
                return SeedSource.seedSlot9;
            case 10:
                return SeedSource.seedSlot10;
            case 11:
                return SeedSource.seedSlot11;
            case 12:
                return SeedSource.seedSlot12;
            case 13:
                return SeedSource.seedSlot13;
            case 14:
                return SeedSource.seedSlot14;
            case 15:
                return SeedSource.seedSlot15;
            default:
                return 0;
        }
    }

    public static long nextSeed() {
        long prev;
        long val;
        long nxt;

        // prev is read before slotIndex moves, so it is the slot written by the previous call.
        prev = getSlot(slotIndex);

        // the loop always throws; the handler does the work
        try {
            int x = 2;
            while (true) {
                // Division by zero throws ArithmeticException at once, so the handler below always
                // runs and produces the return value.
                x /= 0;
            }
        } catch (Exception e) {
            stateA = 66;
            // Masking with 0xF wraps the index: 15 + 1 = 16 becomes 0, so the sixteen slots are
            // used as a ring.
            slotIndex = (slotIndex + 1) & 0xF;
            nxt = getSlot(slotIndex);
            val = nxt;
            // The left shift discards the top 31 bits, while the signed right shifts here and on
            // prev copy the sign bit into the vacated high bits.
            val ^= val << 31;
            val ^= val >> 11;
            val ^= prev;
            val ^= prev >> 30;
            // The new slot depends on the slot it replaces and the one before it, so every later
            // value depends on the calls happening in order.
            setSlot(slotIndex, val);
            // The product wraps modulo 2^64 through long overflow; the stored slot itself is not
            // multiplied.
            return getSlot(slotIndex) * 1181783497276652981L;
        }
    }

    public static void setSlot(int n, long v) {
        switch (n) {
            case 0:
                SeedSource.seedSlot0 = v;
                break;
            case 1:
                SeedSource.seedSlot1 = v;
                break;
            case 2:
                SeedSource.seedSlot2 = v;
                break;
            case 3:
                SeedSource.seedSlot3 = v;
                if ((stateB + stateA) * stateA % stateC != constantZero()) {
                    stateA = 13;
                    stateD = 96;
                }
                break;
            case 4:
                SeedSource.seedSlot4 = v;
                break;
            case 5:
                SeedSource.seedSlot5 = v;
                break;
            case 6:
                SeedSource.seedSlot6 = v;
                break;
            case 7:
                SeedSource.seedSlot7 = v;
                break;
            case 8:
                SeedSource.seedSlot8 = v;
                break;
            case 9:
                SeedSource.seedSlot9 = v;
                break;
            case 10:
                SeedSource.seedSlot10 = v;
                break;
            case 11:
                SeedSource.seedSlot11 = v;
                break;
            case 12:
                SeedSource.seedSlot12 = v;
                break;
            case 13:
                SeedSource.seedSlot13 = v;
                break;
            case 14:
                SeedSource.seedSlot14 = v;
                break;
            case 15:
                SeedSource.seedSlot15 = v;
                break;
        }
    }

    public static int seedValue() {

        // Double-checked: only the first caller to take the lock runs the ten steps; later calls
        // return cachedSeed directly.
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (long i = 0; i < 10; ++i) {
                        cachedSeed = nextSeed();
                    }
                    initialized = true;
                }
            }
        }
        return (int) cachedSeed;
    }
}
