/*
 * Holds a flag set by the first init call; later calls return early, and isInitialized reports the
 * flag.
 */
package org.cocos2dx.javascript;

import android.app.Application;

public class AppsFlyerHelper {

    private boolean _initialized = false;

    public void init(Application application) {
        if (_initialized) return;
        _initialized = true;
    }

    public boolean isInitialized() {
        return _initialized;
    }

}
