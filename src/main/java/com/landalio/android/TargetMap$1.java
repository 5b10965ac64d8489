/*
 * A task that looks up the platform's default WebView user agent for the given Activity and hands
 * it to TargetMap.setUserAgent for map, rethrowing any exception unchanged.
 */
package com.landalio.android;

import android.app.Activity;
import android.webkit.WebSettings;

public class TargetMap$1 implements Runnable {
    public static int divisor = 2;
    public static int flag = 1;

    public final TargetMap map;
    public final Activity activity;

    public TargetMap$1(TargetMap g, Activity name) {
        this.map = g;
        this.activity = name;
    }

    public static int getFiftyFour() {
        return 54;
    }

    @Override
    public void run() {
        int fiftyFour = getFiftyFour();
        // 54 * 55 = 2970 is even, so the test is false and flag stays 1.
        if (fiftyFour * (flag + fiftyFour) % divisor != 0) {
            flag = getFiftyFour();
        }

        try {
            TargetMap.setUserAgent(this.map, WebSettings.getDefaultUserAgent(this.activity));
        } catch (Exception e) {
            throw e;
        }
    }
}
