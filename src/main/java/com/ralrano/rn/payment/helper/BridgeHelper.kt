/*
 * Holds process-wide payment request and main product references, and builds the HTTP header set
 * for backend calls as a JSON string. getHttpHeader reads ak, sk, the biz token and
 * GameConfigHelper.gameConfig fields at call time, so those must be set before a request is built,
 * or the GameConfig defaults are sent.
 */
package com.ralrano.rn.payment.helper

import android.content.Context
import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct
import com.ralrano.rn.payment.api.model.AviaPaymentRequest
import com.ralrano.rn.payment.utils.IpUtil
import com.ralrano.rn.payment.utils.ShaUtil
import com.ralrano.rn.payment.utils.VersionUtil
import org.json.JSONException
import org.json.JSONObject

object BridgeHelper {

    /**
     * 信息透传
     */
    var payRequest: AviaPaymentRequest? = null

    /**
     * 商品主表
     */
    @JvmField
    var gameProduct: AviaPaymentMainProduct? = null


    @Throws(JSONException::class)
    fun getHttpHeader(context: Context, bodyStr: String): String {
        val header = JSONObject()
        // Read once so the hashed value and the security-data header carry the same timestamp.
        val timestamp: String = System.currentTimeMillis().toString()
        // The hash input is body text, then sk, then the timestamp, so the body must be sent
        // exactly as passed; for body {} and timestamp T it is {} + sk + T.
        val signStr: String = bodyStr + GameConfigHelper.sk + timestamp
        header.put("Content-Type", "application/json")
        header.put("Accept", "application/json")
        // ak is sent before the colon and the hash after it.
        header.put("security-token", GameConfigHelper.ak + ":" + ShaUtil.shaEncode(signStr))
        // The timestamp used in the hash travels here.
        header.put("security-data", timestamp)
        header.put("biz-token", TokenHelper.bizToken)
        header.put("app-id", GameConfigHelper.gameConfig.appId)
        header.put("currency", GameConfigHelper.gameConfig.currencyCode)
        header.put("country", GameConfigHelper.gameConfig.countryCode)
        header.put("app-version", VersionUtil.getVersionName(context))
        header.put("ip", IpUtil.getIpAddress(context))
        header.put("app-hot-version", GameConfigHelper.gameConfig.hotVersion)
        header.put("sdk-version", AviaPaymentManager.version)
        header.put("sdk-hot-version", VersionHelper.rnLastVersion)
        header.put("sdk-plugin-version", GameConfigHelper.pluginVersion)
        header.put("lang", GameConfigHelper.gameConfig.lang)
        return header.toString()
    }
}
