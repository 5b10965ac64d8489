package com.tortazo.threatmetrix.tmxauthenticationmodule;

import com.tortazo.threatmetrix.tmxauth.CharKeys;
import com.tortazo.threatmetrix.tmxauth.CharKeysExtra;
import com.tortazo.threatmetrix.tmxauth.RandomSeedSource;
import com.tortazo.threatmetrix.tmxauth.SeedGenerator;
import com.tortazo.threatmetrix.tmxauth.StringDecoder;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int BUILD_ID = 71;
    public static final String THIRDPARTY_CUSTOMER = "";
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;
    public static final String FULL_VERSION_NAME;
    public static final String JNI_FILENAME;


    public static int guardCount;
    public static int guardBase = 1;
    public static int guardTarget;

    public static int guardModulus() {
        try {
            return 2;
        } catch (Exception e) {
            throw e;
        }
    }

    public static int guardFallback() {
        return 66;
    }

    static {
        guardCount = 39;
        try {
            char packageKey = (char) (CharKeysExtra.getKey() ^ 0x9ebb53b2);
            if ((guardBase + guardCount) * guardCount % guardModulus() != guardTarget) {
                guardCount = guardFallback();
                guardTarget = 73;
            }

            LIBRARY_PACKAGE_NAME = StringDecoder.decryptTwoKey("", packageKey, (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c20), (char) (RandomSeedSource.getSeed() ^ 0x52d6be9e));
            BUILD_TYPE = StringDecoder.decryptTwoKey("", (char) (CharKeys.getKey() ^ 0x33625907), (char) (CharKeysExtra.getKey() ^ 0x9ebb536d), (char) (RandomSeedSource.getSeed() ^ 0x52d6be9b));
            FULL_VERSION_NAME = StringDecoder.decryptTwoKey("", (char) (RandomSeedSource.getSeed() ^ 0x52d6be87), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884cef), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c97));
            JNI_FILENAME = StringDecoder.decryptOneKey("", (char) (CharKeysExtra.getKey() ^ 0x9ebb53d2), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c94));
        } catch (Exception e) {
            throw e;
        }
    }
}
