/*
 * Wraps a HashMap of string keys to string values. put adds an entry or replaces an existing one,
 * and getValues returns the live map, so changes a caller makes through it alter the store. Both
 * methods also rewrite the public static counters, which never affect the stored data.
 */
package com.landalio;

import java.util.HashMap;

public class ParamStore {

    public static int stateOne = 1;
    public static int stateTwo = 0;
    public static int stateThree = 27;

    public static int fixedFiftyNine() { return 59; }

    public static int stateFour = 2;
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
        // Computed before the branch below can change the counters. At the start, (1 + 27) * 27 %
        // 2 = 0 equals stateTwo, so neither branch runs on the first call.
        int expected = (stateOne + stateThree) * stateThree % stateFour;
        int previous = stateTwo;
        if ((fixedFiftyNine() + stateOne) * fixedFiftyNine() % stateFour != stateTwo) {
            stateThree = fixedFiftyNine();
            stateTwo = 31;
        }
        if (expected != previous) {
            stateThree = 18;
            stateTwo = fixedFiftyNine();
        }
    }

    public HashMap<String, String> getValues() {
        if (stateThree * (stateOne + stateThree) % stateFour != 0) {
            stateThree = fixedFiftyNine();
            stateOne = fixedFiftyNine();
        }
        return values;
    }
}
