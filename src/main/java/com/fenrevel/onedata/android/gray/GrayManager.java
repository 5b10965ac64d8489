package com.fenrevel.onedata.android.gray;

import org.json.JSONObject;

/**
 * Gray (staged) rollout flags from the server config's "cfg" object. While the client is in the
 * gray group of the new module, uploads take the async path and realtime settings apply.
 */
public class GrayManager {
    private static final String KEY_NEW_MODULE_GRAY = "is_gray";
    private static volatile GrayManager instance;
    private volatile boolean newModuleIsGray = false;

    public static GrayManager getInstance() {
        if (instance == null) {
            synchronized (GrayManager.class) {
                if (instance == null) {
                    instance = new GrayManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null cfg leaves the client out of the gray group.
     */
    public void initGrayConfig(JSONObject cfg) {
        newModuleIsGray = cfg != null && cfg.optBoolean(KEY_NEW_MODULE_GRAY, false);
    }

    public boolean getNewModuleIsGray() {
        return newModuleIsGray;
    }
}
