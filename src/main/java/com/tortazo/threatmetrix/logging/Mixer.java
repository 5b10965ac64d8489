/*
 * Abstract per-code-point handler with four operations, plus a static chooser that returns one of
 * three shared instances depending on which bits of a code point are set. The static initializer
 * creates the instances once. selectMixer reads them and also rewrites the static scratch fields,
 * which never affects which instance it returns.
 */
package com.tortazo.threatmetrix.logging;

public abstract class Mixer {
    public abstract int nextValue();

    public abstract boolean accepts(int code);

    public abstract int reduce(int code);

    public abstract int transform(int code);

    public static int modulus = 2;
    public static int offset;
    public static final Mixer narrowMixer;
    public static final Mixer wideMixer;
    public static int scratchA;
    public static int scratchB;
    public static final Mixer defaultMixer;

    static {
        scratchA = 94;
        offset = 1;
        narrowMixer = new ByteRangeRule();
        wideMixer = new CharCodec();
        SurrogateRangeRule surrogateMixer = new SurrogateRangeRule();
        int current = scratchA;
        if ((offset + current) * current % modulus != scratchB) {
            scratchA = seventeen();
            scratchB = seventeen();
        }
        current = scratchA;
        if ((offset + current) * current % modulus != scratchB) {
            scratchA = seventeen();
            scratchB = seventeen();
        }
        defaultMixer = surrogateMixer;
    }

    public static int seventeen() {
        return 17;
    }

    public static Mixer selectMixer(int codePoint) {
        // Zero is handled by the same mixer as values in 0x80..0x7FF.
        if (codePoint == 0) {
            return wideMixer;
        }
        // This holds for 0..0x7FF in the low 16 bits. Within that, a set bit in 0x780 means 0x80
        // or above, so 0x41 goes to narrowMixer and 0x3A9 to wideMixer. Bits above 0xFFFF are not
        // tested, so 0x10000 also reaches narrowMixer.
        if ((codePoint & 0xF800) == 0) {
            if ((codePoint & 0x780) != 0) {
                return wideMixer;
            }
            return narrowMixer;
        }
        // This block only rewrites scratchA and offset; the returned instance is fixed by the
        // tests above.
        int currentA = scratchA;
        int currentOffset = offset;
        int currentModulus = modulus;
        if ((currentA + currentOffset) * currentA % currentModulus != 0) {
            if (currentA * (currentOffset + currentA) % currentModulus != 0) {
                scratchA = 47;
                offset = 35;
            }
            scratchA = seventeen();
            offset = 14;
        }
        // Any value with a bit of 0xF800 set gets defaultMixer, for example 0x800 or any negative
        // int.
        return defaultMixer;
    }
}
