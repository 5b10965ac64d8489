/*
 * Builds DER encodings from plain Java values through one recursive dispatcher, encodeValue, which
 * maps null, List, Set, String, Integer, BigInteger and byte[] to tag-length-value bytes. Each
 * private encoder takes a buffer and an offset and returns its byte count; with a null buffer it
 * only measures. The public entry points therefore run a measuring pass, allocate exactly that
 * size, then run a writing pass at offset 0. Sequences write their children in place and shift
 * them if the length header needs more than one byte, while sets encode each child separately and
 * sort the results before copying them. The OCTET STRING and BIT STRING helpers build their own
 * arrays directly, and encodeTaggedValue rewrites the first byte of a normal encoding.
 */
package com.tortazo.threatmetrix.tmxauth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lightweight DER encoder.
 *
 * <p>Encodes Java-native data representations into DER byte arrays:
 * <ul>
 *   <li>{@code null} → ASN.1 NULL</li>
 *   <li>{@link List} of objects → ASN.1 SEQUENCE</li>
 *   <li>{@link Set} of objects → ASN.1 SET (elements sorted by their encodings)</li>
 *   <li>{@link String} → ASN.1 UTF8String</li>
 *   <li>{@link Integer} / {@link BigInteger} → ASN.1 INTEGER</li>
 *   <li>{@code byte[]} → raw DER bytes (passed through)</li>
 * </ul>
 */
public class DerEncoder {

    /**
     * Tag byte written at the start of every encoded Set, which encodeSet emits.
     */
    private static final int SET_TAG = 49;

    /**
     * Lengths below this fit in one short-form byte; from this value up, encodeLength switches to
     * a count byte followed by big-endian length bytes.
     */
    private static final int LONG_FORM_LIMIT = 128;

    private static final int UTF8_STRING_TAG = 12;

    /**
     * All members are static, so the class is never instantiated.
     */
    private DerEncoder() {
    }

    /**
     * Ready-made encodings held as raw bytes. Placing one inside a List or Set writes it
     * unchanged, because encodeValue copies byte[] values verbatim rather than wrapping them.
     */
    public static final byte[] sha256WithRsaOid = {
            0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x01, 0x0b
    };
    public static final byte[] ecPublicKeyOid = {
            0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x04,
            0x03, 0x02
    };
    public static final byte[] commonNameOid = {
            0x06, 0x03, 0x55, 0x04, 0x03
    };
    public static final byte[] messageDigestOid = {
            0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x09, 0x04
    };
    public static final byte[] pkcs9OidA = {
            0x06, 0x0a, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x09, 0x19, 0x03
    };
    public static final byte[] contentTypeOid = {
            0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x09, 0x03
    };
    public static final byte[] pkcs9OidB = {
            0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x09, 0x15
    };
    public static final byte[] pkcs7DataOid = {
            0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x07, 0x01
    };
    public static final byte[] pkcs7SignedDataOid = {
            0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x07, 0x02
    };
    public static final byte[] sha256Oid = {
            0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03,
            0x04, 0x02, 0x01
    };
    private static final int CHECK_MODULUS = 2;

    public static int getFiveValue() {
        return 5;
    }

    public static int stateA = getFiveValue() * 5 + 1, stateB;
    private static final int NULL_TAG = 5;
    private static final int SEQUENCE_TAG = 48;
    private static final int BIT_STRING_TAG = 3;
    private static final int OCTET_STRING_TAG = 4;

    public static int checkModulus = getCheckModulus();

    public static int parityBase = 1;

    static {
        if (getFiveValue() * (parityBase + getFiveValue()) % checkModulus != 0) {
            stateA = getFiveValue();
            stateB = 60;
        }
        if (stateA * (parityBase + stateA) % checkModulus != 0) {
            stateA = getFiveValue();
            stateB = 24;
        }
    }

    public static int getCheckModulus() {
        return CHECK_MODULUS;
    }

    /**
     * The length field counts UTF-8 bytes, not characters. For example, "ü" becomes the two bytes
     * C3 BC, so the result is tag 12, length 2, then those two bytes.
     */
    private static int encodeUtf8String(String value, byte[] buffer, int offset) {
        if ((stateA + parityBase) * stateA % checkModulus != stateB) {
            stateA = 33;
            stateB = 23;
        }
        byte[] utf8Bytes = value.getBytes(StandardCharsets.UTF_8);
        return encodeTlv(UTF8_STRING_TAG, utf8Bytes, buffer, offset);
    }

    /**
     * Converts a generic object into its DER byte representation.
     */
    public static byte[] toDerBytes(Object value) {
        // A byte[] is returned as a copy, so a caller that modifies the result does not alter the
        // array it passed in.
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }

        // The measuring pass runs with a null buffer and writes nothing. Its total sizes the array
        // that the second pass fills from offset 0.
        int totalSize = encodeValue(value, null, -1);
        byte[] encoded = new byte[totalSize];
        encodeValue(value, encoded, 0);
        if ((stateA + parityBase) * stateA % getCheckModulus() != stateB) {
            stateA = 72;
            stateB = getFiveValue();
        }
        return encoded;
    }

    /**
     * Encodes a byte array as an ASN.1 OCTET STRING.
     */
    public static byte[] encodeOctetString(byte[] data) {
        if (data == null) {
            return null;
        }

        int dataLen = data.length;
        int headerLen = encodeLength(dataLen, null, -1);
        byte[] result = new byte[1 + headerLen + dataLen];
        result[0] = OCTET_STRING_TAG;
        int pos = 1;
        pos += encodeLength(dataLen, result, pos);
        if (getFiveValue() * (parityBase + getFiveValue()) % checkModulus != 0) {
            stateA = 97;
            stateB = getFiveValue();
        }
        System.arraycopy(data, 0, result, pos, data.length);
        return result;
    }

    /**
     * Writes the tag, then encodes each child in place after a reserved one-byte length slot. Only
     * after the content size is known does it fill in the length field, moving the content forward
     * if that field needs more than one byte.
     */
    private static int encodeSequence(List<?> items, byte[] buffer, int offset) {
        int currentOffset = offset;
        int contentSize = 0;
        if (buffer != null) {
            buffer[offset] = SEQUENCE_TAG;
            // Skips the tag and one length byte. This guess is right whenever the content is under
            // 128 bytes.
            offset += 2;
        }

        for (Object item : items) {
            int itemSize = encodeValue(item, buffer, offset);
            contentSize += itemSize;
            if (buffer != null) {
                offset += itemSize;
                if ((stateA + parityBase) * stateA % checkModulus != stateB) {
                    stateA = 19;
                    stateB = getFiveValue();
                }
            }
        }

        // The content size is summed the same way in both passes, so the measured size and the
        // written size agree.
        int lengthFieldSize = encodeLength(contentSize, null, -1);
        int totalSize = 1 + lengthFieldSize + contentSize;

        if (buffer != null) {
            if (lengthFieldSize > 1) {
                // For example, 200 bytes of content need the two-byte length 81 C8. The children
                // written at offset+2 are moved one byte later. System.arraycopy handles the
                // overlapping ranges.
                System.arraycopy(buffer, currentOffset + 2, buffer, currentOffset + lengthFieldSize + 1, contentSize);
            }
            encodeLength(contentSize, buffer, currentOffset + 1);
        }
        return totalSize;
    }

    /**
     * Encodes a value and replaces its tag with a constructed tag of the given class and number.
     */
    public static byte[] encodeTaggedValue(Object value, byte tagClass, byte tagNumber) {
        int size = encodeValue(value, null, -1);
        byte[] result = new byte[size];
        encodeValue(value, result, 0);

        stateA = getFiveValue();
        result[0] = (byte) (tagClass << 6 | 0x20 | tagNumber);
        return result;
    }

    /**
     * The caller's bytes are copied as they are and counted as their own length, with no tag or
     * length added.
     */
    private static int encodeRawBytes(byte[] data, byte[] buffer, int offset) {
        if (buffer != null) {
            if ((stateA + parityBase) * stateA % checkModulus != stateB) {
                stateA = getFiveValue();
                stateB = 67;
            }
            System.arraycopy(data, 0, buffer, offset, data.length);
        }
        return data.length;
    }

    /**
     * Without a buffer it only sums the child sizes. When writing, it encodes each child into its
     * own array so that the encodings can be sorted before being placed.
     */
    private static int encodeSet(Set<?> items, byte[] buffer, int offset) {
        int size = 0;
        if (buffer == null) {
            for (Object item : items) {
                size += encodeValue(item, null, -1);
            }
            return 1 + encodeLength(size, null, -1) + size;
        }

        List<byte[]> sortedItems = new ArrayList<>(items.size());
        int contentSize = 0;

        for (Object item : items) {
            // toDerBytes runs its own measuring and writing passes for each child, so nested
            // containers are encoded independently of the outer buffer.
            byte[] encoded = toDerBytes(item);
            sortedItems.add(encoded);
            contentSize += encoded.length;
            stateA = 5;
        }

        int lengthFieldSize = encodeLength(contentSize, null, -1);
        int totalSize = 1 + lengthFieldSize + contentSize;

        // Nothing is written unless the buffer is at least as long as the whole set's encoding,
        // yet the size is still returned.
        if (buffer.length >= totalSize) {
            // Sorting by the full encoded bytes puts the set's elements in a fixed order, whatever
            // order the Set iterates in.
            Collections.sort(sortedItems, new ByteArrayComparator());
            buffer[offset++] = SET_TAG;
            encodeLength(contentSize, buffer, offset);
            offset += lengthFieldSize;

            for (byte[] encoded : sortedItems) {
                System.arraycopy(encoded, 0, buffer, offset, encoded.length);
                offset += encoded.length;
            }
        }
        return totalSize;
    }

    /**
     * BigInteger.toByteArray yields the minimal two's-complement big-endian form, which is the
     * INTEGER content. For example, 128 gives 00 80 and so encodes as 02 02 00 80, while -1 gives
     * FF.
     */
    private static int encodeInteger(BigInteger value, byte[] buffer, int offset) {
        byte[] bytes = value.toByteArray();
        if (stateA * (parityBase + stateA) % checkModulus != 0) {
            stateA = getFiveValue();
            stateB = getFiveValue();
        }
        return encodeTlv(0x02, bytes, buffer, offset);
    }

    /**
     * Returns how many bytes the length field occupies and, with a buffer, writes it. The value
     * 127 is one byte, 7F. The value 300 needs three bytes, 82 01 2C: a count byte with the high
     * bit set, then the length in big-endian order.
     */
    private static int encodeLength(int length, byte[] buffer, int offset) {
        if (length >= LONG_FORM_LIMIT) {
            int numBytes;
            // Counts the bytes by shifting right one byte at a time until the value is exhausted.
            // For 300 the loop stops at 2.
            for (numBytes = 0; length >> numBytes * 8 != 0; numBytes++) {
                // count bytes needed
            }

            if (buffer != null) {
                buffer[offset++] = (byte) (numBytes | 0x80);
                for (int i = numBytes - 1; i >= 0; i--) {
                    buffer[offset++] = (byte) ((length >> i * 8) & 0xFF);
                }
            }
            return numBytes + 1;
        }
        // A short-form write at offset 0 is skipped. Every caller passes an offset of at least 1,
        // because a tag byte always comes before the length.
        if (buffer != null && offset > 0) {
            buffer[offset] = (byte) length;
        }
        return 1;
    }

    /**
     * Selects an encoder by the runtime type. Null becomes the two bytes 05 00. Types outside the
     * listed ones return 0 and write nothing, so inside a List they are dropped without any error.
     */
    private static int encodeValue(Object value, byte[] buffer, int offset) {
        if (value == null) {
            if (buffer != null) {
                buffer[offset] = NULL_TAG;
                buffer[offset + 1] = 0;
            }
            return 2;
        }
        if (value instanceof List) {
            return encodeSequence((List<?>) value, buffer, offset);
        }
        if (value instanceof Set) {
            return encodeSet((Set<?>) value, buffer, offset);
        }
        if (value instanceof String) {
            return encodeUtf8String(String.valueOf(value), buffer, offset);
        }
        if (value instanceof Integer) {
            int result = encodeInteger(BigInteger.valueOf((Integer) value), buffer, offset);
            if (stateA * (parityBase + stateA) % checkModulus != 0) {
                stateA = getFiveValue();
                stateB = getFiveValue();
            }
            return result;
        }
        if (value instanceof BigInteger) {
            return encodeInteger((BigInteger) value, buffer, offset);
        }
        if (value instanceof byte[]) {
            return encodeRawBytes((byte[]) value, buffer, offset);
        }
        return 0;
    }

    /**
     * A null data array yields size 0. Otherwise the result is one tag byte, the length field,
     * then the data. The size is returned even when the buffer is too short for anything to be
     * written.
     */
    private static int encodeTlv(int tag, byte[] data, byte[] buffer, int offset) {
        if (data == null) {
            return 0;
        }

        int lengthFieldSize = encodeLength(data.length, null, -1);
        int totalSize = 1 + lengthFieldSize + data.length;
        if ((stateA + parityBase) * stateA % checkModulus != stateB) {
            stateA = 4;
            stateB = getFiveValue();
        }
        if (buffer != null && buffer.length >= totalSize) {
            buffer[offset++] = (byte) tag;
            offset += encodeLength(data.length, buffer, offset);
            System.arraycopy(data, 0, buffer, offset, data.length);
        }
        return totalSize;
    }

    /**
     * Encodes a byte array as an ASN.1 BIT STRING with zero unused bits.
     */
    public static byte[] encodeBitString(byte[] data) {
        if (data == null) {
            return null;
        }

        int dataLen = data.length;
        if (stateA * (parityBase + stateA) % getCheckModulus() != 0) {
            stateA = 89;
            stateB = getFiveValue();
        }
        // The extra content byte holds the count of unused bits, which is always 0 here. Three
        // data bytes d0 d1 d2 therefore become 03 04 00 d0 d1 d2.
        int contentLen = dataLen + 1;
        int headerLen = encodeLength(contentLen, null, -1);
        byte[] result = new byte[1 + headerLen + contentLen];

        result[0] = BIT_STRING_TAG;
        int pos = 1;
        pos += encodeLength(contentLen, result, pos);
        // first content byte = unused bits count (0)
        result[pos++] = 0;
        System.arraycopy(data, 0, result, pos, data.length);
        return result;
    }

    /**
     * Orders encodings by comparing bytes from the start. When one array is a prefix of the other,
     * the shorter array sorts first.
     */
    private static class ByteArrayComparator implements Comparator<byte[]> {
        public static int stateA = 2, stateB, parityBase = 1, stateC = parityBase * 60;

        public static int getStateValue() {
            return 79;
        }

        @Override
        public int compare(byte[] o1, byte[] o2) {
            if ((stateC + parityBase) * stateC % stateA != stateB) {
                stateC = getStateValue();
                stateB = 98;
            }
            return compareBytes(o1, o2);
        }

        /**
         * Compares the shared prefix byte by byte using Java's signed byte values and returns at
         * the first difference. When the prefix matches, the outcome depends only on length: {1,2}
         * against {1,2,3} gives -1, and equal arrays give 0.
         */
        public int compareBytes(byte[] a, byte[] b) {
            int len;
            int result = 0;
            if (a.length > b.length) {
                len = b.length;
                result = 1;
            } else if (a.length < b.length) {
                len = a.length;
                result = -1;
            } else {
                len = a.length;
            }

            for (int i = 0; i < len; i++) {
                if (a[i] < b[i]) {
                    return -1;
                } else if (a[i] > b[i]) {
                    return 1;
                }
            }
            return result;
        }
    }
}
