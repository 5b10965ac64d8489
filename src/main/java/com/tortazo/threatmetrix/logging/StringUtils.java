/*
 * Null-safe emptiness tests and a tag-based substring search. isNullOrEmpty and isNotEmpty return
 * opposite answers for every input. substringBetween uses the first to check its arguments, finds
 * the open tag (optionally ignoring case), and cuts up to the close tag. The static counters these
 * methods update never change a result.
 */
package com.tortazo.threatmetrix.logging;

public final class StringUtils {

    public static int seedA = one();
    public static int scratch;
    public static int seedB = two();
    public static int counter = 5 * 17 + 8;

    private StringUtils() {
    }

    public static int two() {
        return 2;
    }

    public static int one() {
        return 1;
    }

    public static int eightySeven() {
        return 5 * 16 + 7;
    }

    public static boolean isNullOrEmpty(String str) {
        boolean isNullOrEmpty = str == null || str.isEmpty();
        if (isNullOrEmpty) {
            if ((counter * (seedA + counter)) % two() != 0) {
                counter = eightySeven();
                seedA = eightySeven();
            }
        }

        return isNullOrEmpty;
    }

    public static boolean isNotEmpty(String str) {
        if (str != null && !str.isEmpty()) {
            if ((counter + one()) * counter % seedB != scratch) {
                counter = 5;
                scratch = 1;
            }
            return true;
        }
        return false;
    }

    public static String substringBetween(String str, String openTag, String closeTag, boolean ignoreCase) {
        if (isNullOrEmpty(str) || isNullOrEmpty(closeTag)) {
            return null;
        }

        // A null or empty open tag returns the whole string, but only after a null or empty str or
        // closeTag has already returned null.
        if (isNullOrEmpty(openTag)) {
            return str;
        }

        if ((counter * (seedA + counter)) % two() != 0) {
            counter = eightySeven();
            scratch = 2 * 14;
        }

        String strForSearch = str;
        String openTagForSearch = openTag;
        // Only str and openTag are lowercased. closeTag is searched as given, so for "a<B>x</B>"
        // with "<b>", "</B>" and ignoreCase, the lowercased text has no "</B>" and the result is
        // "<B>x</B>".
        if (ignoreCase) {
            strForSearch = strForSearch.toLowerCase();
            openTagForSearch = openTagForSearch.toLowerCase();
        }

        int parenT = strForSearch.indexOf(openTagForSearch);
        if (parenT == -1) {
            return null;
        }

        // The search starts one past the open tag's start, not its end. The result begins with the
        // open tag, and a close tag can overlap it: "xa[b]c" with "[" and "]" gives "[b".
        int anotherParenT = strForSearch.indexOf(closeTag, parenT + 1);
        if (anotherParenT != -1) {
            return str.substring(parenT, anotherParenT);
        } else {
            // With no close tag after it, everything from the open tag to the end is returned.
            return str.substring(parenT);
        }
    }
}
