/*
 * A Runnable that asks RootUtils.Checker.isRooted about the given Activity and stores the Boolean
 * result on TargetMap through setEnabledFlag; exceptions from either call are rethrown.
 */
package com.landalio.android;

import android.app.Activity;

import com.landalio.RootUtils;

// root detection thread
public class TargetMap$3 implements Runnable {
    public final TargetMap i;
    public final Activity name;

    public TargetMap$3(TargetMap i1, Activity name1) {
        this.i = i1;
        this.name = name1;
    }

    @Override
    public void run() {
        try {
            Boolean result = RootUtils.Checker.isRooted(this.name);
            TargetMap.setEnabledFlag(this.i, result);

            int x = 2;
            try {
                while (true) {
                    // new int[-1] throws NegativeArraySizeException at once, and x /= 0 then
                    // throws ArithmeticException, so run always returns quietly right after the
                    // result is stored.
                    int[] a = new int[-1];
                }
            } catch (Exception e) {
                try {
                    while (true) {
                        x /= 0;
                    }
                } catch (Exception e1) {
                    return;
                }
            }

        } catch (Exception e) {
            throw e;
        }
    }
}
