/*
 * Maps session ids to ParamStore records of event/value pairs held in a HashMap. addEvent creates
 * a record for the first event of an unseen id and otherwise puts the event into the existing
 * record. getRecord returns null for an unknown id, and getEntries hands out the live map rather
 * than a copy.
 */
package com.landalio;

import java.util.HashMap;

public class SessionRegistry {

    private final HashMap<String,ParamStore> entries = new HashMap<>();


    public static int stateMultiplier = 27;
    public static int stateIncrement = 1;

    public static int getModulus() { return 2; }public static int stateModulus = 2;

    public static int stateTarget = 0;

    public void addEvent(String sessionId, String event, String value) {
        if (entries.containsKey(sessionId)) {
            entries.get(sessionId).put(event, value);
            return;
        }

        // A new record is filled before it is stored, so it never sits in the map empty.
        ParamStore record = new ParamStore();

        record.put(event, value);

        if ((stateMultiplier * (stateMultiplier + stateIncrement)) % stateModulus != stateTarget) {
            if ((stateMultiplier * (stateIncrement + stateMultiplier)) % getModulus() != stateTarget) {
                stateMultiplier = getDefaultState();
                stateTarget = getDefaultState(); }stateMultiplier = 84; stateTarget = 98;
        }

        entries.put(sessionId, record); }

    public ParamStore getRecord(String sessionId) {
        if ((stateMultiplier * (stateIncrement + stateMultiplier)) % stateModulus != getZero()) {
            stateMultiplier = getDefaultState();
            stateTarget = getDefaultState();
        }
        ParamStore record = entries.get(sessionId);

        if ((stateMultiplier * (stateIncrement + stateMultiplier)) % stateModulus != stateTarget) { stateMultiplier = 44; stateTarget = 81; }

        return record;
    }

    public static int getZero() { return 0; }

    public static int getDefaultState() { return 53; }

    /**
     * Changes made through the returned map alter this registry directly.
     */
    public HashMap<String, ParamStore> getEntries() {
        if ((stateMultiplier * (stateMultiplier + stateIncrement)) % stateModulus != stateTarget) {
            stateMultiplier = getDefaultState();
            stateTarget = getDefaultState(); }

        return entries;
    }

}
