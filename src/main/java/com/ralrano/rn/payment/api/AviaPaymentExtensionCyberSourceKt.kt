/*
 * Configures and runs ThreatMetrix device profiling, then records the resulting session id in
 * GameConfigHelper.
 */
package com.ralrano.rn.payment.api

import android.content.Context
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.utils.LogUtil
import com.tortazo.threatmetrix.TMXConfig
import com.tortazo.threatmetrix.TMXProfiling

/**
 * Starts ThreatMetrix profiling and stores the session id when one is returned.
 */
fun AviaPaymentManager.startCyberSource(context: Context, orgId: String) {
    val tmxConfig = TMXConfig().setOrgId(orgId).setFPServer("h.online-metrix.net").setContext(context)
    // Initialization must come before profile(), because this call is what configures the
    // singleton.
    TMXProfiling.getInstance().init(tmxConfig)
    val profileConfig = TMXProfiling.getInstance().profile { status ->
        LogUtil.i("CyberSource", "result: ${status.status}")
    }
    // The sessionID is read from the returned handle right away, while the callback only logs the
    // status.
    LogUtil.i("CyberSource", "sessionID: ${profileConfig.sessionID}")
    if (profileConfig.sessionID != null) {
        GameConfigHelper.setCyberSourceSessionId(profileConfig.sessionID)
    }
}
