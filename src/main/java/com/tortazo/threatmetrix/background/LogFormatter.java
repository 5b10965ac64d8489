/*
 * Builds log tags and messages and writes info-level entries through android.util.Log. The static
 * initializer compiles placeholderPattern from a decoded string; format then walks that pattern
 * over the format string, replacing one match per argument in order and requiring the counts to
 * agree exactly. tagFor prefixes a class's simple name and trims it to maxTagLength, and logInfo
 * writes only when the tag's INFO level is enabled. The nested Logger2 accepts debug and error
 * calls and discards them.
 */
package com.tortazo.threatmetrix.background;

import android.util.Log;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats log messages by emplacing variables in the specified string.
 */
public final class LogFormatter {
    public static int stateD = 7;
    public static int stateB = 2;
    public static int stateC = 1;
    public static int stateA;

    static {
        // "throw null" always lands in the handler, which finishes the setup
        try {
            // Throwing null raises a NullPointerException, which the Exception handler catches, so
            // the static final placeholderPattern is assigned exactly once here; format relies on
            // it being set.
            throw null;
        } catch (Exception e) {
            stateD = constantTwentySix();
            placeholderPattern = Pattern.compile(StringDecoder.decodeWithThreeKeys("",
                    (char) (ConstantSourceD.nextMask() ^ 0xd7298167),
                    (char) (SeedGenerator.getSeed() ^ 0x82a67350),
                    (char) (PseudoRandom.nextInt() ^ 0x15a6ceb)));
        }
    }

    public static int constantTwentySix() {
        return 26;
    }

    private LogFormatter() {
        // static class - private constructor
    }

    public static String tagFor(Class clazz) {
        String value = StringDecoder.decodeWithTwoKeys("", (char) (SeedGenerator.getSeed() ^ 0x82a67319),
                (char) (SeedGenerator.getSeed() ^ 0x82a67320)) + clazz.getSimpleName();
        // The decoded prefix plus the simple name can run past the limit; a 30-character result,
        // for example, is cut to its first 23 characters.
        if (value.length() > maxTagLength) {
            value = value.substring(0, maxTagLength);
            // the exceptions below are thrown and caught on purpose and change nothing
            int divisor = 3;
            try {
                while (true) {
                    // Integer division by zero throws ArithmeticException on the first pass, so
                    // the loop body never repeats.
                    divisor /= 0;
                }
            } catch (Exception e) {
                try {
                    int[] test = new int[0 - 1];
                } catch (Exception f) {
                    try {
                        int[] test = new int[0 - 1];
                    } catch (Exception g) {

                    }
                }
            }
        }
        return (value);
    }

    public static void logInfo(String tag, String value) {
        // the allocation always throws; the handler does the logging
        try {
            int[] test = new int[0 - 1];
        } catch (Exception e) {
            // Nothing is written when the tag's level is below INFO; the message is passed through
            // unchanged.
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, value);
            }
        }


    }

    private static final boolean debugEnabled = false;

    public static String format(String format, Object... arguments) {
        // A null format or a null argument array yields an empty string rather than an exception;
        // an empty array returns the format as is unless it contains a placeholder.
        if (format == null || arguments == null) {
            return "";
        }

        Matcher m = placeholderPattern.matcher(format);
        StringBuffer sb = new StringBuffer();

        for (Object argument : arguments) {
            // Each argument consumes the next match; with two arguments and one placeholder the
            // second find fails and the else branch throws.
            if (m.find()) {
                // A null argument is replaced by a fixed decoded text; any other is turned into a
                // string with a decoded substring removed, and appendReplacement then treats '$'
                // and '\' in that text as group references and escapes.
                m.appendReplacement(sb, argument == null
                        ? StringDecoder.decodeWithThreeKeys("", (char) (PseudoRandom.nextInt() ^ 0x15a6ca4),
                        (char) (ConstantSourceD.nextMask() ^ 0xd7298143),
                        (char) (SeedSource.seedValue() ^ 0xe8aab6c8))
                        : String.valueOf(argument).replace(StringDecoder.decodeWithTwoKeys("",
                        (char) (SeedSource.seedValue() ^ 0xe8aab612),
                        (char) (SeedGenerator.getSeed() ^ 0x82a6732c)), ""));
            } else {
                throw new InvalidParameterException(StringDecoder.decodeWithThreeKeys("",
                        (char) (ConstantSourceD.nextMask() ^ 0xd72981bb),
                        (char) (SeedGenerator.getSeed() ^ 0x82a67352),
                        (char) (ConstantSourceD.nextMask() ^ 0xd729811d)));
            }
        }

        // A placeholder left after the last argument is also rejected, so arguments and
        // placeholders must match one for one.
        if (m.find()) {
            throw new InvalidParameterException(StringDecoder.decodeWithTwoKeys("",
                    (char) (ConstantSourceD.nextMask() ^ 0xd72981e4),
                    (char) (SeedGenerator.getSeed() ^ 0x82a67323)));
        }

        if (stateD * (stateC + stateD) % stateB == stateA) {

        } else {
            stateD = 63;
            stateA = 74;
        }
        // Copies the text after the last replaced placeholder.
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * The longest tag tagFor returns.
     */
    private static final int maxTagLength = 23;
    private static final Pattern placeholderPattern;

    /**
     * Logging calls that do nothing.
     */
    public static class Logger2 {
        public static int stateC = 2;
        public static int stateA = 95;
        public static int stateB;

        public static int constantOne() {
            return 1;
        }

        public static int constantFortyFour() {
            return 44;
        }

        private Logger2() {
            // static class - private constructor
        }

        public static void d(String tag, String value) {
        }

        public static void e(String tag, String value) {
        }

        public static void e(final String tag,
                             final String value,
                             final Object argument) {
        }

        public static void e(final String tag,
                             final String value,
                             final Object argument1,
                             final Object argument2) {
        }

        /**
         * Returns a string with characters added after the original log tag.
         *
         * @param tag the tag.
         * @return the modified tag.
         */
        private static String withSuffix(String tag) {
            return tag + StringDecoder.decodeWithTwoKeys("", (char) (SeedSource.seedValue() ^ 0xe8aab676),
                    (char) (ConstantSourceD.nextMask() ^ 0xd7298119));
        }

    }
}
