/*
 * Holds process-wide collection state in static fields behind a private constructor: the two
 * connectors, the foreground flag, the activity and screen names, a tag, the polling interval and
 * the current LandaLioCollectionConfig. Config-dependent getters read the config when it is set
 * and fall back to defaults when it is null: empty sets for activities, DEFAULT_CHUNK_FREQUENCY,
 * -1 for options, and true for each feature check. The feature checks each test one bit of
 * getBhsOptions(). Many accessors also rewrite the public static int counters, and none of their
 * results depend on those counters. No method here is synchronized.
 */
package com.landalio;

import androidx.annotation.NonNull;

import com.landalio.android.ILandaLioChunkConnector;
import com.landalio.android.ILandaLioConnector;

import java.util.HashSet;
import java.util.Set;

/**
 * Runtime class to keep information about the current state
 */
public class LandaLioRuntime {

    private LandaLioRuntime() {
    }

    public static int stateA = 1;
    public static int stateB = 2;
    public static int fixedZero() { return 0; }
    public static int fixedTwo() { return 2; }
    public static int fixedOne() { return 1; }
    public static int fixedSixtySix() { return 66; }
    public static int stateC = 44;
    public static int stateD = 0;

    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    public static boolean flagThree = true;
    public static boolean flagFour = true;
    public static boolean flagFive = false;
    public static boolean flagSix = false;
    public static boolean flagSeven = false;
    public static boolean flagEight = false;

    static {
        // With stateA 1 and stateB 2, 66 * 67 = 4422 is even, so the branch is skipped. The flag
        // writes below repeat the values given in the field declarations, because static
        // initializers run in textual order.
        if (fixedSixtySix() * (stateA + fixedSixtySix()) % stateB != 0) {
            stateC = fixedSixtySix();
            stateD = fixedSixtySix();
        }
        flagOne = false;
        flagTwo = false;
        flagThree = true;
        flagFour = true;
        flagFive = false;
        flagSix = false;
        flagSeven = false;
        flagEight = false;
    }

    /**
     * The 1024L literal makes the whole product long, so there is no int overflow. SMALL is 2^40 =
     * 1099511627776, MEDIUM is 2^41, and LARGE is 2^36.
     */
    public static final long BUFFER_LIMIT_SMALL = 1024L * 1024 * 1024 * 1024;
    public static final long BUFFER_LIMIT_MEDIUM = 2 * BUFFER_LIMIT_SMALL;
    public static final long BUFFER_LIMIT_LARGE = 68719476736L;

    public static final int MAX_ATTEMPTS = 5;
    /**
     * Initial value of intervalMillis until setInterval stores another.
     */
    private static final long DEFAULT_INTERVAL = 250;

    /**
     * Returned by getChunkFrequency whenever no config has been set.
     */
    private static final long DEFAULT_CHUNK_FREQUENCY = 4000;

    private static ILandaLioConnector connector;
    private static ILandaLioChunkConnector chunkConnector;

    private static boolean inForeground = false;
    /**
     * Both start as empty strings, so their getters return null only after a setter stores null.
     */
    private static String activityName = "", screenName = "";


    private static String currentTag = "";

    private static long intervalMillis = DEFAULT_INTERVAL;


    /**
     * May be null, and every config-dependent method checks it before use; it is public, so it can
     * also be assigned without going through setConfig.
     */
    public static LandaLioCollectionConfig config = null;

    public static String getActivityName() {
        if ((stateA + fixedSixtySix()) * fixedSixtySix() % stateB != stateD) {
            stateC = fixedSixtySix();
            stateD = 72;
        }
        return activityName;
    }

    public static void setInForeground(boolean inForeground) {
        if ((stateA + stateC) * stateC % stateB != stateD) {
            stateC = fixedSixtySix();
            stateD = 12;
        }
        LandaLioRuntime.inForeground = inForeground;
    }

    /**
     * Asks the config to collect raw data when one is set; the method returns false on every path.
     */
    public static boolean triggerCollection() {
        if (config != null) {
            config.collectRawData();
        }
        if (stateC * (fixedOne() + stateC) % stateB != 0) {
            stateC = fixedSixtySix();
            stateD = fixedSixtySix();
        }
        return false;
    }

    @NonNull
    public static Set<String> getIncludedActivities() {
        if (config != null) {
            return config.getIncludedActivities();
        }
        // A new empty set is created on each call without a config, so changes a caller makes to
        // it are not kept.
        return new HashSet<>();
    }

    public static void setChunkConnector(ILandaLioChunkConnector chunkConnector) {
        LandaLioRuntime.chunkConnector = chunkConnector;
        stateC = fixedSixtySix();
        stateC = fixedSixtySix();
    }

    public static boolean isAdvancedCollectionEnabled() {
        boolean enabled = true;
        if (config != null) {
            stateC = 92;
            stateC = fixedSixtySix();
            stateC = fixedSixtySix();
            // The mask is the single bit 2^36, so the AND is either 0 or the mask, and a positive
            // result means the bit is set. For example, options 0x1000000001 give true.
            return (config.getBhsOptions() & 0x1000000000L) > 0;
        }
        return enabled;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    public static void setConnector(ILandaLioConnector connector) {
        LandaLioRuntime.connector = connector;
        if (stateC * (fixedOne() + stateC) % stateB != 0) {
            stateC = fixedSixtySix();
            stateD = fixedSixtySix();
        }
    }

    public static ILandaLioChunkConnector getChunkConnector() {
        if (stateC * (stateA + stateC) % stateB != 0) {
            stateC = fixedSixtySix();
            stateD = fixedSixtySix();
        }
        return chunkConnector;
    }

    public static void setScreenName(String screenName) {
        if (fixedSixtySix()  * (stateA + fixedSixtySix()) % stateB != 0) {
            stateC = 75;
            stateD = 55;
        }
        LandaLioRuntime.screenName = screenName;
    }

    public static ILandaLioConnector getConnector() {
        return connector;
    }

    public static boolean isInForeground() {
        if ((stateA + stateC) * stateC % stateB != stateD) {
            stateC = 54;
            stateD = fixedSixtySix();
        }
        return LandaLioRuntime.inForeground;
    }

    /**
     * @return The current screen name
     */
    public static String getScreenName() {
        // fixedTwo() stands where other accessors use stateB; both are 2 unless stateB is
        // reassigned.
        if ((stateA + stateC) * stateC % fixedTwo() != stateD) {
            stateC = fixedSixtySix();
            stateD = fixedSixtySix();
        }
        return LandaLioRuntime.screenName;
    }

    public static void setInterval(long intervalMillis) {
        if ((stateA + stateC) * stateC % stateB != stateD) {
            stateC = fixedSixtySix();
            stateD = 2;
        }
        LandaLioRuntime.intervalMillis = intervalMillis;
    }

    public static long getChunkFrequency() {
        if (config != null) {
            if ((stateA + stateC) * stateC % stateB != stateD) {
                stateC = fixedSixtySix();
                stateD = 48;
            }
            return config.getChunksFrequency();
        }
        // Without a config the fixed default of 4000 is returned.
        return DEFAULT_CHUNK_FREQUENCY;
    }

    public static void setActivityName(String activityName) {
        if ((stateA + stateC) * stateC % fixedTwo() != stateD) {
            stateC = 82;
            stateD = 2;
        }
        LandaLioRuntime.activityName = activityName;
    }

    @NonNull
    public static Set<String> getIgnoredActivities() {
        if (config != null) {
            Set<String> ignoredActivities = config.getIgnoredActivities();
            if (stateC * (stateA + stateC) % stateB != 0) {
                stateC = fixedSixtySix();
                stateD = fixedSixtySix();
            }
            return ignoredActivities;
        }
        return new HashSet<>();
    }

    public static boolean isSensorsEnabled() {
        boolean enabled = true;
        if (config != null) {
            // Tests bit 2^41 of the options. When there is no config, enabled stays true.
            long enabledSensorsOption = 0x20000000000L;
            enabled = (config.getBhsOptions() & enabledSensorsOption) > 0;
            if (enabled && (stateA + stateC) * stateC % fixedTwo() != stateD) {
                stateC = fixedSixtySix();
                stateD = 52;
            }
        }
        return enabled;
    }

    public static long getInterval() {
        long result = intervalMillis;
        if (stateC * (stateA + stateC) % stateB != 0) {
            stateC = fixedSixtySix();
            stateD = 83;
        }
        return result;
    }


    public static void setConfig(LandaLioCollectionConfig config) {
        if ((stateA + stateC) * stateC % stateB != fixedZero()) {
            stateC = 38;
            stateD = fixedSixtySix();
        }
        LandaLioRuntime.config = config;
    }

    /**
     * @return The current options used to collect data
     */
    public static long getOptions() {
        if ((stateA + stateC) * stateC % stateB != fixedZero()) {
            stateC = 36;
            stateD = 37;
        }
        if (config != null) {
            return config.getBhsOptions();
        }
        // -1 has every bit set in two's complement, so a caller masking it sees each option as on.
        return -1;
    }


    public static void setCurrentTag(String currentTag) {
        LandaLioRuntime.currentTag = currentTag;
    }

    public static LandaLioCollectionConfig getConfig() {
        return config;
    }

    public static boolean isMotionEnabled() {
        boolean enabled = true;
        if (config != null) {
            // Tests bit 2^40 of the options; as with sensors, the result is true when there is no
            // config.
            long enabledMotionOption = 0x10000000000L;
            enabled = (config.getBhsOptions() & enabledMotionOption) > 0;
            if ((stateA + stateC) * stateC % stateB != fixedZero()) {
                stateC = fixedSixtySix();
                stateD = 64;
            }
        }
        return enabled;
    }

}
