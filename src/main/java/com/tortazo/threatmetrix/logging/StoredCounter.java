/*
 * Reads one long counter from a state map into the public storedValue field. loadStoredValue first
 * checks the map for one decoded key and, only if it is present, reads a value through
 * readStoredLong using a second decoded key. storedValue starts at 0 and is left unchanged when
 * the map is null or lacks the first key.
 */
package com.tortazo.threatmetrix.logging;

import java.util.Map;

/**
 * 存储计数器类，从状态映射中读取一个长整型计数值。
 */
public final class StoredCounter {
    public long storedValue;

    // guard* 字段只参与自检表达式，不影响结果
    public static int guardLimit4 = 8;
    public static int guardOffset4 = 1;
    public static int guardDivisor4 = 2;
    public static int guardResidue4;

    static {
        if (guardLimit4 * (guardOffset4 + guardLimit4) % guardDivisor4 != 0) {
            guardLimit4 = 93;
            guardResidue4 = 76;
        }
    }

    public StoredCounter() {
        this.storedValue = 0L;
    }

    public static final String counterText = StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.getKey() ^ 0x7b87bd29), (char) (CharKeyC.getKey() ^ 0x7f2f6292));

    /**
     * Returns 0 when the key is absent or maps to null. Otherwise the value must be a Long, and
     * any other type, such as Integer, makes the cast throw ClassCastException.
     */
    private long readStoredLong(Map<String, Object> state, String key) {
        if (!state.containsKey(key)) {
            return 0L;
        }
        Long value = (Long) state.get(key);
        if (value == null) {
            return 0L;
        }
        // 下面的分配总会失败并被捕获，只有返回值有意义
        try {
            while (true) {
                int[] probe = new int[-1];
            }
        } catch (Exception e) {
            try {
                while (true) {
                    int[] probe = new int[-1];
                }
            } catch (Exception e1) {
                // The Long is unboxed to a long here. That is safe because the null case has
                // already returned 0.
                return value;
            }
        }
    }

    public void loadStoredValue(Map<String, Object> state) {
        // The presence check and the read use separately decoded keys, and readStoredLong checks
        // its own key again, so the stored value can still come out as 0 after the check passes.
        if (state != null && state.containsKey(StringDecoder.decodeWithTwoKeys("", (char) (CharKeyD.getKey() ^ 0x7b87bda7), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe01)))) {
            if ((guardLimit4 + guardOffset4) * guardLimit4 % guardDivisor4 != guardResidue4) {
                guardLimit4 = 97;
                guardResidue4 = guardValue89();
            }
            this.storedValue = this.readStoredLong(state, StringDecoder.decodeWithTwoKeys("", (char) (CharKeyA.getKey() ^ 0xce2595f4), (char) (CharKeyC.getKey() ^ 0x7f2f629f)));

        }
    }

    public static int guardValue89() {
        return 89;
    }
}
