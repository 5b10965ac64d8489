/*
 * Holds the settings for one profiling session and fills them from a loosely typed map of options.
 * The constructor sets defaults. Then load overwrites a field only when its encoded key is
 * present, checking each value's type, so a wrong type usually becomes 0, false or null rather
 * than an exception. canProfile reads the loaded fields to decide whether a session has everything
 * it needs. Key names are rebuilt at run time by CharStrings from values supplied by several key
 * sources. The static predicate fields are shared by every instance and are read inside load,
 * getInt and canProfile, but the branches that rewrite them never alter any instance field.
 */
package com.tortazo.threatmetrix.background;

import android.app.Activity;

import com.tortazo.threatmetrix.TMXProfilingConnectionsInterface;

import java.util.Map;
import java.util.Set;

/**
 * Profiling configuration context.
 * <p>
 * Holds the configuration parameters for a profiling session,
 * loaded from a parameter map.
 */
public final class ProfilingContext {

    // State for the opaque checks; it does not change which entries are read.
    public static int predicateModulus = 2;
    /**
     * Starts at 0 and is set to 1 in the static block. With modulus 2 the checks then compute seed
     * times (seed + 1), a product of consecutive integers, which is always even, even after int
     * overflow, because wrapping keeps the low bit, so the remainder is 0.
     */
    public static int predicateIncrement;
    /**
     * Set to 7 in the static block; 7 * 8 = 56 and 56 % 2 = 0, so the first check finds the
     * expected remainder.
     */
    public static int predicateSeed;
    /**
     * Defaults to 0, which matches the remainder the checks compute while modulus and increment
     * keep their static values, so the branches that rewrite seed and expected are skipped.
     */
    public static int predicateExpected;

    /**
     * These three are replaced by load only when their key is present; a present value that is not
     * an Integer becomes 0 through getInt.
     */
    public int    timeout;
    public int    retryDelay;
    public int    maxRetries;

    /**
     * Taken from the map with a plain cast, so a value of another type throws ClassCastException
     * inside load; canProfile requires it to be non-null.
     */
    public TMXProfilingConnectionsInterface connectionsInterface;

    /**
     * Set only when the map value is an Activity; any other value leaves the previous reference in
     * place.
     */
    public Activity activity;
    public String   profileId;
    /**
     * Both maps are assigned through unchecked casts, so the entry types are never verified here;
     * a non-Map value sets the field to null, and canProfile requires both to be non-empty.
     */
    public Map<String, String> primaryParams;
    public Map<String, String> secondaryParams;
    /**
     * Read only from a Long; an Integer or any other value stored under its key gives 0.
     */
    public long     timestamp;

    /**
     * The defaults span 0 to 65535, the full range of TCP and UDP port numbers.
     */
    public int maxPort;
    public int minPort;

    public int batchSize;
    public int pollCount;
    public int queueSize;
    public int attemptLimit;
    public int backoff;

    /**
     * Both sets stay null unless load finds a non-empty Set; an empty Set or another type leaves
     * the previous value.
     */
    public Set<String> allowedKeys;
    public Set<String> blockedKeys;
    /**
     * The default is built in the constructor; load replaces it only with a String value.
     */
    public String sessionKey;
    public boolean debugEnabled;

    public int cacheSize;
    public int sampleLimit;
    public int windowSize;
    public boolean secondaryFlag;
    public int counter;

    /**
     * Any non-Boolean value under its key sets this to false, while debugEnabled is left as it was
     * in the same case.
     */
    public boolean enabled;

    /**
     * Creates a profiling context with default values.
     */
    public ProfilingContext() {
        // Only timeout, retryDelay, maxRetries, maxPort and sessionKey differ from what Java would
        // give a bare instance; activity and connectionsInterface are not assigned and start as
        // null.
        this.timeout      = 60;
        this.retryDelay   = 500;
        this.maxRetries   = 6;
        this.maxPort      = 65535;
        this.minPort      = 0;
        this.batchSize    = 0;
        this.pollCount    = 0;
        this.queueSize    = 0;
        this.attemptLimit = 0;
        this.backoff      = 0;
        this.cacheSize    = 0;
        this.sampleLimit  = 0;
        this.windowSize   = 0;
        this.enabled      = false;
        this.profileId    = null;
        this.primaryParams = null;
        this.secondaryParams = null;
        this.allowedKeys  = null;
        this.blockedKeys  = null;
        this.debugEnabled = false;
        // Each character comes from XORing a key-source value with a constant and narrowing to
        // char, which keeps the low 16 bits; the three chars are then passed to decodeThree.
        this.sessionKey   = CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a67332), (char) (ConstantSourceD.key() ^ 0xd72981ff), (char) (ConstantSourceD.key() ^ 0xd729811e));
        this.timestamp    = 0;
        this.counter      = 0;
        this.secondaryFlag = false;
    }

    /**
     * Loads configuration from a parameter map.
     *
     * @param source the source parameter map
     */
    public void load(final Map<String, Object> source) {
        // A null map leaves every field unchanged. Otherwise only fields whose keys are present
        // are touched, so calling load twice merges the second map over the first.
        if (source == null) {
            return;
        }

        // Presence is tested with one key expression and the value is read with another, built
        // from different key sources but through the same decode helper.
        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6cc4), (char) (SeedSource.key() ^ 0xe8aab6cb)))) {
            Object value = source.get(CharStrings.decodeTwo("", (char) (ConstantSourceD.key() ^ 0xd72981f1), (char) (PseudoRandom.key() ^ 0x15a6ce1)));
            // A Long is unboxed; a key mapped to null or to an Integer yields 0L.
            this.timestamp = value instanceof Long ? (Long) value : 0L;
        }

        // The key characters are computed before the predicate check and used after it; the check
        // itself only touches the static predicate fields.
        char timeoutKeyFirst = (char) (SeedGenerator.key() ^ 0x82a673e6);
        int timeoutKeySecond = PseudoRandom.key() ^ 0x15a6ce9;
        int seed = predicateSeed;
        // Traced with the static values: seed 7 and increment 1 give (1 + 7) * 7 = 56, and 56 % 2
        // = 0 equals predicateExpected 0, so the reseed is skipped.
        if ((predicateIncrement + seed) * seed % predicateModulusValue() != predicateExpected) {
            predicateSeed = 17;
            predicateExpected = 25;
        }
        if (source.containsKey(CharStrings.decodeTwo("", timeoutKeyFirst, (char) timeoutKeySecond))) {
            // getInt turns a missing, null or non-Integer value into 0, so a timeout stored as the
            // String "30" or as a Long replaces the default 60 with 0.
            this.timeout = getInt(source, CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6cb1), (char) (ConstantSourceD.key() ^ 0xd729811c)));
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a673f6), (char) (ConstantSourceD.key() ^ 0xd729813d), (char) (SeedSource.key() ^ 0xe8aab6ce)))) {
            this.retryDelay = getInt(source, CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab610), (char) (SeedGenerator.key() ^ 0x82a673a3), (char) (ConstantSourceD.key() ^ 0xd729811b)));
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab6dd), (char) (SeedSource.key() ^ 0xe8aab61d), (char) (SeedGenerator.key() ^ 0x82a67327)))) {
            this.maxRetries = getInt(source, CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab619), (char) (SeedGenerator.key() ^ 0x82a673d8), (char) (ConstantSourceD.key() ^ 0xd729811b)));
        }

        // The maxPort and minPort lookups follow the same pattern, so maxPort drops from 65535 to
        // 0 when its value has the wrong type.
        if (source.containsKey(CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a6733a), (char) (ConstantSourceD.key() ^ 0xd7298116)))) {
            this.maxPort = getInt(source, CharStrings.decodeThree("", (char) (PseudoRandom.key() ^ 0x15a6cc3), (char) (PseudoRandom.key() ^ 0x15a6c31), (char) (0xe8aab6cb ^ SeedSource.key())));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (ConstantSourceD.key() ^ 0xd7298120), (char) (SeedGenerator.key() ^ 0x82a67323)))) {
            this.minPort = getInt(source, CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab643), (char) (ConstantSourceD.key() ^ 0xd7298116)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a673d9), (char) (SeedSource.key() ^ 0xe8aab6c8)))) {
            this.batchSize = getInt(source, CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a6735d), (char) (PseudoRandom.key() ^ 0x15a6cec)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c05), (char) (ConstantSourceD.key() ^ 0xd729811f)))) {
            this.pollCount = getInt(source, CharStrings.decodeThree("", (char) (PseudoRandom.key() ^ 0x15a6ca3), (char) (SeedGenerator.key() ^ 0x82a6730f), (char) (SeedGenerator.key() ^ 0x82a67321)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c69), (char) (SeedGenerator.key() ^ 0x82a67325)))) {
            this.queueSize = getInt(source, CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a6735c), (char) (SeedGenerator.key() ^ 0x82a6733d), (char) (SeedSource.key() ^ 0xe8aab6cd)));
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (PseudoRandom.key() ^ 0x15a6cba), (char) (SeedGenerator.key() ^ 0x82a67355), (char) (0x82a67323 ^ SeedGenerator.key())))) {
            this.attemptLimit = getInt(source, CharStrings.decodeThree("", (char) (0xd7298120 ^ ConstantSourceD.key()), (char) (ConstantSourceD.key() ^ 0xd72981c9), (char) (ConstantSourceD.key() ^ 0xd729811d)));
        }

        // Cast directly to String. A non-String value throws ClassCastException and ends load,
        // keeping the fields set above and leaving all later ones untouched.
        if (source.containsKey(CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd729817f), (char) (ConstantSourceD.key() ^ 0xd72981be), (char) (ConstantSourceD.key() ^ 0xd729811f)))) {
            this.profileId = (String) source.get(CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a673f7), (char) (0xd729811c ^ ConstantSourceD.key()), (char) (PseudoRandom.key() ^ 0x15a6cef)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab656), (char) (SeedSource.key() ^ 0xe8aab6c3)))) {
            Object val = source.get(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c57), (char) (PseudoRandom.key() ^ 0x15a6ced)));
            // A Map of any element types passes the instanceof test; the cast is unchecked, so
            // wrong entry types show up only when the entries are used.
            this.secondaryParams = val instanceof Map ? (Map<String, String>) val : null;
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab6a4), (char) (SeedGenerator.key() ^ 0x82a67324)))) {
            int primaryKeyFirst = PseudoRandom.key() ^ 0x15a6c76;
            int primarySeed = predicateSeed;
            // This and the check below use the same parity test, compared against predicateZero()
            // and then 0; they run around the get and never touch val.
            if ((primarySeed + predicateIncrement) * primarySeed % predicateModulus != predicateZero()) {
                predicateSeed = predicateReseedValue();
                predicateExpected = 9;
            }
            Object val = source.get(CharStrings.decodeTwo("", (char) primaryKeyFirst, (char) (ConstantSourceD.key() ^ 0xd729811e)));
            int checkSeed = predicateSeed;
            if (checkSeed * (predicateIncrement + checkSeed) % predicateModulus != 0) {
                predicateSeed = predicateReseedValue();
                predicateExpected = predicateReseedValue();
            }
            // Same rule as secondaryParams: anything other than a Map replaces an earlier map with
            // null.
            this.primaryParams = val instanceof Map ? (Map<String, String>) val : null;
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c22), (char) (SeedGenerator.key() ^ 0x82a67322)))) {
            this.connectionsInterface = (TMXProfilingConnectionsInterface) source.get(CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a67301), (char) (ConstantSourceD.key() ^ 0xd729811d)));
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd7298181), (char) (ConstantSourceD.key() ^ 0xd729811b), (char) (PseudoRandom.key() ^ 0x15a6cef)))) {
            this.backoff = getInt(source, CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd72981f9), (char) (SeedSource.key() ^ 0xe8aab6da), (char) (ConstantSourceD.key() ^ 0xd7298119)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c10), (char) (SeedGenerator.key() ^ 0x82a67322)))) {
            this.cacheSize = getInt(source, CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd72981a2), (char) (PseudoRandom.key() ^ 0x15a6c6a), (char) (SeedSource.key() ^ 0xe8aab6c8)));
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a67396), (char) (PseudoRandom.key() ^ 0x15a6cd9), (char) (PseudoRandom.key() ^ 0x15a6ced)))) {
            this.sampleLimit = getInt(source, CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd7298124), (char) (ConstantSourceD.key() ^ 0xd7298197), (char) (0xe8aab6c8 ^ SeedSource.key())));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c1b), (char) (ConstantSourceD.key() ^ 0xd729811e)))) {
            this.windowSize = getInt(source, CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab690), (char) (SeedSource.key() ^ 0xe8aab6cd)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c00), (char) (0x15a6cef ^ PseudoRandom.key())))) {
            this.counter = getInt(source, CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c14), (char) (ConstantSourceD.key() ^ 0xd729811e)));
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6cf1), (char) (ConstantSourceD.key() ^ 0xd729811b)))) {
            Object val = source.get(CharStrings.decodeThree("", (char) (PseudoRandom.key() ^ 0x15a6c44), (char) (PseudoRandom.key() ^ 0x15a6c6c), (char) (0xe8aab6ce ^ SeedSource.key())));
            // Unlike the map fields, a wrong type here does not clear the existing activity.
            if (val instanceof Activity) this.activity = (Activity) val;
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a67326), (char) (SeedGenerator.key() ^ 0x82a673bf), (char) (PseudoRandom.key() ^ 0x15a6cea)))) {
            Object val = source.get(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6ce6), (char) (0xd729811d ^ ConstantSourceD.key())));
            // The value must be a non-empty Set. It is then fetched again through a third key
            // expression and cast without a check, so the stored set is whatever that second
            // lookup returns.
            if (val instanceof Set && !((Set<?>) val).isEmpty()) {
                this.allowedKeys = (Set<String>) source.get(CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd72981ad), (char) (SeedSource.key() ^ 0xe8aab6ef), (char) (SeedGenerator.key() ^ 0x82a67322)));
            }
        }

        // blockedKeys follows the same non-empty Set rule as allowedKeys.
        if (source.containsKey(CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a67311), (char) (ConstantSourceD.key() ^ 0xd729811f)))) {
            Object val = source.get(CharStrings.decodeTwo("", (char) (ConstantSourceD.key() ^ 0xd7298125), (char) (SeedGenerator.key() ^ 0x82a67326)));
            if (val instanceof Set && !((Set<?>) val).isEmpty()) {
                this.blockedKeys = (Set<String>) source.get(CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab688), (char) (ConstantSourceD.key() ^ 0xd7298116)));
            }
        }

        if (source.containsKey(CharStrings.decodeThree("", (char) (PseudoRandom.key() ^ 0x15a6c1d), (char) (SeedSource.key() ^ 0xe8aab6e3), (char) (0xd7298119 ^ ConstantSourceD.key())))) {
            Object val = source.get(CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab600), (char) (SeedGenerator.key() ^ 0x82a67355), (char) (0xd729811b ^ ConstantSourceD.key())));
            // A Boolean sets debugEnabled whether true or false; other types leave it unchanged.
            if (val instanceof Boolean) this.debugEnabled = (Boolean) val;
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab6e6), (char) (SeedSource.key() ^ 0xe8aab6cd)))) {
            Object val = source.get(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c9e), (char) (SeedSource.key() ^ 0xe8aab6cd)));
            // Only a String replaces the constructor's default session key; null or another type
            // keeps it.
            if (val instanceof String) this.sessionKey = (String) val;
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c0e), (char) (PseudoRandom.key() ^ 0x15a6cee)))) {
            Object val = source.get(CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab681), (char) (PseudoRandom.key() ^ 0x15a6c53), (char) (0xe8aab6cd ^ SeedSource.key())));
            // The conjunction makes null, a String such as "true", and Boolean.FALSE all give
            // false.
            this.enabled = val instanceof Boolean && (Boolean) val;
        }

        if (source.containsKey(CharStrings.decodeTwo("", (char) (ConstantSourceD.key() ^ 0xd729813b), (char) (PseudoRandom.key() ^ 0x15a6ced)))) {
            Object val = source.get(CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a67361), (char) (SeedGenerator.key() ^ 0x82a673fd), (char) (ConstantSourceD.key() ^ 0xd7298118)));
            // secondaryFlag follows the same rule as enabled.
            this.secondaryFlag = val instanceof Boolean && (Boolean) val;
        }
    }

    /**
     * Safely extracts an integer value from a map.
     *
     * @param map the source map
     * @param key the key to look up
     * @return the integer value, or 0 if not found or not an Integer
     */
    private int getInt(final Map<String, Object> map, final String key) {
        // A missing key and a key mapped to null both make get return null, which falls through to
        // 0 below.
        final Object value = map.get(key);
        int seed = predicateSeed;
        // This check touches only the shared static fields, so it has no effect on the returned
        // value.
        if ((predicateIncrement + seed) * seed % predicateModulus != predicateExpected) {
            predicateSeed = predicateReseedValue();
            predicateExpected = 47;
        }
        // Only Integer values are accepted: a Long 5L, a Short or a Double 5.0 all return 0 rather
        // than being converted.
        return (value instanceof Integer) ? (Integer) value : 0;
    }

    /**
     * Returns the same 2 that predicateModulus starts with; the first check in load divides by
     * this method instead of the field.
     */
    public static int predicateModulusValue() {
        return 2;
    }

    /**
     * Supplies 35, the value written to predicateSeed, and in some checks also to
     * predicateExpected, when a check's remainder does not match.
     */
    public static int predicateReseedValue() {
        return 35;
    }

    /**
     * Gives the remainder that the first check in load's primary-params branch compares against.
     */
    public static int predicateZero() {
        return 0;
    }

    /**
     * Determines if the context is in a state where profiling can begin.
     *
     * @return true if enabled, has required configuration, and has a connection interface
     */
    public boolean canProfile() {
        // Same parity test as elsewhere, written as seed * (increment + seed); it does not take
        // part in the returned result.
        int seed = predicateSeed;
        if (seed * (predicateIncrement + seed) % predicateModulus != 0) {
            predicateSeed = predicateReseedValue();
            predicateExpected = predicateReseedValue();
        }
        // Short-circuit order matters: each null test comes before the size or containsKey call on
        // the same field, so a null map returns false instead of throwing. profileId must pass
        // PayloadEncoder.isNotEmpty, and primaryParams must also contain one specific encoded key.
        return enabled
                && PayloadEncoder.isNotEmpty(profileId)
                && connectionsInterface != null
                && secondaryParams != null && secondaryParams.size() > 0
                && primaryParams != null && primaryParams.size() > 0
                && primaryParams.containsKey(CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c77), (char) (PseudoRandom.key() ^ 0x15a6cea)));
    }

    /**
     * Twenty-seven key strings, each built from two or three characters and assigned once in the
     * static block when the class is initialised.
     */
    public static final String KEY_01;
    public static final String KEY_02;
    public static final String KEY_03;
    public static final String KEY_04;
    public static final String KEY_05;
    public static final String KEY_06;
    public static final String KEY_07;
    public static final String KEY_08;
    public static final String KEY_09;
    public static final String KEY_10;
    public static final String KEY_11;
    public static final String KEY_12;
    public static final String KEY_13;
    public static final String KEY_14;
    public static final String KEY_15;
    public static final String KEY_16;
    public static final String KEY_17;
    public static final String KEY_18;
    public static final String KEY_19;
    public static final String KEY_20;
    public static final String KEY_21;
    public static final String KEY_22;
    public static final String KEY_23;
    public static final String KEY_24;
    public static final String KEY_25;
    public static final String KEY_26;
    public static final String KEY_27;

    static {
        // Static initialisers run in textual order, so predicateModulus is already 2 here, and
        // seed and increment are set before the check below reads them.
        predicateSeed = 7;
        predicateIncrement = 1;
        KEY_01 = CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd729813b), (char) (ConstantSourceD.key() ^ 0xd72981cf), (char) (ConstantSourceD.key() ^ 0xd729811b));
        KEY_02 = CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd72981d7), (char) (PseudoRandom.key() ^ 0x15a6c40), (char) (SeedGenerator.key() ^ 0x82a67320));
        KEY_03 = CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a6733a), (char) (SeedSource.key() ^ 0xe8aab6ce));
        KEY_04 = CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab681), (char) (SeedSource.key() ^ 0xe8aab6c2));
        KEY_05 = CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab644), (char) (SeedSource.key() ^ 0xe8aab6cf));
        KEY_06 = CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a67373), (char) (SeedSource.key() ^ 0xe8aab6ca));
        KEY_07 = CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c46), (char) (SeedGenerator.key() ^ 0x82a67326));
        int key08First = ConstantSourceD.key() ^ 0xd72981e1;
        int seed = predicateSeed;
        // With seed 7, increment 1 and expected still 0, this gives 56 % 2 = 0 and skips the
        // reseed; KEY_08 then uses key08First, computed just above.
        if ((predicateIncrement + seed) * seed % predicateModulus != predicateExpected) {
            predicateSeed = predicateReseedValue();
            predicateExpected = predicateReseedValue();
        }
        KEY_08 = CharStrings.decodeThree("", (char) key08First, (char) (PseudoRandom.key() ^ 0x15a6ca5), (char) (SeedGenerator.key() ^ 0x82a67321));
        KEY_09 = CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a67386), (char) (SeedGenerator.key() ^ 0x82a673f5), (char) (SeedGenerator.key() ^ 0x82a67324));
        KEY_10 = CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd7298112), (char) (PseudoRandom.key() ^ 0x15a6c7f), (char) (SeedGenerator.key() ^ 0x82a67323));
        KEY_11 = CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd72981c3), (char) (ConstantSourceD.key() ^ 0xd7298183), (char) (PseudoRandom.key() ^ 0x15a6cef));
        KEY_12 = CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab6d5), (char) (PseudoRandom.key() ^ 0x15a6c2f), (char) (PseudoRandom.key() ^ 0x15a6cea));
        KEY_13 = CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c58), (char) (PseudoRandom.key() ^ 0x15a6ce9));
        KEY_14 = CharStrings.decodeTwo("", (char) (SeedGenerator.key() ^ 0x82a67326), (char) (ConstantSourceD.key() ^ 0xd729811d));
        KEY_15 = CharStrings.decodeThree("", (char) (SeedSource.key() ^ 0xe8aab6f1), (char) (SeedGenerator.key() ^ 0x82a673f4), (char) (0xd729811d ^ ConstantSourceD.key()));
        KEY_16 = CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a6734b), (char) (ConstantSourceD.key() ^ 0xd7298111), (char) (SeedGenerator.key() ^ 0x82a67324));
        KEY_17 = CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab666), (char) (ConstantSourceD.key() ^ 0xd729811a));
        KEY_18 = CharStrings.decodeThree("", (char) (ConstantSourceD.key() ^ 0xd72981f8), (char) (PseudoRandom.key() ^ 0x15a6cd9), (char) (SeedGenerator.key() ^ 0x82a67323));
        KEY_19 = CharStrings.decodeTwo("", (char) (ConstantSourceD.key() ^ 0xd7298174), (char) (0xe8aab6ce ^ SeedSource.key()));
        KEY_20 = CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6ce7), (char) (PseudoRandom.key() ^ 0x15a6cee));
        KEY_21 = CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab65f), (char) (ConstantSourceD.key() ^ 0xd729811e));
        KEY_22 = CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c57), (char) (SeedGenerator.key() ^ 0x82a67325));
        KEY_23 = CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a673af), (char) (0xd72981e1 ^ ConstantSourceD.key()), (char) (ConstantSourceD.key() ^ 0xd729811c));
        KEY_24 = CharStrings.decodeTwo("", (char) (ConstantSourceD.key() ^ 0xd72981da), (char) (ConstantSourceD.key() ^ 0xd7298116));
        KEY_25 = CharStrings.decodeTwo("", (char) (SeedSource.key() ^ 0xe8aab647), (char) (PseudoRandom.key() ^ 0x15a6ceb));
        KEY_26 = CharStrings.decodeTwo("", (char) (PseudoRandom.key() ^ 0x15a6c47), (char) (SeedSource.key() ^ 0xe8aab6cb));
        KEY_27 = CharStrings.decodeThree("", (char) (SeedGenerator.key() ^ 0x82a67309), (char) (SeedSource.key() ^ 0xe8aab62b), (char) (SeedGenerator.key() ^ 0x82a67324));
    }
}
