/*
 * Helpers that turn string maps and strings into transport forms: buildQueryString joins
 * URL-encoded key/value pairs, encodeMapToBytes gzips that text with an optional raw UTF-8
 * fallback, and xorEncodeWithKey masks text with a key before rendering it as hex through toHex.
 * The class keeps no state beyond two constants built at class load, and all members are static.
 */
package com.tortazo.threatmetrix.tmxbhs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class ConnectionChecker {
    private static final String tag = LogFormatter.tagFor(ConnectionChecker.class);
    /**
     * Built once when the class loads; toHex indexes it with values 0 to 15, so it must hold at
     * least 16 characters.
     */
    private static final char[] hexDigits = StringDecoder.decode("",
            (char) (PrimaryKeySource.seed() ^ 0x15a6c8b),
            (char) (SecondaryKeySource.seed() ^ 0x82a67321)).toCharArray();

    private ConnectionChecker() {
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        return true;
    }

    // Prefixes the data with its length, masks every byte with the low bits of the
    // repeating key and returns the result as hex.
    public static String xorEncodeWithKey(String str, String str2) {
        if (str == null || str2 == null) {
            return null;
        }
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        byte[] bytes2 = str2.getBytes(StandardCharsets.UTF_8);
        // Prefix holds the data's byte length as decimal digits followed by a decoded suffix, so
        // it is never empty and the key needs at least one byte.
        byte[] bytes3 = (bytes.length + StringDecoder.decode("",
                (char) (SecondaryKeySource.seed() ^ 0x82a6735d),
                (char) (SecondaryKeySource.seed() ^ 0x82a67327))).getBytes(StandardCharsets.UTF_8);
        byte[] bArr = new byte[(bytes.length + bytes3.length)];
        int length = bytes2.length;
        int i = 0;
        int i2 = 0;
        // The key index carries over from prefix to data without resetting: with a 3-byte key and
        // a 2-byte prefix, the data's first byte uses key index 2, then wraps to 0.
        for (byte b : bytes3) {
            int i3 = i + 1;
            int i4 = i2 + 1;
            bArr[i] = (byte) (((byte) (bytes2[i2] & 10)) ^ b);
            if (i4 >= length) {
                i2 = 0;
            } else {
                i2 = i4;
            }
            i = i3;
        }
        for (byte b2 : bytes) {
            int i5 = i + 1;
            int i6 = i2 + 1;
            // Mask keeps only bits 1 and 3 of the key byte: key 'k' 0x6B gives 0x0A, so data 'a'
            // 0x61 becomes 0x6B.
            bArr[i] = (byte) (b2 ^ ((byte) (bytes2[i2] & 10)));
            if (i6 >= length) {
                i2 = 0;
            } else {
                i2 = i6;
            }
            i = i5;
        }
        return toHex(bArr);
    }

    public static String urlEncode(String str) {
        // Null or empty input yields null, which buildQueryString treats as a pair to skip.
        if (isNullOrEmpty(str)) {
            return null;
        }
        try {
            return URLEncoder.encode(str, StringDecoder.decodeWithThreeKeys("",
                    (char) (TertiaryKeySource.seed() ^ 0xd7298166),
                    (char) (SecondaryKeySource.seed() ^ 0x82a6737f),
                    (char) (TertiaryKeySource.seed() ^ 0xd729811c)));
        } catch (UnsupportedEncodingException e) {
            LogFormatter.Logger.e(tag, StringDecoder.decode("",
                    (char) (QuaternaryKeySource.seed() ^ 0xe8aab606),
                    (char) (TertiaryKeySource.seed() ^ 0xd7298116)), e);
            return null;
        }
    }

    public static byte[] encodeMapToBytes(Map<String, String> map, boolean z) {
        byte[] bArr = null;
        if (!(map == null || map.isEmpty())) {
            String buildQueryString = buildQueryString(map);
            try {
                bArr = gzipCompress(buildQueryString);
            } catch (IOException e) {
                LogFormatter.Logger.e(tag, StringDecoder.decode("",
                        (char) (PrimaryKeySource.seed() ^ 0x15a6c69),
                        (char) (TertiaryKeySource.seed() ^ 0xd729811b)), e);
            }
            // Fallback also covers gzipCompress returning null for an empty query string; with z
            // true that yields an empty array rather than null.
            if (bArr == null && z) {
                bArr = buildQueryString.getBytes(StandardCharsets.UTF_8);
            }
        }
        return bArr;
    }

    public static String buildQueryString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String urlEncode = urlEncode(entry.getValue());
            String urlEncode2 = urlEncode(entry.getKey());
            // A pair is dropped if either encoded side is null or empty, and the separator goes in
            // only between kept pairs, so the result never starts with one.
            if (isNotEmpty(urlEncode2) && isNotEmpty(urlEncode)) {
                if (sb.length() > 0) {
                    sb.append(StringDecoder.decode("",
                            (char) (TertiaryKeySource.seed() ^ 0xd7298151),
                            (char) (QuaternaryKeySource.seed() ^ 0xe8aab6c9)));
                }
                sb.append(urlEncode2);
                sb.append(StringDecoder.decode("",
                        (char) (SecondaryKeySource.seed() ^ 0x82a67358),
                        (char) (TertiaryKeySource.seed() ^ 0xd729811b)));
                sb.append(urlEncode);
            }
        }
        return sb.toString();
    }

    public static byte[] gzipCompress(String str) throws IOException {
        if (isNullOrEmpty(str)) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(str.length());
        // The GZIP stream must close before toByteArray so its trailer reaches the buffer.
        // getBytes here uses the platform default charset, not UTF-8.
        try (GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
            gZIPOutputStream.write(str.getBytes());
        }
        return byteArrayOutputStream.toByteArray();
    }

    private static String toHex(byte[] bArr) {
        char[] cArr = new char[(bArr.length * 2)];
        for (int i = 0; i < bArr.length; i++) {
            // Masking with 0xff keeps bytes of 0x80 and above from giving negative indexes; 0xB7
            // maps to digits at 11 then 7, high nibble first.
            int i2 = bArr[i] & 0xff;
            cArr[2 * i] = hexDigits[i2 >>> 4];
            cArr[(2 * i) + 1] = hexDigits[i2 & 15];
        }
        return new String(cArr);
    }

}
