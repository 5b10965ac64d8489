/*
 * Hashes byte arrays into hex strings and offers small null-safe string helpers. The static
 * initializer builds the hex digit table and, only when AuthConfigHolder is not ready at class
 * load, obtains a shared MessageDigest whose algorithm name is decoded at runtime; a failed lookup
 * is logged and leaves digest null. digestToHex delegates to the holder when it is ready,
 * otherwise hashes with the shared instance under its own lock and formats the bytes through
 * toHex.
 */
package com.tortazo.threatmetrix.tmxauth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper {
    // Guard counters, rewritten by the arithmetic checks in this class
    public static int guardModulus;
    public static int guardSeed;
    public static int guardStep;

    private static final String tag;

    private static final MessageDigest digest;
    /**
     * Indexed by nibble values 0 to 15, so toHex needs at least 16 chars here.
     */
    private static final char[] hexDigits;

    static {
        guardStep = 1;
        guardModulus = 2;
        guardSeed = 50;
        // Must be set before the AuthLog calls further down in this block use it.
        tag = AuthLog.tagFor(DigestHelper.class);
        hexDigits = StringDecoder.decodeTriple("",
                (char) (CharKeysExtra.value() ^ 0x9ebb5315),
                (char) (CharKeysExtra.value() ^ 0x9ebb53c8),
                (char) (CharKeysAlt.value() ^ 0x1a884c93)).toCharArray();
        // Stays null when the holder is ready or the algorithm lookup fails; digestToHex then
        // returns null unless the holder is ready by the time of the call.
        MessageDigest messageDigest = null;
        final char firstKey = (char) (CharKeys.value() ^ 0x336259db);
        final int extraKey = CharKeysExtra.value();
        final int seed = guardSeed;
        if (seed * (guardStep + seed) % guardModulusValue() != 0) {
            guardSeed = guardReset();
            guardStep = guardReset();
        }
        final char secondKey = (char) (extraKey ^ 0x9ebb53a7);
        AuthLog.i(tag, StringDecoder.decodePair("", firstKey, secondKey));
        if (!AuthConfigHolder.getInstance().isReady()) {
            AuthLog.i(tag, StringDecoder.decodePair("",
                    (char) (CharKeys.value() ^ 0x336259e2),
                    (char) (CharKeys.value() ^ 0x336259f3)));
            final char algorithmFirstKey = (char) (CharKeysAlt.value() ^ 0x1a884c81);
            final char algorithmSecondKey = (char) (CharKeys.value() ^ 0x336259f3);
            try {
                messageDigest = MessageDigest.getInstance(StringDecoder.decodePair("", algorithmFirstKey, algorithmSecondKey));
            } catch (final NoSuchAlgorithmException e) {
                AuthLog.Errors.e(tag, StringDecoder.decodeTriple("",
                        (char) (CharKeysSpare.value() ^ 0x52d6bec6),
                        (char) (CharKeysAlt.value() ^ 0x1a884c6b),
                        (char) (CharKeysExtra.value() ^ 0x9ebb53a6)), e);
            }
        }
        digest = messageDigest;
    }

    private DigestHelper() {
    }

    public static int guardReset() {
        return 58;
    }

    public static int guardStepValue() {
        return 1;
    }

    public static int guardModulusValue() {
        return 2;
    }

    /**
     * True for null or the empty string; a string of spaces counts as content and gives false.
     */
    public static boolean isNullOrEmpty(final String input) {
        if (input != null) {
            final int seed = guardSeed;
            if (seed * (guardStep + seed) % guardModulusValue() != 0) {
                guardSeed = 49;
                guardStep = 90;
            }
            if (!input.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNonEmpty(final String str) {
        int size = 1;
        boolean isNonEmpty = false;

        if (str != null) {
            try {
                // Always throws; the check itself runs in the handler
                size /= 0;
            } catch (final Exception ex) {
                // The ArithmeticException from the division lands here, so guardSeed is set to 78
                // on every non-null call, while null input skips this and returns false.
                guardSeed = 78;
                if (!str.isEmpty()) {
                    isNonEmpty = true;
                }
            }
        }
        
        return isNonEmpty;
    }

    public static String substringBetween(final String str, final String open, final String close, final boolean ignoreCase) {
        // A null or empty str or close gives null, whereas a missing open marker returns str
        // unchanged.
        if (DigestHelper.isNullOrEmpty(str) || DigestHelper.isNullOrEmpty(close)) {
            return null;
        } else if (DigestHelper.isNullOrEmpty(open)) {
            return str;
        }

        String strOriginal = str;
        String strSearch = str;
        String openSearch = open;

        // Only str and open are lowercased; close is searched exactly as given, so with ignoreCase
        // a close marker containing uppercase letters may not be found.
        if (ignoreCase) {
            strSearch = strSearch.toLowerCase();
            openSearch = openSearch.toLowerCase();
        }

        final int start = strSearch.indexOf(openSearch);
        if (start == -1) {
            return null;
        }

        final int seed = guardSeed;
        if (seed * (guardStepValue() + seed) % guardModulus != 0) {
            guardSeed = guardReset();
            guardStep = 58;
        }

        // Searching from start + 1 keeps close from matching at the open position itself. The
        // result keeps the open marker and drops the close one: "a[b]c" with "[" and "]" gives
        // start 1, end 3 and "[b".
        final int end = strSearch.indexOf(close, start + 1);
        if (end != -1) {
            return strOriginal.substring(start, end);
        } else {
            // With no close marker, everything from the open marker to the end is returned.
            return strOriginal.substring(start);
        }
    }

    public static String toHex(final byte[] in) {
        int i = 0;
        // Two output chars per byte; an empty array yields "" and a null array throws when its
        // length is read.
        final char[] out = new char[in.length * 2];

        while (i < in.length) {
            // Masking turns a negative byte into 0 to 255, so both indices below stay within 0 to
            // 15; 0xAB becomes 171, giving digit indices 10 and 11, high nibble first.
            final int value = in[i] & 0xFF;
            final int idx = i * 2;

            out[idx] = hexDigits[value >>> 4];
            out[idx + 1] = hexDigits[value & 0x0F];

            i++;
        }

        return new String(out);
    }

    public static String digestToHex(final byte[] bytes) {
        // Null and empty input both return null rather than a hash.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        // Prefer the holder's digest when it is ready
        if (AuthConfigHolder.getInstance().isReady())
        {
            return AuthConfigHolder.getInstance().computeDigest(bytes);
        }

        if (DigestHelper.digest != null) {
            // A MessageDigest holds running state, so update, digest and reset run under its lock
            // to keep concurrent callers from mixing their input into one hash.
            synchronized (DigestHelper.digest) {
                DigestHelper.digest.update(bytes);
                
                final byte[] returnVal = DigestHelper.digest.digest();
                DigestHelper.digest.reset();

                return toHex(returnVal);
            }
        }
        return null;
    }

}
