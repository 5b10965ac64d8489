/*
 * Starts the Riskified beacon and forwards session-log and token updates to RXBeacon.
 */
package com.ralrano.rn.payment.api

import android.content.Context
import com.ralrano.rn.payment.helper.GameConfigHelper

fun AviaPaymentManager.startRiskifiedBeacon(context: Context, shopName: String, token: String, isProduction: Boolean) {
    // The token is also kept in GameConfigHelper, and a later updateRiskifiedSessionToken call
    // does not refresh that stored copy.
    GameConfigHelper.setRiskFieldId(token)
    RXBeacon
        .start(
            shopName,
            token,
            isProduction,
            context
        )
}

/**
 * Syncs the beacon's session logs.
 */
fun AviaPaymentManager.syncLogRequest(url: String) {
    RXBeacon.syncLog(url)
}

/**
 * Changes the beacon's session token.
 */
fun AviaPaymentManager.updateRiskifiedSessionToken(token: String) {
    RXBeacon.updateSessionToken(token)
}
