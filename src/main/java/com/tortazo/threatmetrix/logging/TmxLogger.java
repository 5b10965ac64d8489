package com.tortazo.threatmetrix.logging;

import android.util.Log;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for logging within the ThreatMetrix SDK.
 *
 * <p>Info logging can be switched off with {@link #setLoggingDisabled(boolean) setLoggingDisabled};
 * error logging only depends on {@link Log#isLoggable(String, int)}.</p>
 */
public final class TmxLogger {

   private static final boolean DEBUG_MODE = false;

   /**
    * Set to true to suppress info logging from the SDK.
    */
   private static boolean loggingDisabled = false;

   /**
    * Longest tag returned by {@link #getLogTag(Class)}.
    */
   private static final int MAX_TAG_LENGTH = 23;

   private static final Pattern placeholderPattern =
           Pattern.compile(StringDecoder.decodeString(
                   "", (char) (KeySource.getKey() ^ 0xce25954e),
                   (char) (KeyTable.getKey() ^ 0x7b87bd1c)));

   private TmxLogger() { }

   public static void e(String tag, String message) {
      if (Log.isLoggable(tag, Log.ERROR)) {
         Log.e(tag, message);
      }
   }

   public static void e(String tag, String message, Throwable throwable) {
      if (Log.isLoggable(tag, Log.ERROR)) {
         Log.e(tag, message, throwable);
      }
   }

   public static void e(String tag, String message, String... strings) {
      e(tag, formatMessage(message, strings));
   }
   
   public static void i(String tag, String message) {
      if (isLoggable(tag, Log.INFO)) {
         Log.i(tag, message);
      }
   }

   public static void i(String tag, String message, Throwable throwable) {
      if (isLoggable(tag, Log.INFO)) {
         Log.i(tag, message, throwable);
      }
   }

   public static void i(String tag, String message, String... strings) {
      i(tag, formatMessage(message, strings));
   }

   /**
    * Substitutes each argument, in order, into the next placeholder of the format.
    */
   public static String formatMessage(String format, Object... args) {

      if (format == null || args == null) {
         return "";
      }

      // Validate number of placeholders match number of arguments
      Matcher matcher = placeholderPattern.matcher(format);
      StringBuffer buffer = new StringBuffer();
      for (Object arg : args) {
         if (!matcher.find()) {
            throw new InvalidParameterException(StringDecoder.decodeMessage("", (char) (KeyMask.getKey() ^ 0x1e0ffe71), (char) (KeyMask.getKey() ^ 0x1e0ffed5), (char) (KeyTable.getKey() ^ 0x7b87bd1a)));
         }
         matcher.appendReplacement(
                 buffer, arg != null ?
                         Matcher.quoteReplacement(String.valueOf(arg).replace(StringDecoder.decodeString("", (char) (KeySeed.getKey() ^ 0x7f2f6250), (char) (KeySeed.getKey() ^ 0x7f2f6292)), "")) : StringDecoder.decodeString("", (char) (KeyMask.getKey() ^ 0x1e0ffe94), (char) (KeySeed.getKey() ^ 0x7f2f6291)));
      }
      if (matcher.find()) {
         throw new InvalidParameterException(StringDecoder.decodeMessage("", (char) (KeySeed.getKey() ^ 0x7f2f6281), (char) (KeyMask.getKey() ^ 0x1e0ffe21), (char) (KeyMask.getKey() ^ 0x1e0ffe0f)));
      }
      return matcher.appendTail(buffer).toString();
   }

   private static final boolean isLoggable(String tag, int logLevel) {
      return !loggingDisabled
         && Log.isLoggable(tag, logLevel);
   }

   public static boolean isLoggingEnabled() {
      return !loggingDisabled;
   }

   public static void setLoggingDisabled(boolean shouldDisableLogging) {
      loggingDisabled = shouldDisableLogging;
   }

   /**
    * Builds the log tag for a class, cut to {@link #MAX_TAG_LENGTH} characters.
    * @param clazz the class to build the tag for
    * @return the log tag of the class
    */
   public static String getLogTag(Class clazz) {
      String tag = StringDecoder
            .decodeString("", (char) (KeySource.getKey() ^ 0xce259597), (char) (KeyTable.getKey() ^ 0x7b87bd12))
            + clazz.getSimpleName();
      return tag.length() <= MAX_TAG_LENGTH ? tag : tag.substring(0, MAX_TAG_LENGTH);
   }

   /**
    * Logger whose methods do nothing.
    */
   public static class NoOpLogger {

      private NoOpLogger() { }

      private static String appendSuffix(String tag) {
         return new StringBuilder().append(tag).append(StringDecoder.decodeString("", (char) (KeySeed.getKey() ^ 0x7f2f625c), (char) (KeySeed.getKey() ^ 0x7f2f6291))).toString();
      }

      public static void d(String tag, String message, Object object) {}

      public static void d(String tag, String message) {}

      public static void d(String tag, String message,
            Throwable throwable) {}

      public static void e(String tag, String message) {}

      public static void e(String tag, String message,
         Object object) {}

      public static void e(String tag, String message,
                                                 Throwable throwable) {}

      public static void e(String tag, String message,
         Object object, Object object1) {}

   }

}
