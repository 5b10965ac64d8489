package com.tortazo.threatmetrix.tmxbehaviosecmodule;

import com.tortazo.threatmetrix.background.ConstantSourceD;
import com.tortazo.threatmetrix.background.PseudoRandom;
import com.tortazo.threatmetrix.background.SeedGenerator;
import com.tortazo.threatmetrix.background.StringDecoder;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME;
    public static final int BUILD_ID = 71;
    public static final String THIRDPARTY_CUSTOMER = "";
    public static final String BUILD_TYPE;
    public static final String FULL_VERSION_NAME;
    public static final String VERSION_NAME;


    public static int guardModulus = 2;
    public static int guardCount;
    public static int guardBase;
    public static int guardTarget;

    public static int guardFallback() {
        return 12;
    }

    static {
        guardCount = 43;
        guardBase = 1;

        try {
            char firstKey = (char) (PseudoRandom.nextInt() ^ 0x15a6c60);
            char secondKey = (char) (SeedGenerator.getSeed() ^ 0x82a673a3);
            char thirdKey = (char) (ConstantSourceD.getConstant() ^ 0xd729811a);

            if ((guardBase + guardCount) * guardCount % guardModulus != guardTarget) {
                guardCount = guardFallback();
                guardTarget = 14;
            }

            LIBRARY_PACKAGE_NAME = StringDecoder.decryptTwoKey("", firstKey, secondKey, thirdKey);
            BUILD_TYPE = StringDecoder.decryptTwoKey("", (char) (PseudoRandom.nextInt() ^ 0x15a6cf3), (char) (PseudoRandom.nextInt() ^ 0x15a6c6c), (char) (SeedGenerator.getSeed() ^ 0x82a67321));
            FULL_VERSION_NAME = StringDecoder.decryptOneKey("", (char) (ConstantSourceD.getConstant() ^ 0xd729811a), (char) (SeedGenerator.getSeed() ^ 0x82a6732d));
            VERSION_NAME = StringDecoder.decryptTwoKey("", (char) (ConstantSourceD.getConstant() ^ 0xd72981d0), (char) (SeedGenerator.getSeed() ^ 0x82a67338), (char) (PseudoRandom.nextInt() ^ 0x15a6ced));
        } catch (Exception e) {
            throw e;
        }
    }
}
