/*
 * Holds analytics settings as public fields, with mode starting at 1 and every other field left
 * null.
 */
package com.fenrevel.onedata.android;

import android.content.Context;

public class ODConfig {
    public int mode;
    public String projectID;
    public String appID;
    public String url;
    public String sourceFlag;
    public Context context;

    public ODConfig() {
        mode = 1;
    }
}
