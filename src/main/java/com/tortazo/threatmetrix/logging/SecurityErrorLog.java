/*
 * Collects distinct text fragments taken from SecurityException messages into a static set, with
 * all access to the set guarded by one lock object. recordSecurityError adds fragments, and
 * getReportedErrors returns a snapshot copy. The static initializer creates the set and the lock
 * before any static method can run.
 */
package com.tortazo.threatmetrix.logging;

import java.util.HashSet;
import java.util.Set;

public final class SecurityErrorLog {
    private static Set<String> reportedErrors;
    private static final Object lock;
    private static final String logText;
    // guard* fields only feed self-check expressions; they never change a result
    public static int guardDivisor2;
    public static int guardLimit2;
    public static int guardOffset2;
    public static int guardResidue2;

    private SecurityErrorLog() {
    }

    /**
     * Copies the set inside the lock, so the caller gets an independent HashSet it can modify or
     * iterate while other threads keep recording.
     */
    public static Set<String> getReportedErrors() {
        Set<String> hashSet = new HashSet<>();

        synchronized (lock) {
            if (!reportedErrors.isEmpty()) {
                hashSet.addAll(reportedErrors);
            }
            return hashSet;
        }
    }

    public static void recordSecurityError(Exception e) {
        // Only SecurityException instances are considered. Any other exception is ignored, and so
        // is null, because instanceof is false for null.
        if (e instanceof SecurityException) {
            // substringBetween pulls a piece out of e.toString() using two decoded delimiters. A
            // null or empty piece is not stored, and repeated pieces collapse to one set entry.
            String substringBetween = StringUtils.substringBetween(e.toString(), StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.getKey() ^ 0x7f2f6278), (char) (CharKeyC.getKey() ^ 0x7f2f6290), (char) (CharKeyA.getKey() ^ 0xce2595ef)), StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.getKey() ^ 0x7f2f627c), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe7d), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe0e)), true);
            if (StringUtils.isNotEmpty(substringBetween)) {
                synchronized (lock) {
                    reportedErrors.add(substringBetween);
                }
            }
        }
    }

    static {
        SecurityErrorLog.guardLimit2 = 92;
        guardOffset2 = 1;
        guardDivisor2 = 2;
        logText = StringDecoder.decodeWithThreeKeys("", (char) (CharKeyA.getKey() ^ 0xce2595d6), (char) (CharKeyC.getKey() ^ 0x7f2f6209), (char) (CharKeyD.getKey() ^ 0x7b87bd1b));
        HashSet<String> hashSet = new HashSet<>();
        if ((guardLimit2 + guardOffset2) * guardLimit2 % guardDivisor2 != guardResidue2) {
            guardLimit2 = 87;
            guardResidue2 = 55;
        }
        reportedErrors = hashSet;
        lock = new Object();
    }

}
