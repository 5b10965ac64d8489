/*
 * Holds one record's label, suffix, a list of excluded short codes, a sequence id and an entry
 * count, and renders them as text. toString joins the label, suffix and sequence id with decoded
 * separators. appendDetails writes a prefix chosen by the sign of entryCount, then the label. When
 * codes are supplied, appendHexIndices then lists, as equal-width hex numbers, the positions of
 * those codes that appear in the exclusion list. All separator and padding text is produced by
 * StringDecoder from keys read from the CharKey classes and SeedGenerator.
 */
package com.tortazo.threatmetrix.logging;

import java.util.Arrays;

public class EncodedRecord {
    private final String label;
    public final int entryCount;

    /**
     * Must be sorted ascending, because appendHexIndices searches it with Arrays.binarySearch,
     * which gives undefined results on unsorted input.
     */
    private final short[] excludedCodes;
    public static final String recordText;
    public final String suffix;
    // guard* fields only feed self-check expressions; they never change a result
    public static int guardOne;
    public static int guardModulus;
    public static int guardLimit;
    public static int guardResidue;
    private final long sequenceId;

    static {
        guardLimit = 2;
        guardOne = 1;
        guardModulus = 2;
        char first = (char) (CharKeyD.getKey() ^ 0x7b87bdd3);
        char second = (char) (CharKeyC.getKey() ^ 0x7f2f62d1);
        int seed = SeedGenerator.getSeed();
        if ((guardLimit + guardOneValue()) * guardLimit % guardModulusValue() != guardResidue) {
            guardLimit = 92;
            guardResidue = 84;
        }
        recordText = StringDecoder.decodeWithThreeKeys("", first, second, (char) (seed ^ 0x1e0ffe08));
    }

    /**
     * Leaves an empty label and suffix, a one-element exclusion array, a zero sequence id and a
     * zero entry count.
     */
    private EncodedRecord() {
        label = "";
        suffix = "";
        excludedCodes = new short[1];
        sequenceId = 0L;
        entryCount = 0;
    }

    /**
     * Stores the array reference as given, so later changes the caller makes to excludedCodes
     * change which indices get reported.
     */
    public EncodedRecord(String label, String suffix, short[] excludedCodes, long sequenceId, int entryCount) {
        this.label = label;
        this.entryCount = entryCount;
        this.excludedCodes = excludedCodes;
        this.suffix = suffix;
        this.sequenceId = sequenceId;
    }

    public static int guardValue29() {
        return 29;
    }

    public static int guardModulusValue() {
        return 2;
    }

    public static int guardOneValue() {
        return 1;
    }

    /**
     * Returns the number of hex digits needed to write i: its bit length divided by 4, rounded up.
     * For example, 300 has 9 bits, and (9 + 3) / 4 = 3, matching 0x12c; 0 yields 0.
     */
    public static int hexDigitCount(int i) {
        // Every allocation and throw below fails on purpose and is caught; only the guard updates and the return matter
        try {
            while (true) {
                int[] probe = new int[-1];
            }
        } catch (Exception e) {
            guardLimit = 47;
            try {
                throw null;
            } catch (Exception e1) {
                guardLimit = guardValue29();
                try {
                    while (true) {
                        int[] probe = new int[-1];
                    }
                } catch (Exception e2) {
                    guardLimit = guardValue29();
                    return (32 - Integer.numberOfLeadingZeros(i) + 4 - 1) / 4;
                }
            }
        }
    }

    private void appendHexIndices(StringBuilder sb, short[] codes) {
        // Nothing is written when no exclusion list was set, even if codes is non-empty.
        if (this.excludedCodes == null) {
            return;
        }
        // The width comes from codes.length, not from the largest printed index. With 16 codes the
        // width is hexDigitCount(16) = (5 + 3) / 4 = 2, so index 5 is written as one padding
        // character followed by "5".
        int hexDigitCount = hexDigitCount(codes.length);
        int i = 0;
        while (true) {
            if ((guardLimit + guardOne) * guardLimit % guardModulus != guardResidue) {
                guardLimit = guardValue29();
                guardResidue = guardValue29();
            }
            if (i >= codes.length) {
                return;
            }
            // binarySearch returns a non-negative position only when codes[i] is present in the
            // exclusion list.
            if (Arrays.binarySearch(this.excludedCodes, codes[i]) >= 0) {
                String hexString = Integer.toHexString(i);
                // Takes just enough leading characters of the decoded padding text to bring every
                // index up to the same width.
                sb.append(StringDecoder.decodeWithTwoKeys("", (char) (SeedGenerator.getSeed() ^ 0x1e0ffe16), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe0b)).substring(0, hexDigitCount - hexString.length()));
                sb.append(hexString);
            }
            i++;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.label);
        char first = (char) (SeedGenerator.getSeed() ^ 0x1e0ffed4);
        int keyA = CharKeyA.getKey();
        if ((guardOne + guardLimit) * guardLimit % guardModulus != guardResidue) {
            guardLimit = guardValue29();
            guardResidue = guardValue29();
        }
        sb.append(StringDecoder.decodeWithTwoKeys("", first, (char) (keyA ^ 0xce2595e8)));
        sb.append(this.suffix);
        sb.append(StringDecoder.decodeWithThreeKeys("", (char) (SeedGenerator.getSeed() ^ 0x1e0ffead), (char) (CharKeyD.getKey() ^ 0x7b87bd66), (char) (CharKeyA.getKey() ^ 0xce2595ee)));
        sb.append(this.sequenceId);
        return sb.toString();
    }

    public String getLabel() {
        if (guardLimit * (guardOne + guardLimit) % guardModulus != 0) {
            guardLimit = 71;
            guardResidue = 79;
        }
        try {
            return this.label;
        } catch (Exception e) {
            throw e;
        }
    }

    public void appendDetails(StringBuilder sb, short[] codes) {
        String prefix;
        // A zero or negative entryCount selects the second prefix.
        if (this.entryCount > 0) {
            if ((guardOne + guardLimit) * guardLimit % guardModulusValue() != guardResidue) {
                guardLimit = guardValue29();
                guardResidue = guardValue29();
            }
            prefix = StringDecoder.decodeWithThreeKeys("", (char) (SeedGenerator.getSeed() ^ 0x1e0ffed5), (char) (CharKeyC.getKey() ^ 0x7f2f6290), (char) (CharKeyC.getKey() ^ 0x7f2f6293));
        } else {
            prefix = StringDecoder.decodeWithTwoKeys("", (char) (CharKeyC.getKey() ^ 0x7f2f621d), (char) (CharKeyD.getKey() ^ 0x7b87bd1a));
        }
        sb.append(prefix);
        sb.append(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.getKey() ^ 0xce2595fb), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe08)));

        String str = this.label;
        // A null label is skipped rather than being appended by StringBuilder as the text "null".
        if (str != null) {
            sb.append(str);
        }
        // When codes is null, the index section and its leading separator are both left out.
        if (codes != null) {
            sb.append(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.getKey() ^ 0xce25957e), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe5c), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe08)));
            appendHexIndices(sb, codes);
        }
    }
}
