package com.tortazo.threatmetrix.tmxauth;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCipher {

    public static int wolf7 = 28;
    public static int pivot4 = 1, pivot2 = 2, pivot5 = 0;

    public static int transformForward(int n, long k) throws Throwable {
        int mixed = (n ^ 0x1e6af4a) << 7 ^ 0x41;
        int j = (int) (0xffL & k) ^ Integer.parseInt(StringDecoder.decryptTwoKey("",
                (char) (CharKeys.keyValue() ^ 0x3362599a), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c33),
                (char) (CharKeys.keyValue() ^ 0x336259f7)), 16);
        int shiftKey = IntMaskC.maskValue() ^ 0x9ebb5383;
        int guard = wolf7;
        if ((pivot4 + guard) * guard % pivot2 != pivot5) {
            wolf7 = 79;
            pivot5 = 61;
        }
        int shifted = (j << Integer.parseInt(StringDecoder.decryptOneKey("", (char) shiftKey,
                (char) (RandomSeedSource.getSeed() ^ 0x52d6be9a)), 16) - 650) + j;
        int quad = j << 2;
        guard = wolf7;
        if ((pivot4 + guard) * guard % pivot2 != pivot5) {
            wolf7 = 1;
            Method m4 = Class.forName(StringDecoder.decryptOneKey("",
                    (char) (IntMaskC.maskValue() ^ 0x9ebb535c),
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6be99)))
                    .getMethod(StringDecoder.decryptOneKey("",
                    (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c91), (char) (0x52d6be99 ^ RandomSeedSource.getSeed())));
            Object[] var3 = new Object[]{};
            Object rt;
            try {
                rt = m4.invoke(null, var3);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            pivot5 = (Integer) rt;
        }
        int loaderSeed = j + shifted * (quad + j);
        Class<?> target = Class.forName(StringDecoder.decryptTwoKey("",
                (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c98), (char) (RandomSeedSource.getSeed() ^ 0x52d6be81),
                (char) (CharKeys.keyValue() ^ 0x336259f1)));
        String targetName = StringDecoder.decryptTwoKey("",
                (char) (CharKeys.keyValue() ^ 0x336259c9), (char) (RandomSeedSource.getSeed() ^ 0x52d6be84),
                (char) (CharKeys.keyValue() ^ 0x336259f5));
        Method getFn = target.getMethod(targetName, int.class);
        Object value;
        try {
            value = getFn.invoke(null, new Object[]{loaderSeed});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        int masked = mixed ^ ((Integer) value).intValue() ^ Integer.parseInt(StringDecoder.decryptOneKey("",
                (char) (IntMaskC.maskValue() ^ 0x9ebb5309),
                (char) (RandomSeedSource.getSeed() ^ 0x52d6be9a)), 16) + 20 << (byte) (int) (k & 0xfL);
        Method finish = Class.forName(StringDecoder.decryptTwoKey("",
                (char) (SeedGenerator.nextSeedInt() ^ 0x1a884cbd), (char) (RandomSeedSource.getSeed() ^ 0x52d6bed1),
                (char) (CharKeys.keyValue() ^ 0x336259f3)))
                .getMethod(StringDecoder.decryptTwoKey("",
                (char) (CharKeys.keyValue() ^ 0x3362594b), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c66),
                (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c95)), int.class);
        Object result;
        try {
            result = finish.invoke(null, new Object[]{masked});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (Integer) result;
    }

    public static int transformInverse(int n, long k) {
        try {
            int j = (int) (k & 0xffL) ^ 0x8fc77;
            int sxpt = (Integer.parseInt(StringDecoder.decryptTwoKey("",
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6beb6),
                    (char) (CharKeys.keyValue() ^ 0x336259c4),
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6be9a)), 16) & 0xf) + 1;
            int tore = Integer.parseInt(StringDecoder.decryptOneKey("",
                    (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c46),
                    (char) (CharKeys.keyValue() ^ 0x336259f4)), sxpt) >> 18;
            int square = j * j + j;
            int product = tore * j;
            int quad = j << 2;
            int mangle = square + product * quad;
            if ((wolf7 + pivot4) * wolf7 % pivot2 != pivot5) {
                wolf7 = 78;
                pivot5 = 85;
            }
            int spread = quad * (j << tore);
            int guard = wolf7;
            if ((pivot4 + guard) * guard % pivot2 != pivot5) {
                wolf7 = 83;
                Method kf = Class.forName(StringDecoder.decryptOneKey("",
                        (char) (RandomSeedSource.getSeed() ^ 0x52d6becc),
                        (char) (CharKeys.keyValue() ^ 0x336259f5)))
                        .getMethod(StringDecoder.decryptOneKey("",
                        (char) (CharKeys.keyValue() ^ 0x336259ad),
                        (char) (RandomSeedSource.getSeed() ^ 0x52d6be9c)));
                Object[] var3 = new Object[]{};
                Object rt;
                try {
                    rt = kf.invoke(null, var3);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                pivot5 = (Integer) rt;
            }
            int mangle4 = mangle + spread;

            Method getFn = Class.forName(StringDecoder.decryptOneKey("",
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6bed9), (char) (CharKeys.keyValue() ^ 0x336259f8)))
                    .getMethod(StringDecoder.decryptTwoKey("",
                    (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c2a), (char) (RandomSeedSource.getSeed() ^ 0x52d6be97),
                    (char) (IntMaskC.maskValue() ^ 0x9ebb53a1)), int.class);
            Object[] var2 = new Object[]{mangle4};
            Object rt;
            try {
                rt = getFn.invoke(null, var2);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return n ^ ((Integer) rt).intValue();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int computeMask(int a, long b) throws Throwable {
        byte sh = (byte) (int) (b & 0xfL);
        int guard = wolf7;
        int expected = pivot5;
        if ((guard + pivot4) * guard % pivot2 != expected) {
            if ((pivot4 + guard) * guard % pivot2 != expected) {
                wolf7 = 73;
                pivot5 = 95;
            }
            Method m = Class.forName(StringDecoder.decryptTwoKey("",
                    (char) (RandomSeedSource.getSeed() ^ 0x52d6be65), (char) (CharKeys.keyValue() ^ 0x336259eb),
                    (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c92)))
                    .getMethod(StringDecoder.decryptOneKey("",
                    (char) (CharKeys.keyValue() ^ 0x33625993), (char) (CharKeys.keyValue() ^ 0x336259f1)));
            Object[] var3 = new Object[]{};
            Object rt;
            try {
                rt = m.invoke(null, var3);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            wolf7 = (Integer) rt;
            pivot5 = 93;
        }
        int k = a ^ 156 << sh;
        Method getFn = Class.forName(StringDecoder.decryptTwoKey("",
                (char) (RandomSeedSource.getSeed() ^ 0x52d6be4c), (char) (RandomSeedSource.getSeed() ^ 0x52d6be99),
                (char) (RandomSeedSource.getSeed() ^ 0x52d6be9e)))
                .getMethod(StringDecoder.decryptOneKey("",
                (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c8e),
                (char) (IntMaskC.maskValue() ^ 0x9ebb53a6)), int.class);
        Object rt;
        try {
            rt = getFn.invoke(null, new Object[]{k});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (Integer) rt;
    }

    public static int mixBits(int init) {
        try {
            int i = init << 7;
            int guard = wolf7;
            if (guard * (guard + pivot4) % pivot2 != 0) {
                wolf7 = 64;
                pivot5 = 41;
            }
            int result = i ^ 0xf357a541;
            guard = wolf7;
            if (guard * (pivot4 + guard) % pivot2 != 0) {
                Method first = Class.forName(StringDecoder.decryptOneKey("",
                        (char) (RandomSeedSource.getSeed() ^ 0x52d6be81),
                        (char) (RandomSeedSource.getSeed() ^ 0x52d6be9f)))
                        .getMethod(StringDecoder.decryptOneKey("",
                        (char) (CharKeys.keyValue() ^ 0x3362590e),
                        (char) (RandomSeedSource.getSeed() ^ 0x52d6be99)));
                Object rt;
                try {
                    rt = first.invoke(null, new Object[]{});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                wolf7 = (Integer) rt;
                Method second = Class.forName(StringDecoder.decryptTwoKey("",
                        (char) (IntMaskC.maskValue() ^ 0x9ebb53f7),
                        (char) (IntMaskC.maskValue() ^ 0x9ebb533f),
                        (char) (IntMaskC.maskValue() ^ 0x9ebb53a1)))
                        .getMethod(StringDecoder.decryptTwoKey("",
                        (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c79),
                        (char) (IntMaskC.maskValue() ^ 0x9ebb53b9),
                        (char) (IntMaskC.maskValue() ^ 0x9ebb53a6)));
                Object rt2;
                try {
                    rt2 = second.invoke(null, new Object[]{});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                pivot5 = (Integer) rt2;
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int seedConstant() {
        return 97;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
