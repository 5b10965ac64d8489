/*
 * Wraps the Forter SDK singleton: start records the mobile id in GameConfigHelper, and the other
 * functions send location, account and tracking events straight to the SDK.
 */
package com.ralrano.rn.payment.api

import android.app.Application
import android.location.Location
import com.ralrano.rn.payment.helper.GameConfigHelper
import forter.ForterSdk
import org.json.JSONObject
import fortertypes.ForterAccountType
import fortertypes.ForterTrackType

fun AviaPaymentManager.startForter(app: Application, siteID: String, mobileId: String) {
    GameConfigHelper.setForterId(mobileId)
    ForterSdk.getInstance().start(app, siteID, mobileId)
}

/**
 * The whole Location object goes to the SDK.
 */
fun AviaPaymentManager.forterUpdateLocationLatitude(location: Location) {
    ForterSdk.getInstance().onLocationChanged(location)
}

fun AviaPaymentManager.setForterAccountID(accountID: String, type: ForterAccountType) {
    // The SDK takes the account type first, so the arguments are passed in the reverse of this
    // function's order.
    ForterSdk.getInstance().setAccountID(type, accountID)
}

fun AviaPaymentManager.setForterDidBecomeActive(app: Application) {
    ForterSdk.getInstance().track(ForterTrackType.APP_ACTIVE)
}

/**
 * The three overloads call trackWithMessage, trackWithJson or plain track, depending on the
 * payload given.
 */
fun AviaPaymentManager.trackAction(trackType: ForterTrackType, message: String) {
    ForterSdk.getInstance().trackWithMessage(trackType, message)
}

fun AviaPaymentManager.trackAction(trackType: ForterTrackType, jsonObject: JSONObject) {
    ForterSdk.getInstance().trackWithJson(trackType, jsonObject)
}

fun AviaPaymentManager.trackAction(trackType: ForterTrackType) {
    ForterSdk.getInstance().track(trackType)
}
