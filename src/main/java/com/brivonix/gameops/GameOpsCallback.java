/*
 * Callback through which GameOps reports each event to the host.
 */
package com.brivonix.gameops;

import org.json.JSONObject;

/** Receives GameOps events. */
public interface GameOpsCallback {

    void onEvent(int actionId, int gameOpsType, String stringData, JSONObject extraData);
}
