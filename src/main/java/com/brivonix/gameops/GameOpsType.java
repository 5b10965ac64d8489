package com.brivonix.gameops;

/** GameOps data type values that may be fetched. */
public final class GameOpsType {

    /** Type values that can be fetched. */
    private static final int[] FETCHABLE = {1, 2, 3, 10, 30};

    private GameOpsType() {}

    /** Returns a copy of the fetchable type values. */
    public static int[] fetchableTypes() {
        // Returns a clone so callers cannot change the shared FETCHABLE array.
        return FETCHABLE.clone();
    }

    /** Whether a raw type value is in the fetchable set. */
    public static boolean isFetchable(int type) {
        // Linear scan over the five values. For example, 10 is fetchable and 4 is not.
        for (int t : FETCHABLE) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
