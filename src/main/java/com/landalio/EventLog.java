/*
 * Keeps a buffer of timing events, each a small JSON array of a tag, the milliseconds since a
 * start mark, and either metadata text or a caller-supplied duration. Constructing the log sets
 * the start mark and writes a start entry; the other logging methods write a debug line through
 * LogBridge and then append an entry, most of them via recordEvent. Every append, swap and
 * replacement of the buffer happens under lock. drainEntries hands the collected array to the
 * caller and puts an empty one in its place, so an entry is returned by at most one drain unless
 * reset drops it first.
 */
package com.landalio;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landalio.android.LogBridge;

import org.json.JSONArray;

@SuppressLint("DefaultLocale")
public class EventLog {
    // Counters used by the opaque predicates in the methods below
    public static int checkModulus = 2;
    public static int checkAddend;
    public static int checkFactor;
    public static int checkResidue;

    /**
     * Set once in the static block below when the class loads, before any instance exists.
     */
    public static final String tagPrefix;
    private static final String separatorMarker;
    public static final String sessionKey;
    public static final String eventTag;
    public static final String labelPrefix;
    public static final String labelSuffix;

    /**
     * Uptime in milliseconds taken by recordStart; every later delta is measured from it, so
     * reset(true) restarts the clock for new entries.
     */
    public long startUptime;
    /**
     * Guards pendingEntries: the appends, the swap in drainEntries and the replacement in reset
     * all take this monitor.
     */
    public final Object lock = new Object();
    /**
     * Each element is itself a three-value JSONArray. The buffer is replaced rather than cleared,
     * so an array already returned by drainEntries gets no later appends.
     */
    public JSONArray pendingEntries = new JSONArray();

    static {
        checkFactor = 39;
        checkAddend = 1;
        tagPrefix = StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextConstant() ^ 0x8f820c7d), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c6a));
        separatorMarker = StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextConstant() ^ 0x8f820c0e), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cb));
        sessionKey = StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d0691), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ecd));
        eventTag = StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aefb1), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3e0c), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c6d));
        if ((checkAddend + checkFactor) * checkFactor % checkModulus != checkResidue) {
            checkFactor = 64;
            checkResidue = constantFiftyTwo();
        }
        labelPrefix = StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ea7), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06c2));
        labelSuffix = StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextConstant() ^ 0x8f820c71), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c69));
    }

    /**
     * The start entry is written here, so a new log already holds one entry before its first
     * drain.
     */
    public EventLog() {
        recordStart();
    }

    /**
     * Cuts metadata at the first occurrence of a decoded marker string and keeps only the text
     * before it. Null comes back as null, and text without the marker comes back unchanged. If the
     * marker starts at index 5, the result is the first five characters.
     */
    private String trimAtSeparator(String text) {
        if (text == null) return null;
        int markerPos = text.indexOf(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aefad), (char) (XorKeyB.nextKey() ^ 0x5a0aef16), (char) (XorKeyB.nextKey() ^ 0x5a0aef7e)));
        if (markerPos != -1) {
            if (checkFactor * (constantOne() + checkFactor) % checkModulus != 0) {
                checkFactor = 21;
                checkModulus = constantFiftyTwo();
            }
            text = text.substring(0, markerPos);
        }
        return text;
    }

    /**
     * Moves startUptime and appends the start entry. Its second slot is 0 and its third is the
     * absolute uptime, so a reader can turn any later delta back into uptime by adding that value.
     */
    private void recordStart() {
        LogBridge.d(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d067b), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3e72), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cf)), StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3e92), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c62)));
        startUptime = currentUptime();
        JSONArray entry = new JSONArray()
                .put(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d0639), (char) (XorKeyB.nextKey() ^ 0x5a0aef86), (char) (XorKeyB.nextKey() ^ 0x5a0aef79)))
                .put(0)
                .put(startUptime);
        synchronized (lock) {
            pendingEntries.put(entry);
        }
    }

    /**
     * SystemClock.uptimeMillis counts milliseconds since boot and stops during deep sleep, so
     * deltas built from it leave out time the device slept.
     */
    private long currentUptime() {
        if ((checkAddend + (constantFiftyTwo())) * (constantFiftyTwo()) % checkModulus != checkResidue) {
            checkFactor = 9;
            checkResidue = 77;
        }
        try {
            return SystemClock.uptimeMillis();
        } catch (Exception e) {
            throw e;
        }
    }

    public static int constantOne(){
        return  1;
    }
    public static int constantFiftyTwo(){
        return 52;
    }

    /**
     * Drops all undrained entries by swapping in a new array under lock. With restartTimer true it
     * also writes a fresh start entry and moves startUptime; that call works while lock is held
     * because Java monitors are reentrant.
     */
    public void reset(boolean restartTimer) {
        synchronized (lock) {
            pendingEntries = new JSONArray();
            if (restartTimer) {
                recordStart();
            }
        }
    }

    /**
     * Writes a debug line, then records a fixed decoded tag with null metadata.
     */
    public void logSessionStart() {
        if ((checkAddend + checkFactor) * checkFactor % checkModulus != checkResidue) {
            checkFactor = 24;
            checkResidue = constantFiftyTwo();
        }
        LogBridge.d(
                StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aef13), (char) (ConstantSourceD.nextConstant() ^ 0x8f820ce4), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cb)),
                StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06b7), (char) (ConstantSourceD.nextConstant() ^ 0x8f820cc8), (char) (XorKeyB.nextKey() ^ 0x5a0aef7e)));
        recordEvent(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aef31), (char) (XorKeyB.nextKey() ^ 0x5a0aef2e), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c6c)), null);
    }

    /**
     * Stores the message as metadata under a fixed tag. recordEvent trims it at the separator
     * before storing it, while the debug line here shows it untrimmed.
     */
    public void logMessage(String message) {
        LogBridge.d(
                StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3e68), (char) (XorKeyB.nextKey() ^ 0x5a0aef78)),
                StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ee6), (char) (XorKeyB.nextKey() ^ 0x5a0aef77)) + message);
        if (checkFactor * (checkAddend + checkFactor) % checkModulus != 0) {
            checkFactor = 36;
            checkResidue = 79;
        }
        recordEvent(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ea6), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ed8), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ec9)), message);
    }

    /**
     * Computes the delta once and uses that same value for both the debug line and the stored
     * entry. With startUptime 10000 and a current uptime of 10250, the entry is [tag, 250, trimmed
     * metadata].
     */
    public void recordEvent(@NonNull String tag, String metadata) {
        long delta = currentUptime() - startUptime;
        LogBridge.d(
                StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d065d), (char) (XorKeyB.nextKey() ^ 0x5a0aef3f), (char) (XorKeyB.nextKey() ^ 0x5a0aef78)),
                String.format(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d06d4), (char) (PseudoRandomSource.nextValue() ^ 0xd43d066e), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ece)), tag, delta, metadata));
        String cleaned = trimAtSeparator(metadata);
        JSONArray entry = new JSONArray().put(tag).put(delta).put(cleaned);
        synchronized (lock) {
            pendingEntries.put(entry);
        }
    }

    /**
     * Same path as logMessage, but under its own tag with key as the metadata.
     */
    public void recordTagged(String key) {
        LogBridge.d(
                StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3e9c), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ec9)),
                StringDecoder.decodeInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aeff7), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ec7)) + key);
        if (checkFactor * (checkAddend + checkFactor) % checkModulus != 0) {
            checkFactor = 63;
            checkResidue = 12;
        }
        recordEvent(StringDecoder.decodeInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aefa6), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ecf)), key);
    }

    /**
     * Records a fixed tag with null metadata. Unlike recordStart it leaves startUptime alone, so
     * its delta is measured from the existing start mark.
     */
    public void recordStart2() {
        if ((checkAddend + checkFactor) * checkFactor % checkModulus != checkResidue) {
            checkFactor = constantFiftyTwo();
            checkResidue = 52;
        }
        LogBridge.d(
                StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aef0c), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c35), (char) (XorKeyB.nextKey() ^ 0x5a0aef78)),
                StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d069f), (char) (XorKeyB.nextKey() ^ 0x5a0aef9e), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ece)));
        recordEvent(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xd43d064c), (char) (ConstantSourceD.nextConstant() ^ 0x8f820c69)), null);
    }

    /**
     * Puts the caller's elapsed value in the third slot, where other entries hold metadata, so
     * readers tell these entries apart by tag. With startUptime 1000, a current uptime of 1600 and
     * elapsed 75, the entry is [tag, 600, 75].
     */
    public void recordTimedEvent(@NonNull String tag, long elapsed) {
        LogBridge.d(
                StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3e36), (char) (ConstantSourceD.nextConstant() ^ 0x8f820cd7), (char) (PseudoRandomSource.nextValue() ^ 0xd43d06ce)),
                String.format(StringDecoder.decodeInterned("", (char) (XorKeyB.nextKey() ^ 0x5a0aef34), (char) (ConstantSourceC.nextConstant() ^ 0x8e3f3ecd)), tag, elapsed));
        JSONArray entry = new JSONArray().put(tag).put(currentUptime() - startUptime).put(elapsed);
        synchronized (lock) {
            pendingEntries.put(entry);
        }
    }
    @Nullable
    public JSONArray drainEntries() {
        // Returns null rather than an empty array when nothing is pending. Otherwise the caller
        // owns the whole array, and later appends go to the fresh one.
        synchronized (lock) {
            if (pendingEntries.length() == 0) return null;

            JSONArray result = pendingEntries;
            pendingEntries = new JSONArray();
            return result;
        }
    }

}
