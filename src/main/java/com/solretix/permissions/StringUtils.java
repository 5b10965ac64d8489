/*
 * Static string checks and decoders: URL encoding, emptiness and length limits, a 36-character
 * length test, hex colour matching, and HTML-tag detection inside URL-safe Base64. Each method
 * also moves the shared cursor and seed counters modulo 128, and many return only when a sum has
 * the expected parity, throwing otherwise. AppLogger's counters are separate. A null string fails
 * at its first equals or length call.
 */
package com.solretix.permissions;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.util.regex.Pattern;

public final class StringUtils implements AlgorithmParameterSpec {
    // Shared counters; their parity decides which path each call takes.
    private static int cursor = 0;
    private static int seed = 1;

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        int i = seed + 87;
        cursor = i % 128;
        if (!(i % 2 != 0)) {
            // With seed 1, 1 + 87 = 88 is even, so the UTF-8 form-encoded text is returned; an odd
            // sum encodes and then throws.
            return URLEncoder.encode(str, StandardCharsets.UTF_8.toString());
        }
        URLEncoder.encode(str, StandardCharsets.UTF_8.toString());
        throw new ArithmeticException("/ by zero");
    }

    public static boolean isEmptyString(String str) {
        seed = (cursor + 51) % 128;
        // Despite the name, a non-empty string returns true when the derived sum is even. For
        // example, cursor 0 gives 121 + 107 = 228, which returns true.
        if (!str.equals("")) {
            int i = (cursor + 121) % 128;
            seed = i;
            int i2 = i + 107;
            cursor = i2 % 128;
            if (i2 % 2 == 0) {
                return true;
            }
            throw new ArithmeticException("/ by zero");
        }
        int i3 = cursor + 33;
        seed = i3 % 128;
        // An empty string yields the parity of cursor + 33, so with cursor 0 the result is false.
        boolean z = i3 % 2 == 0;
        cursor = (i3 % 128 + 123) % 128;
        return z;
    }

    public static boolean isNotEmpty(String str) {
        cursor = (seed + 93) % 128;
        // A non-empty string is always true. An empty one is false only when seed + 19 is even, as
        // with seed 1 giving 20.
        if (!str.equals("")) {
            int i = cursor;
            seed = (i + 119) % 128;
            seed = (i + 51) % 128;
            return true;
        }
        int i2 = seed + 19;
        cursor = i2 % 128;
        if (i2 % 2 == 0) {
            return false;
        }
        throw null;
    }

    public static boolean isLengthEqual(String str, int i) {
        cursor = (seed + 39) % 128;
        // Only a non-empty string of exactly i characters is true, so "" with i 0 gives false.
        if (!str.equals("")) {
            cursor = (seed + 87) % 128;
            if (str.length() == i) {
                int i2 = seed;
                cursor = (i2 + 51) % 128;
                cursor = (i2 + 105) % 128;
                return true;
            }
        }
        cursor = (seed + 33) % 128;
        return false;
    }

    public static boolean hasUuidLength(String str) {
        cursor = (seed + 67) % 128;
        // 36 is the length of a hyphenated UUID string. With seed 1, cursor becomes 68 and a wrong
        // length gives 157, which is odd, so the method returns false.
        if (str.length() != 36) {
            int i = cursor + 89;
            seed = i % 128;
            if (i % 2 != 0) {
                return false;
            }
            throw null;
        }
        int i2 = seed + 57;
        cursor = i2 % 128;
        return i2 % 2 == 0;
    }

    public static boolean hasLengthOf(String str, int i) {
        int i2 = seed + 91;
        cursor = i2 % 128;
        if (i2 % 2 != 0) {
            str.equals("");
            throw null;
        }
        // An empty string counts as matching any length; with seed 1 the cursor is 92 and 92 + 9 =
        // 101 is odd, so it returns true.
        if (str.equals("")) {
            int i3 = cursor + 9;
            seed = i3 % 128;
            if (i3 % 2 != 0) {
                return true;
            }
            throw null;
        }
        if (str.length() == i) {
            int i4 = seed;
            cursor = (i4 + 77) % 128;
            int i5 = i4 + 121;
            cursor = i5 % 128;
            if (i5 % 2 == 0) {
                return true;
            }
            throw null;
        }
        int i6 = seed + 103;
        cursor = i6 % 128;
        if (i6 % 2 == 0) {
            return false;
        }
        throw null;
    }

    public static boolean isNonEmptyShortEnough(String str, int i) {
        cursor = (seed + 53) % 128;
        if (!str.equals("")) {
            cursor = (seed + 35) % 128;
            // The limit allows 20 percent slack in double arithmetic, so i 10 accepts up to 12
            // characters. An empty string returns true at the end.
            if (str.length() <= i * 1.2) {
                seed = (cursor + 59) % 128;
                return true;
            }
            cursor = (seed + 69) % 128;
            return false;
        }
        int i2 = cursor;
        seed = (i2 + 49) % 128;
        seed = (i2 + 83) % 128;
        return true;
    }

    public static boolean isHexColor(String str) {
        int i = seed + 11;
        cursor = i % 128;
        // Accepts "#" followed by exactly three or six hex digits, such as "#fff" or "#1a2B3c";
        // the match is computed before the parity check.
        boolean matches = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$").matcher(str).matches();
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        int i2 = cursor + 83;
        seed = i2 % 128;
        if (i2 % 2 != 0) {
            return matches;
        }
        throw null;
    }

    public static boolean isWithinLength(String str, int i) {
        cursor = (seed + 105) % 128;
        // Gives the same results as isNonEmptyShortEnough: empty is true, otherwise length must be
        // at most i * 1.2.
        if (str.equals("")) {
            seed = (cursor + 83) % 128;
            return true;
        }
        seed = (cursor + 43) % 128;
        if (str.length() <= i * 1.2) {
            int i2 = seed;
            cursor = (i2 + 101) % 128;
            cursor = (i2 + 73) % 128;
            return true;
        }
        seed = (cursor + 117) % 128;
        return false;
    }

    public static boolean containsHtmlTag(String str) {
        int i = seed + 97;
        cursor = i % 128;
        String decodeBase64Utf8 = decodeBase64Utf8(str);
        // find searches anywhere for "<", then a lowercase letter or "/", then any text and ">".
        // "<b>" and "</p>" match, while "<B>" and "< b>" do not.
        Pattern compile = Pattern.compile("<[a-z/][\\s\\S]*>");
        if (i % 2 == 0) {
            boolean find = compile.matcher(decodeBase64Utf8).find();
            int i2 = seed + 91;
            cursor = i2 % 128;
            if (i2 % 2 == 0) {
                return find;
            }
            throw null;
        }
        compile.matcher(decodeBase64Utf8).find();
        throw null;
    }

    public static String decodeBase64(String encoded) throws UnsupportedOperationException, IllegalArgumentException {
        // The standard Base64 alphabet is used here, unlike the URL-safe decoding that
        // containsHtmlTag relies on.
        String decodedString = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        int i = cursor + 35;
        seed = i % 128;
        if (i % 2 != 0) {
            return decodedString;
        }
        throw null;
    }

    private static String decodeBase64Utf8(String encoded) {
        cursor = (seed + 43) % 128;
        // The URL-safe alphabet uses "-" and "_" in place of "+" and "/".
        byte[] decoded = Base64.decode(encoded, Base64.URL_SAFE);
        if (decoded == null) {
            seed = (cursor + 91) % 128;
            throw null;
        }
        String str = new String(decoded, StandardCharsets.UTF_8);
        seed = (cursor + 83) % 128;
        cursor = (seed + 75) % 128;
        return str;
    }

    public static boolean matchesAnyIgnoreCase(String str, String[] strArr) {
        cursor = (seed + 79) % 128;
        // Comparison happens only when hasLengthOf accepts str as empty or one character long.
        if (hasLengthOf(str, 1)) {
            int i = (seed + 95) % 128;
            cursor = i;
            seed = (i + 21) % 128;
            boolean z = false;
            // Reads exactly strArr[0] and strArr[1], so a shorter array throws. Once z is true,
            // later entries are not compared.
            for (int i3 = 0; i3 < 2; i3++) {
                int i4 = (cursor + 71) % 128;
                seed = i4;
                String str2 = strArr[i3];
                if (!z) {
                    cursor = (i4 + 51) % 128;
                    z = str.equalsIgnoreCase(str2);
                    cursor = (seed + 25) % 128;
                }
                cursor = (seed + 35) % 128;
            }
            int i8 = cursor + 47;
            seed = i8 % 128;
            if (i8 % 2 != 0) {
                return z;
            }
            throw null;
        }
        int i11 = cursor + 59;
        seed = i11 % 128;
        if (i11 % 2 != 0) {
            return false;
        }
        throw new ArithmeticException("/ by zero");
    }
}
