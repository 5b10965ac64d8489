/*
 * Builder gathers event fields and, in its track, stamps session, app, SDK version and time before
 * passing the object to the private track, which sends it at once when AviaPaymentManager.isInit
 * is true and queues it otherwise. flushPendingTracks sends the queue in arrival order and empties
 * it. Sending only writes through LogUtil.i, so events show up only when logging is on.
 */
package com.ralrano.rn.payment.helper

import android.content.Context
import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.utils.LogUtil
import org.json.JSONObject

/**
 * The SDK's analytics events. Events tracked before a successful start wait in a queue until
 * flushPendingTracks; sent events go to the SDK log.
 */
object TrackHelper {
    private const val TAG = "TrackHelper"

    /**
     * Set afresh for each opened payment page.
     */
    var sessionId = ""

    private var appContext: Context? = null
    private val pendingTracks = ArrayList<JSONObject>()

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun builder() = Builder()

    @Synchronized
    fun flushPendingTracks() {
        pendingTracks.forEach { send(it) }
        pendingTracks.clear()
    }

    @Synchronized
    private fun track(event: JSONObject) {
        if (AviaPaymentManager.isInit) send(event) else pendingTracks.add(event)
    }

    private fun send(event: JSONObject) {
        LogUtil.i(TAG, event.toString())
    }

    class Builder {
        private val params = JSONObject()

        fun eventName(value: String) = put("event_name", value)
        fun eventSubType(value: String) = put("event_sub_type", value)
        fun actionType(value: String) = put("action_type", value)
        fun pageType(value: String) = put("page_type", value)
        fun status(value: String) = put("status", value)
        fun oldEventName(value: String) = put("old_event_name", value)

        fun put(key: String, value: Any?): Builder {
            // JSONObject.put with null would remove the key, so null is stored as JSONObject.NULL
            // to keep it as a JSON null.
            params.put(key, value ?: JSONObject.NULL)
            return this
        }

        fun putAll(json: JSONObject): Builder {
            json.keys().forEach { params.put(it, json.get(it)) }
            return this
        }

        fun track() {
            // Set after caller fields, so these four keys override any same-named values from put
            // or putAll.
            params.put("session_id", sessionId)
            params.put("app_id", GameConfigHelper.appId)
            params.put("sdk_version", AviaPaymentManager.version)
            params.put("time", System.currentTimeMillis())
            track(params)
        }
    }
}
