/*
 * Keeps a sixteen-word generator state and a cursor in public static fields shared by every
 * caller. On its first call, nextValue runs mixState ten times; after that it returns the low 32
 * bits of the last output without advancing the state. mixState reaches the state slots only
 * through readState and writeState, which map an index from 0 to 15 onto the sixteen fields.
 */
package com.landalio;

/**
 * Produces a repeatable pseudo-random value from a xorshift-multiply generator
 * over sixteen 64-bit state words.
 *
 */
public class PseudoRandomSource {
    // Guard state; the checks that update it never change the returned values.
    public static int guardBaseA=81,guardValueA=0,guardStepA=1,guardDivisorA=2;
    public static int constantOne(){return 1;}
	private static final long MAGIC = 1181783497276652981L;

	/**
	 * Read both outside and inside the lock, so only the first caller runs the warm-up.
	 */
	public static boolean initialized;

	/**
	 * These are starting words; each mixState call overwrites one slot.
	 */
	public static long stateX0 = -9004254983942340972L;
	public static long stateX1 = 3179496772768935479L;
	public static long stateX2 = -3740042979807475759L;
	public static long stateX3 = 70416621382561550L;
	public static long stateX4 = -5865607579737381165L;
	public static long stateX5 = -4017282306473801002L;
	public static long stateX6 = 6454607566226077338L;
	public static long stateX7 = -2331844575735721942L;
	public static long stateX8 = -1111450188255360501L;
	public static long stateX9 = -1964590333102182609L;
	public static long stateX10 = 1600861171104627971L;
	public static long stateX11 = -5197767592002420030L;
	public static long stateX12 = 8819760180420608686L;
	public static long stateX13 = 7535258704634083568L;
	public static long stateX14 = 1251018935928309018L;
	public static long stateX15 = 3492162940981186218L;
	/**
	 * Points at the slot mixState last wrote; the first call reads slot 0 and writes slot 1, and
	 * the warm-up leaves it at 10.
	 */
	public static int cursor = 0;
	public static long saved = 16;
	
	public static Object lock = new Object();
	
	public static int nextValue() {
		
		//
		// WARNING: The method is NOT cryptographically secure, and
		// should not be used in any applications that deal with 
		// secrets.
		//

		// lazily advance the generator ten times, only once; afterwards the
		// last value produced is returned
		if (!initialized) {
			// The second check stops a thread that waited on the lock from repeating the warm-up.
			synchronized (lock) {
				if (!initialized) {
					for (int i = 0; i < 10; i++) {
						saved = mixState();
					}
					initialized = true;
				}
			}
		}
		// The cast keeps only the low 32 bits, so every later call returns the same int.
		return (int)saved;
	}

    /**
     * Indexes outside 0 to 15 read as 0.
     */
    public static long readState(int idx)
    {
        switch (idx)
        { // 0..15
            case 0: return stateX0;
            case 1: return stateX1;
            case 2: return stateX2;
            case 3: return stateX3;
            case 4: return stateX4;
            case 5: return stateX5;
            case 6: return stateX6;
            case 7: return stateX7;
            case 8: return stateX8;
            case 9: return stateX9;
            case 10: return stateX10;
            case 11: return stateX11;
            case 12: return stateX12;
            case 13: return stateX13;
            case 14: return stateX14;
            case 15: return stateX15;
            default: return 0;
        }
    }

    /**
     * Indexes outside 0 to 15 change nothing.
     */
    public static void writeState(int idx, long val)
    {
        switch (idx)
        {
            case 0: stateX0 = val; break;
            case 1: stateX1 = val; break;
            case 2: stateX2 = val; break;
            case 3: stateX3 = val; break;
            case 4: stateX4 = val; break;
            case 5: stateX5 = val; break;
            case 6: stateX6 = val; break;
            case 7: stateX7 = val; break;
            case 8: stateX8 = val; break;
            case 9: stateX9 = val; break;
            case 10: stateX10 = val; break;
            case 11: stateX11 = val; break;
            case 12: stateX12 = val; break;
            case 13: stateX13 = val; break;
            case 14: stateX14 = val; break;
            case 15: stateX15 = val; break;
        }
    }

    public static long mixState()
    {
        long a = 0;
        int c = 0;

        a = PseudoRandomSource.readState(PseudoRandomSource.cursor);
        // The mask wraps the cursor from 15 back to 0, so the slots form a ring.
        PseudoRandomSource.cursor = (PseudoRandomSource.cursor + 1) & 15;
        long b = PseudoRandomSource.readState(PseudoRandomSource.cursor);
        long t = b ^ (b << 31);
        c = PseudoRandomSource.cursor;
        long u = t ^ a;
if (((guardBaseA+constantOne())*guardBaseA)%guardDivisorA != guardValueA){guardBaseA=77;guardValueA=constantSeventyTwo();}
        long x = (a >> 30) ^ ((t >> 11) ^ u);
        // Replaces the slot b came from, so the next call reads this word as its a.
        writeState(c, x);

        // The multiply wraps on overflow, as long arithmetic does.
        return PseudoRandomSource.readState(PseudoRandomSource.cursor) * PseudoRandomSource.MAGIC;
    }

	public static int constantSeventyTwo(){return 72;}
}
