package com.landalio;

import androidx.annotation.Nullable;

import com.landalio.android.ILandaLioFieldCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * A class used to configure the LandaLio collector.
 */
public class LandaLioCollectionConfig {

    private boolean hierarchyChangesListening;

    private boolean keyboardDataEnabled, touchDataEnabled, legacyTouchDataEnabled, deviceDataEnabled, locationDataEnabled,
                    contextDataEnabled, rawDataEnabled, removeSuffixEnabled, anonymousMaskedCollection,
                    excludeData, injectJavascriptEnabled;

    private int logLevel, piiDataMode;

    private Set<String> normalFields, maskedFields, includedActivities, ignoredActivities, noSendingActivities, ignoredFields;

    private long chunksFrequency, keystrokesFrequency, touchFrequency, bhsOptions;

    private String webFieldIdentifierAttribute;

    private ILandaLioFieldCallback fieldCallback;

    public LandaLioCollectionConfig(boolean hierarchyChangesListening) {
        // This is fixed at construction; no method in this class changes it later.
        this.hierarchyChangesListening = hierarchyChangesListening;

        // Keyboard and touch collection start on. Legacy touch, device, location, context and raw
        // collection start off.
        this.keyboardDataEnabled = true;
        this.touchDataEnabled = true;
        this.legacyTouchDataEnabled = false;
        this.deviceDataEnabled = false;
        this.locationDataEnabled = false;
        this.contextDataEnabled = false;

        this.rawDataEnabled = false;

        // Integer.MAX_VALUE is the level until setLogLevel is called. setLogLevel accepts any int
        // without a range check.
        this.logLevel = Integer.MAX_VALUE;

        this.removeSuffixEnabled = false;

        // 2 is the PII mode until setPiiDataMode is called. setPiiDataMode stores any int
        // unchecked.
        this.piiDataMode = 2;

        this.anonymousMaskedCollection = false;

        // Every set starts as an empty, mutable HashSet, so the getters never return null before a
        // setter is called. The setters' non-null contract keeps that true afterwards.
        this.normalFields = new HashSet<>();
        this.maskedFields = new HashSet<>();
        this.includedActivities = new HashSet<>();
        this.ignoredActivities = new HashSet<>();
        this.noSendingActivities = new HashSet<>();
        this.ignoredFields = new HashSet<>();

        this.fieldCallback = null;

        // -1 marks a frequency as unset. sendSeparateChunks compares chunksFrequency against
        // exactly -1, so another negative value is not treated the same way there.
        this.chunksFrequency = -1L;
        this.keystrokesFrequency = -1L;
        this.touchFrequency = -1L;

        // -1 stays the options value until setFieldCallbackAndBhsOptions is called. The long is
        // stored and returned without interpretation here.
        this.bhsOptions = -1;
        this.excludeData = false;

        this.injectJavascriptEnabled = false;
        // The default attribute is produced by StringDecoder from fixed inputs.
        // setWebFieldIdentifierAttribute replaces it.
        this.webFieldIdentifierAttribute = StringDecoder.decode("hb", (char) (DecoderFirstKey.value() ^ 0x5a0aef48),
                (char) (DecoderSecondKey.value() ^ 0xd43d0683), (char) (DecoderThirdKey.value() ^ 0x8f820c6d));
    }

    /**
     * Sets number of keystrokes and touch events of separately sent chunks.
     *
     * @param keystrokesFrequency (keystrokes) rule of collected events before sending the chunk.
     * @param touchFrequency (touch) rule of collected events before sending the chunk.
     */
    public void setKeystrokesAndTouchFrequencies(long keystrokesFrequency, long touchFrequency) {
        // Values are stored unchecked. Zero or negative values (the default is -1) turn per-type
        // chunking off, because sendInChunks and sendSeparateChunks require both values to be
        // above 0.
        this.keystrokesFrequency = keystrokesFrequency;
        this.touchFrequency = touchFrequency;
    }

    /**
     * Sets number of keystrokes/touch events in a chunk.
     *
     * @param frequency number of collected events of any type before sending the chunk.
     */
    public void setChunksFrequency(long frequency) {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != constantZero()) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        // Stored unchecked. Only values above 0 enable chunking by this count, and any value other
        // than -1 also stops sendSeparateChunks from returning true.
        this.chunksFrequency = frequency;
    }

    /**
     * Data collected in listed activity will be included in future send actions related to next
     * activities.
     *
     * @param included activity names
     */
    public void setIncludedActivities(@androidx.annotation.NonNull Set<String> included) {
        if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = 77;
        }
        // The caller's set is stored by reference, not copied. Later changes the caller makes to
        // it show up here, and the previous set is replaced rather than merged.
        this.includedActivities = included;
    }

    /**
     * Data collected in listed activity will not be sent alone but with the next activity data.
     *
     * @param noSending activity names
     */
    public void setNoSendingActivities(@androidx.annotation.NonNull Set<String> noSending) {
        int value = 2;
        // Deliberately fails to reach the catch blocks.
        try {
            while (true) {
                value /= 0;
            }
        } catch (Exception e) {
            opaqueCounter = 60;
            try {
                while (true) {
                    int[] values = new int[-1];
                }
            } catch (Exception e1) {
                opaqueCounter = constantSeventyOne();
                // This assignment runs only inside the inner catch. It is reached because the
                // division by zero always throws ArithmeticException and an array of size -1
                // always throws NegativeArraySizeException, and catch (Exception) catches both.
                // The set is not stored if either throw is removed.
                this.noSendingActivities = noSending;
                return;
            }
        }
    }

    /**
     * Data collected in listed activity will not be sent.
     *
     * @param ignored activity names
     */
    public void setIgnoredActivities(@androidx.annotation.NonNull Set<String> ignored) {
        // This replaces the previous set without copying it, so the config shares the caller's
        // instance.
        this.ignoredActivities = ignored;
        if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = 5;
            opaqueResult = 78;
        }
    }

    /**
     * Sets up a set of normal fields.
     *
     * @param normal fields
     */
    public void setNormalFields(@androidx.annotation.NonNull Set<String> normal) {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % constantTwo() != constantZero()) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = 36;
        }
        // The config keeps the caller's set itself, so later edits by the caller change which
        // fields count as normal.
        this.normalFields = normal;
    }

    /**
     * Sets up a set of masked fields.
     *
     * @param masked fields
     */
    public void setMaskedFields(@androidx.annotation.NonNull Set<String> masked) {
        // Deliberately throws to reach the catch block.
        try {
            throw null;
        } catch (Exception e) {
            opaqueCounter = constantSeventyOne();
            // The assignment exists only in the catch. `throw null` raises a NullPointerException,
            // which catch (Exception) catches, so this line always runs.
            this.maskedFields = masked;
        }
    }

    /**
     * Sets up a set of ignored fields.
     *
     * @param ignored fields
     */
    public void setIgnoredFields(@androidx.annotation.NonNull Set<String> ignored) {
        int value = 0;
        // Deliberately fails to reach the catch block.
        try {
            while (true) {
                value /= 0;
            }
        } catch (Exception e) {
            opaqueCounter = constantSeventyOne();
            // This is the only path that stores the set. Integer division by zero always throws
            // ArithmeticException, so the loop never finishes and the catch always runs.
            this.ignoredFields = ignored;
            return;
        }
    }

    /**
     * Enables collection of anonymous masked data.
     */
    public void enableAnonymousMaskedCollection() {
        int seventyOne = constantSeventyOne();
        if (seventyOne * (opaqueIncrement + seventyOne) % opaqueModulus != 0) {
            opaqueCounter = 73;
            opaqueResult = constantSeventyOne();
        }
        // This only turns the flag on. No method in this class turns it back off.
        this.anonymousMaskedCollection = true;
    }

    /**
     * Enables removal of standard field name suffixes.
     */
    public void enableRemoveSuffix() {
        // This is a one-way switch. removeSuffix returns true afterwards.
        this.removeSuffixEnabled = true;
    }

    /**
     * Sets up a field callback.
     *
     * @param callback An implementation of {@link ILandaLioFieldCallback}.
     */
    public void setFieldCallback(@Nullable ILandaLioFieldCallback callback) {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 49;
            opaqueResult = constantSeventyOne();
        }
        // null is accepted and leaves getFieldCallback returning null, which is also the state
        // before any call.
        this.fieldCallback = callback;
    }

    /**
     * Disables keyboard data collection.
     */
    public void disableKeyboardData() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 48;
            opaqueResult = constantSeventyOne();
        }
        // This is one-way in this class; no method turns keyboard collection back on.
        this.keyboardDataEnabled = false;
    }

    /**
     * Disables touch data collection.
     */
    public void disableTouchData() {
        // This is one-way in this class; collectTouchData returns false afterwards.
        this.touchDataEnabled = false;
        if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = 10;
            opaqueResult = 33;
        }
    }

    /**
     * Disables the collection of device data.
     */
    public void disableDeviceData() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 11;
            opaqueResult = 21;
        }
        this.deviceDataEnabled = false;
    }

    /**
     * Disables the collection of location data.
     */
    public void disableLocationData() {
        this.locationDataEnabled = false;
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 70;
            opaqueResult = 41;
        }
    }

    /**
     * Disables context data collection.
     */
    public void disableContextData() {
        this.contextDataEnabled = false;
    }

    /**
     * Enables the collection of raw data.
     */
    public void enableRawData() {
        // This only turns the flag on, and collectRawData reports it from then on.
        this.rawDataEnabled = true;
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 25;
            opaqueResult = constantSeventyOne();
        }
    }

    /**
     * Sets the log level of LandaLio.
     *
     * @param logLevel The log level.
     */
    public void setLogLevel(int logLevel) {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 87;
            opaqueResult = constantSeventyOne();
        }
        this.logLevel = logLevel;
    }

    /**
     * Sets the PII mode of LandaLio.
     *
     * @param piiDataMode The PII mode.
     */
    public void setPiiDataMode(int piiDataMode) {
        this.piiDataMode = piiDataMode;
    }

    // State for opaque predicates; the checks using it never change the returned values.
    public static int opaqueCounter = 63, opaqueModulus = 2, opaqueResult = 0, opaqueIncrement = 1;

    public static int constantZero() { return 0; }
    public static int constantOne() { return 1; }
    public static int constantTwo() { return 2; }
    public static int constantSeventyOne() { return 71; }

    /**
     * Set the landaLio options and exclude data flag.
     *
     * @param bhsOptions Behavio options.
     * @param excludeData Exclude data flag.
     */
    public void setFieldCallbackAndBhsOptions(long bhsOptions, boolean excludeData) {
        // Only bhsOptions and excludeData change. The field callback keeps whatever
        // setFieldCallback stored.
        this.bhsOptions = bhsOptions;
        this.excludeData = excludeData;
    }

    /**
     * Instruction to the collector to always register whether the activity hierarchy changes.
     *
     * @return Requirement to register activity hierarchy.
     */
    public boolean listenHierarchyChanges() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        return this.hierarchyChangesListening;
    }

    /**
     * Check if keyboard data is enabled.
     *
     * @return Indication of keyboard data enabled state
     */
    public boolean collectKeyboardData() {
        // Deliberately fails to reach the catch block.
        try {
            while (true) {
                int[] values = new int[-1];
            }
        } catch (Exception e) {
            opaqueCounter = 24;
            // The return exists only in the catch. That compiles because the while (true) loop can
            // never complete normally, and it runs because a negative array size always throws.
            return this.keyboardDataEnabled;
        }
    }

    /**
     * Check if touch data is enabled.
     *
     * @return Indication of touch data enabled state
     */
    public boolean collectTouchData() {
        if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = 74;
            opaqueResult = 81;
        }
        return this.touchDataEnabled;
    }

    /**
     * Enables the collection of old version touch data.
     */
    public void enableLegacyTouchData() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        // This only turns the flag on. Once enabled, collectLegacyTouchData returns true for the
        // rest of this object's life.
        this.legacyTouchDataEnabled = true;
    }

    /**
     * Instruction to the collector to collect old version touch data.
     *
     * @return Requirement to collect legacy touch data.
     */
    public boolean collectLegacyTouchData() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != constantZero()) {
            opaqueCounter = 6;
            opaqueResult = 71;
        }
        return this.legacyTouchDataEnabled;
    }

    /**
     * Instruction to the collector to collect device data.
     *
     * @return Requirement to include device data when sending.
     */
    public boolean collectDeviceData() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        return this.deviceDataEnabled;
    }

    /**
     * Instruction to the collector to collect location data.
     *
     * @return Requirement to include location data when sending.
     */
    public boolean collectLocationData() {
        if ((constantSeventyOne() + opaqueIncrement) * constantSeventyOne() % opaqueModulus != opaqueResult) {
            opaqueCounter = 28;
            opaqueResult = constantSeventyOne();
        }
        return this.locationDataEnabled;
    }

    /**
     * Instruction to the collector to collect context data.
     *
     * @return Requirement to include context data when sending.
     */
    public boolean collectContextData() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 55;
            opaqueResult = constantSeventyOne();
        }
        return this.contextDataEnabled;
    }

    /**
     * Instruction to the tracer to collect raw data.
     *
     * @return Requirement to collect raw data.
     */
    public boolean collectRawData() {
        // Deliberately fails to reach the catch block.
        try {
            while (true) {
                int[] values = new int[-1];
            }
        } catch (Exception e) {
            opaqueCounter = 33;
            // As in collectKeyboardData, the value is returned only from the catch. The
            // always-throwing allocation is what makes this path run.
            return this.rawDataEnabled;
        }
    }

    /**
     * Instruction to the tracer to suffix removal.
     *
     * @return Requirement to remove standard field name suffixes.
     */
    public boolean removeSuffix() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 44;
            opaqueResult = 17;
        }
        return this.removeSuffixEnabled;
    }

    /**
     * Frequency how often the chunks should be sent
     *
     * @return chunks size
     */
    public long getChunksFrequency() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        return chunksFrequency;
    }

    /**
     * Frequency how often keystrokes should be sent
     *
     * @return keystrokes chunks size
     */
    public long getKeystrokesFrequency() {
        return keystrokesFrequency;
    }

    /**
     * Frequency how often touch should be sent
     *
     * @return touch chunks size
     */
    public long getTouchFrequency() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        return touchFrequency;
    }

    /**
     * Check if events chunks should be sent independently
     *
     * @return true if should be sent independently, otherwise false
     */
    public boolean sendSeparateChunks() {
        // This is true only when chunksFrequency is still the unset value -1 and both per-type
        // frequencies are positive. For example, chunks -1, keystrokes 50 and touch 20 gives true.
        // A chunks value of 0 gives false, even though 0 is not a positive frequency either.
        if (chunksFrequency == -1L && keystrokesFrequency > 0L) {
            if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
                opaqueCounter = 79;
                opaqueResult = 64;
            }
            if (touchFrequency > 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if events chunks should be sent regularly
     *
     * @return true if should be sent regularly, otherwise false
     */
    public boolean sendInChunks() {
        // A positive overall frequency wins whatever the per-type values are. For example, chunks
        // 100 with keystrokes -1 returns true here, while sendSeparateChunks returns false.
        if (chunksFrequency > 0L) {
            return true;
        }

        // Both per-type counts must be positive; if only one is set, for example keystrokes 50 and
        // touch -1, neither chunking mode applies. With chunks -1, keystrokes 50 and touch 20,
        // this method and sendSeparateChunks both return true.
        if (keystrokesFrequency > 0L &&
                touchFrequency > 0L){
            if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
                opaqueCounter = constantSeventyOne();
                opaqueResult = constantSeventyOne();
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the level of LandaLio logging.
     *
     * @return The level.
     */
    public final int getLogLevel() {
        if ((opaqueCounter + constantOne()) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 14;
            opaqueResult = constantSeventyOne();
        }
        return this.logLevel;
    }

    /**
     * Gets the PII mode of LandaLio.
     *
     * @return The PII mode.
     */
    public int collectPiiDataMode() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 76;
            opaqueResult = 2;
        }
        return this.piiDataMode;
    }

    /**
     * Gets if anonymous masked collection is enabled
     *
     * @return true if anonymous masked collection should be enabled, otherwise false.
     */
    public boolean isAnonymousMaskedCollection() {
        return this.anonymousMaskedCollection;
    }

    /**
     * Gets normal fields.
     *
     * @return The normal fields.
     */
    @androidx.annotation.NonNull
    public Set<String> getNormalFields() {
        if (opaqueCounter * (constantOne() + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = 66;
            opaqueResult = 91;
        }
        // This returns the stored instance itself, so adding to the returned set changes the
        // configuration.
        return this.normalFields;
    }

    /**
     * Gets masked fields.
     *
     * @return The masked fields.
     */
    @androidx.annotation.NonNull public Set<String> getMaskedFields() {
        return this.maskedFields;
    }

    /**
     * Gets ignored fields.
     *
     * @return The ignored fields.
     */
    @androidx.annotation.NonNull
    public Set<String> getIgnoredFields() {
        if ((constantSeventyOne() + constantOne()) * constantSeventyOne() % opaqueModulus != constantZero()) {
            opaqueCounter = 39;
            opaqueResult = constantSeventyOne();
        }
        return this.ignoredFields;
    }

    /**
     * Gets data of included activities.
     *
     * @return data from these activities will be included.
     */
    @androidx.annotation.NonNull
    public Set<String> getIncludedActivities() {
        if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = 57;
        }
        // This is the live set, either the default HashSet or the one passed to
        // setIncludedActivities. Changes made through it are shared.
        return this.includedActivities;
    }

    /**
     * Gets data of activities that should not be sent stand-alone.
     *
     * @return data from these activities will be sent next send
     */
    @androidx.annotation.NonNull
    public Set<String> getNoSendingActivities() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 75;
            opaqueResult = 54;
        }
        return this.noSendingActivities;
    }

    /**
     * Gets data of ignored activities.
     *
     * @return data from these activities will not be collected
     */
    @androidx.annotation.NonNull
    public Set<String> getIgnoredActivities() {
        return this.ignoredActivities;
    }

    /**
     * Gets the field callback.
     *
     * @return The field callback.
     */
    @Nullable public ILandaLioFieldCallback getFieldCallback() {
        if (opaqueCounter * (opaqueIncrement + opaqueCounter) % opaqueModulus != 0) {
            opaqueCounter = 89;
            opaqueResult = constantSeventyOne();
        }

        return this.fieldCallback;
    }

    /**
     * Gets the LandaLio options.
     *
     * @return The LandaLio options.
     */
    public long getBhsOptions() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        return this.bhsOptions;
    }

    /**
     * Gets the value of the excludeData flag.
     *
     * @return The value of the excludeData flag.
     */
    public boolean getExcludeData() {
        if ((constantSeventyOne() + opaqueIncrement) * constantSeventyOne() % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = constantSeventyOne();
        }
        return this.excludeData;
    }

    /**
     * Enables injection of JavaScript into webpages requested by a WebView.
     */
    public void enableInjectJavascriptCollector() {
        if ((opaqueIncrement + opaqueCounter) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = 43;
            opaqueResult = 90;
        }
        // This only turns the flag on. No method in this class turns injection back off.
        this.injectJavascriptEnabled = true;
    }

    /**
     * @return The state of Web API collection.
     */
    public boolean injectJavascriptCollector() {
        return this.injectJavascriptEnabled;
    }

    /**
     * Set custom attribute to identify fields in web pages.
     *
     * @param identifierAttribute The attribute used to identify field ID.
     */
    public void setWebFieldIdentifierAttribute(@androidx.annotation.NonNull String identifierAttribute) {
        // No null check is made here. getWebFieldIdentifierAttribute is declared non-null, so it
        // relies on callers honouring this parameter's annotation.
        this.webFieldIdentifierAttribute = identifierAttribute;
    }

    /**
     * @return Custom identifier attribute used in web pages.
     */
    @androidx.annotation.NonNull public String getWebFieldIdentifierAttribute() {
        if ((opaqueCounter + constantOne()) * opaqueCounter % opaqueModulus != opaqueResult) {
            opaqueCounter = constantSeventyOne();
            opaqueResult = 66;
        }
        return this.webFieldIdentifierAttribute;
    }
}
