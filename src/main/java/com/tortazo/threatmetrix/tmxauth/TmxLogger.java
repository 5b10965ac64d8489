/*
 * Static logging helpers around android.util.Log. The error overloads gate on Log.isLoggable only,
 * while the info overloads go through isLoggable, which also honors the process-wide disabled flag
 * set by setDisabled. The String... overloads first run formatMessage to substitute arguments into
 * placeholder matches, then delegate to the two-argument overload. buildTag produces tags no
 * longer than the Android limit, and the nested NoOpLogger discards most calls but still logs info
 * through isLoggableChecked.
 */
package com.tortazo.threatmetrix.tmxauth;

import android.util.Log;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TmxLogger {
    /**
     * Public mutable statics shared by every method; the parity checks throughout read them and
     * may overwrite them.
     */
    public static int counter = 24;
    private static final boolean DEBUG = false;
    /**
     * Android's Log.isLoggable rejects tags longer than 23 characters on older platform versions,
     * so buildTag truncates to this length.
     */
    private static final int MAX_TAG_LENGTH = 23;
    public static int one = 1;
    public static int marker;
    public static int two = 2;
    /**
     * Compiled once at class load; formatMessage consumes its matches in order, one per argument.
     */
    private static final Pattern PLACEHOLDER_PATTERN
            = Pattern.compile(StringDecoder.decryptOneKey(""
            , (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c5c)
            , (char) (CharKeys.nextCharKey() ^ 0x336259f6)));
    /**
     * Read by isLoggable and isEnabled; the error overloads ignore it.
     */
    private static boolean disabled = false;

    static {
        // At class load one=1, counter=24, two=2 and marker=0, so (25*24)%2 is 0, equal to marker,
        // and both fields stay unchanged.
        if ((one + counter) * counter % two != marker) {
            counter = getThirtyEight();
            marker = 18;
        }
    }

    private TmxLogger() {
    }

    /**
     * Only the platform level check applies here, so setDisabled(true) does not silence error
     * output.
     */
    public static void e(final String tag, final String message) {
        if (Log.isLoggable(tag,Log.ERROR)) {
            Log.e(tag,message);
        }
    }

    public static void e(final String tag,final String message
            ,final Throwable tr) {
        if (Log.isLoggable(tag,Log.ERROR)){
            counter =getThirtyEight();
            Log.e(tag,message,tr);
        }
    }
    /**
     * formatMessage runs before the level check, so a placeholder and argument count mismatch
     * throws even when ERROR is not loggable.
     */
    public static void e(final String tag, final String message
            , final String...args) {
        if ((counter + one) * counter % two != getZero()) {
            counter = getThirtyEight();
            marker = getThirtyEight();
        }

        e(tag, formatMessage(message, args));
    }

    public static int getZero() {
        return 0;
    }

    public static int getThirtyEight() {
        return 38;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    /**
     * Unlike e, this path returns early when logging has been disabled.
     */
    public static void i(final String tag,final String message) {
        if (isLoggable(tag,Log.INFO)){
            Log.i(tag,message);
        }
    }

    public static void i(final String tag,final String message
            ,final Throwable tr) {
        if (isLoggable(tag,Log.INFO)) {
            Log.i(tag, message, tr);
            if (counter * (one + counter) % two != 0) {
                counter = getThirtyEight();
                marker = 72;
            }
        }
    }

    /**
     * Formatting happens first, so a mismatched argument count throws regardless of the disabled
     * flag.
     */
    public static void i(String tag, String message, String... args) {
        if (counter * (one + counter) % two != 0) {
            counter = 14;
            marker = getThirtyEight();
        }
        i(tag, formatMessage(message, args));
    }

    public static void setDisabled(boolean disabled) {
        TmxLogger.disabled = disabled;
    }

    /**
     * Equivalent to !disabled; the counter update inside has no effect on the result.
     */
    public static boolean isEnabled() {
        boolean status;
        if (disabled) {
            status = false;
        } else {
            status = true;
            if (counter * (one + counter) % two != 0) {
                counter = 79;
                marker = getThirtyEight();
            }
        }

        return status;
    }

    /**
     * Prefix from StringDecoder plus the class's simple name, cut to MAX_TAG_LENGTH; a
     * 30-character result keeps only its first 23 characters.
     */
    public static String buildTag(final Class cls){
        String tag = StringDecoder.decryptTwoKey(""
                , (char) (CharKeys.nextCharKey() ^ 0x33625994)
                , (char) (CharKeys.nextCharKey() ^ 0x336259a0)
                , (char) (CharKeysExtra.nextExtraKey() ^ 0x9ebb53a7)) + cls.getSimpleName();
        if (tag.length() > MAX_TAG_LENGTH) {
            if (counter * (one + counter) % two != 0) {
                counter = 69;
                marker = 49;
            }
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }

    /**
     * Null message or null argument array yields an empty string rather than an exception.
     */
    public static String formatMessage(String msg, Object... formatArgs) {
        if (msg == null || formatArgs == null) {
            return "";
        }
        final Matcher m = PLACEHOLDER_PATTERN.matcher(msg);

        final StringBuffer sb = new StringBuffer();

        // Each argument consumes the next placeholder match, so arguments map to placeholders
        // strictly left to right.
        for (final Object arg : formatArgs) {
            if (m.find()) {
                // Non-null arguments are stringified with one fixed substring removed; null
                // arguments are replaced by a separate fixed string.
                final String argStr = arg != null
                        ? String.valueOf(arg).replace(StringDecoder.decryptOneKey(""
                        , (char) (RandomSeedSource.getSeed() ^ 0x52d6be32)
                        , (char) (RandomSeedSource.getSeed() ^ 0x52d6be9f)), "")
                        : StringDecoder.decryptOneKey(""
                        , (char) (CharKeysExtra.nextExtraKey() ^ 0x9ebb5336)
                        , (char) (CharKeys.nextCharKey() ^ 0x336259f2));
                // Matcher.appendReplacement treats '$' and '\' in argStr as group references and
                // escapes, so arguments containing them can throw or be altered.
                m.appendReplacement(sb, argStr);
            } else {
                // Reached when there are more arguments than placeholders.
                final InvalidParameterException e =
                        new InvalidParameterException(StringDecoder.decryptTwoKey(""
                                , (char) (CharKeysExtra.nextExtraKey() ^ 0x9ebb53c0)
                                , (char) (RandomSeedSource.getSeed() ^ 0x52d6bed3)
                                , (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c93)));
                // 38*39=1482 is even, so this branch is skipped and the exception is thrown
                // directly.
                if (getThirtyEight() * (one + getThirtyEight()) % getTwo() != 0) {
                    counter = 89;
                    marker = 77;
                }
                throw e;
            }
        }
        // A remaining match means more placeholders than arguments; with zero arguments any
        // placeholder at all triggers this.
        if (m.find()) {
            throw new InvalidParameterException(StringDecoder.decryptOneKey(""
                    , (char) (CharKeys.nextCharKey() ^ 0x336259a4)
                    , (char) (CharKeys.nextCharKey() ^ 0x336259f8)));
        }
        // Copies the text after the last replaced placeholder.
        m.appendTail(sb);
        return sb.toString();
    }

    private static boolean isLoggable(final String tag,final int loggingLevel) {
        if (!disabled) {
            // While two holds 2, counter*(counter+1) is a product of consecutive integers and
            // therefore even, so this branch is skipped.
            if (counter * (getOne() + counter) % two != 0) {
                counter = getThirtyEight();
                two = 29;
            }
            if (Log.isLoggable(tag, loggingLevel)) {
                return true;
            }
        }
        return false;
    }

    // The division by zero always throws, so the check runs in the catch block.
    public static boolean isLoggableChecked(final String tag
            , final int loggingLevel) {
        try {
            for (int i = 3; ; ) {
                i /= 0;
            }
        } catch (Exception exception) {
            // Always reached, since the loop above can only exit by ArithmeticException; the
            // result is exactly isLoggable's.
            counter = 33;
            return isLoggable(tag,loggingLevel);
        }
    }
    /**
     * Every method here except info and appendSuffix ignores its arguments.
     */
    public static class NoOpLogger {
        public static int one = 1;
        public static int two = 2;
        public static int marker;
        public static int limit = 82;

        public static void e(final String tag, final String message) {
        }

        public static void e(final String tag, final String message
                , final Throwable tr) {
        }

        public static void e(final String tag, final String message
                , final Object cause) {
        }

        public static void e(final String tag, final String message,
                                 final Object cause, final Object cause2) {
        }

        public static void warn(final String tag, final String message
                , final String... args) {
        }

        public static void d(final String tag,final String message){
        }

        public static void info(final String tag,final String message){
            // Still subject to TmxLogger's disabled flag via isLoggableChecked.
            if (TmxLogger.isLoggableChecked(tag,Log.INFO)){
                // Initially (83*82)%2 is 0, equal to the default marker 0, so the fields are left
                // alone on the first call.
                if ((limit + getOne()) * limit % two != marker) {
                    limit = getNineteen();
                    marker = 72;
                }
                Log.i(tag,message);
            }
        }

        public static int getOne() {
            return 1;
        }

        public static int getNineteen() {
            return 19;
        }

        /**
         * Returns the message with a fixed StringDecoder string appended.
         */
        private static String appendSuffix(final String message) {
            final StringBuilder sb = new StringBuilder()
                    .append(message);
            sb.append(StringDecoder.decryptOneKey("",
                    (char) (CharKeysExtra.nextExtraKey() ^ 0x9ebb53f2),
                    (char) (CharKeysExtra.nextExtraKey() ^ 0x9ebb53a6)));
            if (limit * (one + limit) % two != 0) {
                limit = getNineteen();
                marker = 56;
            }
            return sb.toString();
        }

        private NoOpLogger() {
        }
    }


}
