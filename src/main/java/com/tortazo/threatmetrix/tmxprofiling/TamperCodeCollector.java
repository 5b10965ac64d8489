/*
 * Computes four tamper codes from a profile source and holds them until addTamperCodes copies them
 * out. A bucket comes from the device key's hash, and the bucket picks a mix parameter. The base
 * value and three module values read for that bucket are each mixed with that parameter and stored
 * as decimal strings. collect should run before addTamperCodes, since keys never collected are
 * copied out as null.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import java.util.HashMap;
import java.util.Map;

/*
 Collects the tamper codes of the SDK's modules.
 */
public class TamperCodeCollector extends Collector {

    //Bucket bounds and the mix parameters chosen from them.
    public static final int BLOCK_SIZE_A = 6;
    public static final int BLOCK_SIZE_B = 42;
    public static final int BLOCK_SIZE_C = 0;
    public static final int BLOCK_SIZE_D = 4;
    public static final int BLOCK_SIZE_E = 21;

    /*
     Tamper codes from the last collection, by key.
     */
    private final Map<String, String> moduleCodes = new HashMap<>();

    public TamperCodeCollector(long sequenceNo, boolean collectEventTimes) {
        super(sequenceNo, collectEventTimes);
    }

    /*
     Maps the hash of a key to a bucket.
     */
    public int bucketOf(final String key) {
        // Worked example: a hash of 50 gives 50 % 20 + (50 % 3) * 21 = 10 + 42 = 52. A negative
        // hash yields a negative bucket, because Java's % keeps the sign of the dividend.
        final int b = EncodingUtil.hashOf(key);
        return b % 20 + b % 3 * BLOCK_SIZE_E;
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_TAMPER_CODE;
    }

    @Override
    public void collect(final ProfileSource source, final Map<String, String> attributes)
            throws InterruptedException {

        // Returning early leaves moduleCodes as it was, so codes stored by an earlier collect
        // stay.
        if (source.getProfile() == null || source.getModules() == null || source.getDevice() == null) {
            return;
        }

        int bucket = bucketOf(source.getDevice().deviceKey);
        int method;
        // Buckets 0 to 20 select 4 and buckets 22 to 41 select 6. Bucket 21, anything from 42 up
        // such as 52, and negative buckets all select 0.
        if (bucket >= 0 && bucket < BLOCK_SIZE_E) {
            method = BLOCK_SIZE_D;
        }
        else if (bucket >= BLOCK_SIZE_E + 1 && bucket < BLOCK_SIZE_B) {
            method = BLOCK_SIZE_A;
        }
        else {
            method = BLOCK_SIZE_C;
        }

        long mixedCode = EncodingUtil.mix(ProfileFields.instance().valueFor(bucket), method);
        moduleCodes.put(TamperModule.TAMPER_CODE_BASE_MODULE.key(),Long.toString(mixedCode));

        long val = source.getModules().getLong("MODULE_TYPE_AUTHENTICATION", bucket).longValue();
        mixedCode = EncodingUtil.mix(val, method);
        moduleCodes.put(TamperModule.TAMPER_CODE_AUTH_MODULE.key(),Long.toString(mixedCode));

        val = source.getModules().getLong("MODULE_TYPE_BIOMETRICS", bucket).longValue();
        mixedCode = EncodingUtil.mix(val, method);
        moduleCodes.put(TamperModule.TAMPER_CODE_BB_MODULE.key(),Long.toString(mixedCode));

        val = source.getModules().getLong("MODULE_TYPE_DEVICE_SECURITY", bucket).longValue();
        mixedCode = EncodingUtil.mix(val, method);
        moduleCodes.put(TamperModule.TAMPER_CODE_DSH_MODULE.key(),Long.toString(mixedCode));      
         
    }

    /*
     Copies the collected tamper codes into the given map.
     */
    @Override
    public void addTamperCodes(final Map<String, String> entries) {
        
    	// A null target is skipped, and a map that already holds these four keys has their values
    	// replaced.
    	if (null == entries) {
    		return;
    	}
        
    	entries.put(TamperModule.TAMPER_CODE_BASE_MODULE.key(), moduleCodes.get(TamperModule.TAMPER_CODE_BASE_MODULE.key()));
        entries.put(TamperModule.TAMPER_CODE_AUTH_MODULE.key(), moduleCodes.get(TamperModule.TAMPER_CODE_AUTH_MODULE.key()));
        entries.put(TamperModule.TAMPER_CODE_BB_MODULE.key(), moduleCodes.get(TamperModule.TAMPER_CODE_BB_MODULE.key()));
        entries.put(TamperModule.TAMPER_CODE_DSH_MODULE.key(), moduleCodes.get(TamperModule.TAMPER_CODE_DSH_MODULE.key()));
    }

}
