package com.tortazo.threatmetrix;

import android.util.Pair;

import com.tortazo.threatmetrix.tmxauth.ModuleResult;
import com.tortazo.threatmetrix.tmxauth.RandomSeedSource;
import com.tortazo.threatmetrix.tmxauth.SeedGenerator;
import com.tortazo.threatmetrix.tmxauth.CharKeys;
import com.tortazo.threatmetrix.tmxauth.StringDecoder;
import com.tortazo.threatmetrix.tmxauth.IntMaskC;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TMXAuthenticationInitializer implements TMXModuleInitializerInterface {
    public static int suppress = 1;
    public static int spliceMarker32 = 96;
    public static int spliceExpected;
    public static int spliceModulus = 2;

    public static int spliceReset() {
        return 36;
    }

    public static int spliceDivisor() {
        return 2;
    }

    @Override
    public String getModuleVersion() {
        try {
            int s1 = RandomSeedSource.getSeed();
            int marker = spliceMarker32;
            if ((suppress + marker) * marker % spliceModulus != spliceExpected) {
                spliceMarker32 = spliceReset();
                spliceExpected = 22;
            }
            char key1 = (char) (s1 ^ 0x52d6bee4);
            char key2 = (char) (RandomSeedSource.getSeed() ^ 0x52d6be9d);
            return StringDecoder.decryptOneKey("", key1, key2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getNativeLibName() {
        try {
            char key1 = (char) (SeedGenerator.nextSeedInt() ^ 0x1a884cc1);
            int s2 = SeedGenerator.nextSeedInt();
            char key2 = (char) (s2 ^ 0x1a884c94);
            int marker = spliceMarker32;
            if ((suppress + marker) * marker % spliceDivisor() != spliceExpected) {
                spliceMarker32 = spliceReset();
                spliceExpected = 28;
            }
            return StringDecoder.decryptOneKey("", key1, key2);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Pair<String, Object> initialize() {
        try {
            int test = 5;
            try {
                // Always throws ArithmeticException; the real work runs in the handler.
                while (true) {
                    test /= 0;
                }
            } catch (Exception e) {
                Method m = Class.forName(StringDecoder.decryptTwoKey("",
                        (char) (SeedGenerator.nextSeedInt() ^ 0x1a884ced),
                        (char) (CharKeys.keyValue() ^ 0x336259b8),
                        (char) (CharKeys.keyValue() ^ 0x336259f5)))
                        .getMethod(StringDecoder.decryptOneKey("",
                        (char) (SeedGenerator.nextSeedInt() ^ 0x1a884cf3),
                        (char) (CharKeys.keyValue() ^ 0x336259f6)));
                Object[] args = new Object[]{};
                try {
                    m.invoke(null, args);
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
                ModuleResult moduleResult = new ModuleResult();
                String para1 = StringDecoder.decryptOneKey("",
                        (char) (IntMaskC.maskValue() ^ 0x9ebb5327),
                        (char) (IntMaskC.maskValue() ^ 0x9ebb53a5));
                return new Pair<>(para1, moduleResult.buildMethodIndex());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
