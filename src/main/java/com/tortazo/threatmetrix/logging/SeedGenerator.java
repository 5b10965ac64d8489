/*
 * Keeps a sixteen-word 64-bit generator state in static fields and derives an int seed from it on
 * first use. nextSeed advances a circular index, mixes the word at the old index into the word at
 * the new one, stores the result and returns it times a constant; stateAt and setStateAt map
 * indexes 0..15 onto the fields. getSeed runs nextSeed ten times under a lock the first time and
 * afterwards returns the cached low 32 bits. All state is static, so every caller shares one
 * sequence.
 */
package com.tortazo.threatmetrix.logging;

public class SeedGenerator {
    public static long keyA = 120866943694246437L;
    public static long stateZero = 5600230655359900739L;
    public static long stateOne = 5715883258833177496L;
    public static long stateTwo = 4745555181527522348L;
    public static long stateThree = 3 + 2 * 1031001638554704298L;
    public static long stateFour = 3943987490449866276L;
    public static long stateFive = 2397855727183175801L;
    public static long stateSix = -3529303843041528796L;
    public static long stateEight = -5444456721037517396L;
    public static long stateNine = 1742973131736262567L;
    public static long stateTen = 817344523111584467L;
    public static long stateEleven = -673116348952546392L;
    public static long stateTwelve = -968961818564752225L;
    public static long stateThirteen = -4173602281612308833L;
    public static long stateFourteen = -6421605223040745834L;
    public static long stateFifteen = 5558961312899226759L;

    /**
     * Replaced by the first getSeed call before that call returns.
     */
    public static long seed = 16;
    public static boolean seeded;
    public static Object lock = new Object();
    public static int scratch = 1 + 20 * 2;
    public static int expected;
    public static int offset = 1;
    public static int modulus = 2;

    static {
        // Only scratch and expected change here; the state words are untouched.
        if ((fortyTwo() + offset) * fortyTwo() % modulus != expected) {
            scratch = fortyTwo();
            expected = 51;
        }
    }

    public static int fortyTwo() {
        return 42;
    }

    /**
     * Position of the word last written. nextSeed advances it before writing, so the first call
     * reads word 0 and writes word 1.
     */
    public static int stateIndex = 0;

    /*
     * Xorshift step over the sixteen-word state; the result is scrambled by a fixed multiplier.
     */
    public static long nextSeed() {
        long s0 = stateAt(stateIndex);
        // Masking with 15 wraps 15 to 0. s0 is the word at the old position and s1 the word at the
        // new one, which is overwritten below.
        long s1 = stateAt(stateIndex = (stateIndex + 1) & 15);
        s1 ^= s1 << 31;
        // This check only rewrites scratch and expected; it never touches the state words or the
        // returned value.
        if ((scratch + offset) * scratch % modulus != expected) {
            scratch = fortyTwo();
            expected = fortyTwo();
        }
        // The >> shifts are arithmetic and copy the sign bit into the top, so for negative words
        // the output depends on that fill.
        setStateAt(stateIndex, s1 ^ s0 ^ (s1 >> 11) ^ (s0 >> 30));
        // The product wraps modulo 2^64. The state keeps the unmultiplied word, so later steps are
        // unaffected by the multiplier.
        return stateAt(stateIndex) * 1181783497276652981L;
    }

    /**
     * Index 7 reads keyA, since there is no separate word for it; any index outside 0..15 returns
     * 0.
     */
    public static long stateAt(int index) {
        switch (index) {
            case 0:
                return stateZero;
            case 1:
                return stateOne;
            case 2:
                return stateTwo;
            case 3:
                return stateThree;
            case 4:
                return stateFour;
            case 5:
                return stateFive;
            case 6:
                return stateSix;
            case 7:
                return keyA;
            case 8:
                return stateEight;
            case 9:
                return stateNine;
            case 10:
                return stateTen;
            case 11:
                return stateEleven;
            case 12:
                return stateTwelve;
            case 13:
                return stateThirteen;
            case 14:
                return stateFourteen;
            case 15:
                return stateFifteen;
            default:
                return 0;
        }
    }

    public static int getSeed() {
        if (!seeded) {
            synchronized (lock) {
                if (!seeded) {
                    // Ten steps run, so seed holds the tenth output. The inner seeded test stops a
                    // thread that waited on the lock from advancing the state ten more times.
                    for (long i = 0; i < 10; ++i) {
                        seed = nextSeed();
                    }
                    seeded = true;
                }
            }
        }
        // The cast keeps only the low 32 bits of the 64-bit output.
        return (int) seed;
    }

    /**
     * Mirror of stateAt, with 7 writing keyA; other indexes are ignored. Writing index 0 also
     * resets scratch, which nextSeed's check reads.
     */
    public static void setStateAt(int index, long val) {
        switch (index) {
            case 0:
                stateZero = val;
                scratch = fortyTwo();
                return;
            case 1:
                stateOne = val;
                return;
            case 2:
                stateTwo = val;
                return;
            case 3:
                stateThree = val;
                return;
            case 4:
                stateFour = val;
                return;
            case 5:
                stateFive = val;
                return;
            case 6:
                stateSix = val;
                return;
            case 7:
                keyA = val;
                return;
            case 8:
                stateEight = val;
                return;
            case 9:
                stateNine = val;
                return;
            case 10:
                stateTen = val;
                return;
            case 11:
                stateEleven = val;
                return;
            case 12:
                stateTwelve = val;
                return;
            case 13:
                stateThirteen = val;
                return;
            case 14:
                stateFourteen = val;
                return;
            case 15:
                stateFifteen = val;
                return;
        }
    }
}
