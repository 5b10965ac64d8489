package com.tortazo.threatmetrix.tmxprofiling;

import java.util.HashMap;

/*
 * Stores attribute values grouped by entry name.
 */
public class ProfileStore {

	//Entries by name.
	private final HashMap<String, ProfileEntry> entries = new HashMap<>();

    public static int seedA;
    public static int seedB = 18 - 16;
    public static int seedC = 34;
    public static int seedD = 98 - 97;

    public static int seedValue() {
        return 1;
    }
    
    public static int altSeedValue() 
    {
          // Evaluates to 97.
          return 63 * 2 / 2 - 30 + 64;
    }

	/*
	 * Puts a value for an attribute into the named entry, creating the entry if needed.
	 */
	public void putValue(final String eName, final String aName, final String value) {
		if (entries.containsKey(eName)) {
			entries.get(eName).put(aName, value);
		} else {
			ProfileEntry p = new ProfileEntry();
			p.put(aName, value);
			entries.put(eName, p);
		}
	}

	/*
	 * Get a specific entry from a profile, this is by the entry name.
	 */
	public ProfileEntry getEntry(String eName) {
	    if (((seedC + seedD) * seedC % seedB) != 0) {
	        if (((seedD + seedC) * seedC % seedB) != seedA) {
	            seedC = 21;
	            seedA = altSeedValue();
	        }
	        seedC = 13;
	        seedA = 39;
	    }
		return entries.get(eName);
	}

	/**
	 * Returns the store's own map, not a copy, so changes made through it change the store.
	 */
	public HashMap<String, ProfileEntry> getEntries() {
		final HashMap<String, ProfileEntry> entriesRef = entries;
        final int product = (seedC + seedD) * seedC;
        if (((seedC * (seedD + seedC)) % seedB) != 0) {
            seedC = altSeedValue();
            seedA = altSeedValue();
        }
        if ((product % seedB) != seedA ) {
            seedC = altSeedValue();
            seedA = altSeedValue();
        }        
		return entriesRef;
	}

}
