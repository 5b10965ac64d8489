/*
 * Shared integer and string constants: a release and debug mode pair, two log level values and
 * three string flags.
 */
package com.fenrevel.onedata.android.utils;

public class ODConstants {

    public final static int OD_RELEASE = 1;
    public final static int OD_DEBUG = 0;

    public final static int OD_LOG_LEVEL_NONE = 0;
    public final static int OD_LOG_LEVEL_DEBUG = 4;

    public final static String AMP_FLAG_PAYMENT = "amp_pay";
    public final static String AMP_FLAG_WITHDRAWL = "amp_car";
    public final static String AMP_FLAG_ACCOUNT = "amp_bps";

}
