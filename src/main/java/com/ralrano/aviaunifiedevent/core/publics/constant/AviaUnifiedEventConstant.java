/*
 * Holds the platform name strings and the enums for platform, priority, log level and build mode
 * that the rest of the library shares.
 */
package com.ralrano.aviaunifiedevent.core.publics.constant;

public class AviaUnifiedEventConstant {
    /**
     * The None name is the four-letter text "null", not a null reference.
     */
    public final static String PlatformNameNone = "null";
    public final static String PlatformNameAll = "All";
    public final static String PlatformNameOneData = "OneData";
    public final static String PlatformNameAppsFlyer = "AppsFlyer";
    public final static String PlatformNameFacebook = "Facebook";

    public enum AviaUnifiedEventPlatform {
        /**
         * Each named platform takes its own bit, 1, 2 and 4, and All is 255, which has all eight
         * low bits set and so includes all three.
         */
        None(0),
        OneData(1 << 0),
        AppsFlyer(1 << 1),
        Facebook(1 << 2),
        All(255);

        private int value;

        AviaUnifiedEventPlatform(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AviaUnifiedEventPriority {
        /**
         * Max and Min sit at the int extremes, so in ascending order they fall before and after
         * the platform entries numbered 1 to 4.
         */
        Max(Integer.MIN_VALUE),
        AppsFlyer(1),
        Facebook(2),
        Adjust(3),
        OneData(4),
        Min(Integer.MAX_VALUE);

        private int value;

        AviaUnifiedEventPriority(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AviaUnifiedEventLogLevel {
        /**
         * The constant manager turns logging on for any level above 0, so only None turns it off.
         */
        None(0), Error(1), Info(2), Debug(3);
        private int value;

        AviaUnifiedEventLogLevel(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AviaUnifiedEventMode {
        Debug,
        Release,
    }
}
