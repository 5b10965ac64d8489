package com.fenrevel.onedata.android;

/**
 * 禁止实例化
 */
public final class R {
    private R() {
    }
}
