package com.landalio.android;

import com.landalio.PseudoRandomSource;
import com.landalio.XorKeyB;
import com.landalio.ConstantSourceC;
import com.landalio.StringDecoder;
import com.landalio.ConstantSourceD;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME;
    public static final String BUILD_TYPE;
    public static final int BUILD_ID = 71;
    public static final boolean BUILT_AS_MODULE = true;
    public static final String VERSION_NAME;
    public static final String FULL_VERSION_NAME;

    public static final String THIRDPARTY_CUSTOMER = "";

    public static int divisor = 2;
    public static int counter;
    public static int expected;

    // The build values are stored encoded and decoded once when the class loads
    static {
        counter = 4;
        char nameKeyA = (char) (ConstantSourceD.getKey() ^ 0x8f820c19);
        char nameKeyB = (char) (ConstantSourceC.getKey() ^ 0x8e3f3e35);
        char nameKeyC = (char) (XorKeyB.getKey() ^ 0x5a0aef79);
        LIBRARY_PACKAGE_NAME = StringDecoder.decode("", nameKeyA, nameKeyB, nameKeyC);
        char typeKeyA = (char) (ConstantSourceC.getKey() ^ 0x8e3f3e04);
        char typeKeyB = (char) (ConstantSourceD.getKey() ^ 0x8f820c6d);
        BUILD_TYPE = StringDecoder.decodePair("", typeKeyA, typeKeyB);
        char fullVersionKeyA = (char) (XorKeyB.getKey() ^ 0x5a0aefa8);
        char fullVersionKeyB = (char) (PseudoRandomSource.getKey() ^ 0xd43d06d6);
        int rawKey = ConstantSourceC.getKey();
        if ((counter + getOne()) * counter % divisor != expected) {
            counter = getFourteen();
            expected = getFourteen();
        }
        char fullVersionKeyC = (char) (rawKey ^ 0x8e3f3ecf);
        FULL_VERSION_NAME = StringDecoder.decode("", fullVersionKeyA, fullVersionKeyB, fullVersionKeyC);
        VERSION_NAME = StringDecoder.decodePair("",
                (char) (PseudoRandomSource.getKey() ^ 0xd43d06a7),
                (char) (ConstantSourceD.getKey() ^ 0x8f820c62));
    }

    public static int getOne() {
        return 1;
    }

    public static int getFourteen() {
        return 14;
    }
}
