/*
 * Joins the payment page's JS to the SDK through the most recently created module, kept in
 * BridgeMgr.bridgeModule. JS sends PAYMENT_LAUNCH, which marks the page started and answers with
 * OPEN_PAYMENT_PAGE; deposit, completion and custom-event messages go to
 * AviaPaymentManager.delegate, and a close request posts FinishActivityEvent. Native code pushes
 * token updates, close requests and order responses back through sendMessage, while getHttpHeader
 * and encrypt answer JS calls through a Promise.
 */
package com.ralrano.rn.payment.bridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.api.model.AviaException
import com.ralrano.rn.payment.api.model.AviaPaymentInfo
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent
import com.ralrano.rn.payment.eventbus.FinishActivityEvent
import com.ralrano.rn.payment.helper.BridgeHelper
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.TokenHelper
import com.ralrano.rn.payment.helper.TrackHelper
import com.ralrano.rn.payment.helper.VersionHelper
import com.ralrano.rn.payment.utils.GsonUtil
import com.ralrano.rn.payment.utils.PaymentConfig
import com.ralrano.rn.payment.utils.RsaUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * The payment page's React Native module. Messages from JS arrive in callAviaPaymentMessage and
 * are routed by data.type; messages to JS are emitted as EVENT_NAME events shaped as
 * {"data": {"type": ..., "payload": ...}}. Delegate callbacks run on the main thread.
 */
class BridgeModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "AviaPaymentBridge"
        private const val EVENT_NAME = "onAviaPaymentMessage"

        /**
         * True once the payment bundle has launched and can take messages.
         */
        @JvmStatic
        var rnStarted = false

        /**
         * Hands the current product to a launched page; a page still loading asks for it when it
         * launches.
         */
        @JvmStatic
        fun presentPaymentReactViewWrap() {
            if (rnStarted) {
                // Goes through BridgeMgr.bridgeModule, so nothing happens when no module is
                // registered.
                BridgeMgr.bridgeModule?.sendPaymentData()
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Only the newest module hears the SDK's events.
        BridgeMgr.bridgeModule?.let { EventBus.getDefault().unregister(it) }
        BridgeMgr.bridgeModule = this
        EventBus.getDefault().register(this)
    }

    override fun getName(): String = TAG

    @ReactMethod
    fun callAviaPaymentMessage(msg: String) {
        try {
            // A message without "data" or "type" throws JSONException, which the catch below logs
            // and drops; a missing payload becomes an empty object.
            val data = JSONObject(msg).getJSONObject("data")
            val payload = data.optJSONObject("payload") ?: JSONObject()
            // Read once per message; each posted callback uses this value, and ?. drops the
            // callback when no delegate is set.
            val delegate = AviaPaymentManager.delegate
            // CLOSE_PAYMENT_PAGE posts FinishActivityEvent, which PaymentRnActivity handles by
            // finishing; unknown types are only logged.
            when (val type = data.getString("type")) {
                "PAYMENT_LAUNCH" -> {
                    rnStarted = true
                    sendPaymentData()
                }
                "PAYMENT_DEPOSIT" -> {
                    val info = GsonUtil.fromJson(payload.toString(), AviaPaymentInfo::class.java)
                    // A deposit needs the current product, so with no BridgeHelper.gameProduct the
                    // message ends here without a callback.
                    val product = BridgeHelper.gameProduct ?: return
                    mainHandler.post { delegate?.paymentManagerDeposit(info, product) }
                }
                "PAYMENT_COMPLETE" -> {
                    val info = payload.optJSONObject("info")?.let { GsonUtil.fromJson(it.toString(), AviaPaymentInfo::class.java) }
                    // Either part may be absent: {"error":{"message":"declined","code":3}} gives
                    // info null and AviaException("declined", 3); a missing code reads as 0.
                    val error = payload.optJSONObject("error")?.let { AviaException(it.optString("message"), it.optInt("code")) }
                    // gameProduct is read when the posted block runs, not when the message
                    // arrived.
                    mainHandler.post { delegate?.paymentManagerDidComplete(info, BridgeHelper.gameProduct, error) }
                }
                "CUSTOM_EVENT" -> mainHandler.post { delegate?.paymentDidClickCustomEvent(payload.optString("eventName")) }
                "CLOSE_PAYMENT_PAGE" -> EventBus.getDefault().post(FinishActivityEvent())
                else -> Log.d(TAG, "Unknown message type: $type")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Error parsing JSON message", e)
        }
    }

    /**
     * Signed request headers for a body the page is about to send.
     */
    @ReactMethod
    fun getHttpHeader(body: String, promise: Promise) {
        try {
            promise.resolve(BridgeHelper.getHttpHeader(reactContext, body))
        } catch (e: Exception) {
            // Any failure building headers reaches JS as a rejection with code HEADER_ERROR.
            promise.reject("HEADER_ERROR", e)
        }
    }

    /**
     * RSA-encrypts card data before the page sends it.
     */
    @ReactMethod
    fun encrypt(text: String, promise: Promise) {
        try {
            promise.resolve(RsaUtil.encrypt(text))
        } catch (e: Exception) {
            promise.reject("ENCRYPT_ERROR", e)
        }
    }

    fun updateUserToken() {
        sendMessage("UPDATE_USER_TOKEN", JSONObject().put("token", TokenHelper.bizToken))
    }

    fun sendCloseRnPageMessage() {
        sendMessage("CLOSE_PAYMENT_PAGE", JSONObject())
    }

    @Subscribe
    fun onCreateOrderRsp(event: CreateOrderRspEvent) {
        sendMessage("CREATE_ORDER_RSP", event.data)
    }

    private fun sendPaymentData() {
        // The keys stay native: the page gets signed headers through getHttpHeader.
        val config = JSONObject(GsonUtil.toJson(GameConfigHelper.gameConfig))
        config.remove("ak")
        config.remove("sk")
        // A missing product or extendData is sent as an empty object, so the page receives both
        // keys either way.
        val payload = JSONObject()
            .put("host", PaymentConfig.getPaymentHost(reactContext))
            .put("config", config)
            .put("product", JSONObject(BridgeHelper.gameProduct?.toJson() ?: "{}"))
            .put("extendData", BridgeHelper.payRequest?.extendData ?: JSONObject())
            .put("sessionId", TrackHelper.sessionId)
            .put("sdkHotVersion", VersionHelper.rnLastVersion)
        sendMessage("OPEN_PAYMENT_PAGE", payload)
    }

    private fun sendMessage(type: String, payload: JSONObject) {
        // Double wrapping gives, for example, {"data":{"type":"CLOSE_PAYMENT_PAGE","payload":{}}},
        // emitted as a string that JS must parse.
        val message = JSONObject().put("data", JSONObject().put("type", type).put("payload", payload))
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, message.toString())
    }
}
