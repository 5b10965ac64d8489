/*
 * A callback that forwards each boolean result to TargetMap.setScanEnabled for map, rethrowing any
 * exception from that call.
 */
package com.landalio.android;

public class TargetMap$2 implements com.landalio.AsyncCallbacks.ResultCallback {
    public static int divisor = 2;
    public static int expected;
    public static int flag = 1;
    public static int counter = 50;

    public final TargetMap map;

    public TargetMap$2(TargetMap h) {
        this.map = h;
    }

    public static int getEightyOne() {
        return 81;
    }

    @Override
    public void onResult(boolean value) {
        try {
            com.landalio.android.TargetMap.setScanEnabled(this.map, value);
        } catch (Exception e) {
            throw e;
        }

        // With the defaults, 50 * 51 = 2550 and 2550 % 2 = 0 equals expected 0, so counter stays
        // 50.
        if (counter * (flag + counter) % divisor != expected) {
            counter = getEightyOne();
            expected = getEightyOne();
        }
    }
}
