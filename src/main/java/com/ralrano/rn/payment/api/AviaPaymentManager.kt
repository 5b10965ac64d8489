/*
 * Sets up and runs a payment SDK whose screen is a React Native page. start copies the config into
 * shared helper singletons and checks the required values. It then loads the current bundle and
 * marks the manager initialised, and the other entry points read that shared state. presentPayment
 * refuses to open until start has succeeded and a user token is set, reports each refusal to the
 * delegate on the main thread, and otherwise opens the page on the main thread. Opening sets the
 * version flag that requestPayment and dismissPayment check, so before the first opening those
 * calls do nothing.
 */
package com.ralrano.rn.payment.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import url.UrlBuilder
import beacon.RxBeacon
import beacon.RxBeaconImpl
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.model.AviaException
import com.ralrano.rn.payment.api.model.AviaPaymentConfig
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol
import com.ralrano.rn.payment.api.model.AviaPaymentRequest
import com.ralrano.rn.payment.bridge.BridgeMgr
import com.ralrano.rn.payment.bridge.BridgeModule
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent
import com.ralrano.rn.payment.helper.BridgeHelper
import com.ralrano.rn.payment.helper.EnvironmentHelper
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.TokenHelper
import com.ralrano.rn.payment.helper.TrackHelper
import com.ralrano.rn.payment.helper.VersionHelper
import com.ralrano.rn.payment.hotfix.BundleManager
import com.ralrano.rn.payment.ui.PaymentRnActivity
import com.ralrano.rn.payment.utils.GsonUtil
import org.greenrobot.eventbus.EventBus
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import errors.DelegateException

object AviaPaymentManager {
    private val TAG = "AviaPaymentManager"
    val version: String
        get() = "2.2.1"

    val RXBeacon: RxBeacon = RxBeaconImpl()
    /**
     * Bound to the main looper, so delegate callbacks and page openings run on the main thread
     * whichever thread calls in.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    //回调对象
    var delegate: AviaPaymentProtocol? = null

    /**
     * Becomes true only at the end of a start call that passes every check. presentPayment refuses
     * to open while it is false, and nothing here resets it.
     */
    var isInit = false

    /**
     * The app ID, delegate, access key, secret key and user token are all required. Any exception
     * inside the checked block is tracked as an init failure and then rethrown to the caller.
     */
    @Throws(ParamWrongException::class)
    fun start(context: Context, config: AviaPaymentConfig) {
        // The source flag is stored lowercased, before tracking is initialised and the init event
        // is sent.
        GameConfigHelper.setSourceFlag(config.sourceFlag.lowercase())
        TrackHelper.init(context)
        trackPaymentSdkInit()
        try {
            var protocol: AviaPaymentProtocol? = null
            try {
                protocol = config.delegate
            } catch (e: DelegateException) {
                // a missing delegate is reported by the parameter check below
            }
            //检查参数是否是空
            if (TextUtils.isEmpty(config.appID) || protocol == null || TextUtils.isEmpty(config.accessKey)
                || TextUtils.isEmpty(config.secretKey) || TextUtils.isEmpty(config.userToken)
            ) {
                throw ParamWrongException()
            }
            // Test and sandbox share one org ID, and every other environment gets the other one.
            startCyberSource(context,
                if (config.environment == AviaPaymentEnvironment.AviaPaymentEnvironmentTest || config.environment == AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox) {
                    "YOUR_TEST_ORG_ID"
                } else {
                    "YOUR_PROD_ORG_ID"
                }
            )
            GameConfigHelper.appId = config.appID
            TokenHelper.bizToken = config.userToken
            GameConfigHelper.setPaymentMode(config.environment)
            GameConfigHelper.setLogMode(config.logMode)
            GameConfigHelper.setAK(config.accessKey)
            GameConfigHelper.setSK(config.secretKey)
            // The delegate is replaced only after the checks pass, so a failed start keeps the
            // previous delegate.
            delegate = protocol

            BundleManager.getInstance().init(context)
            // Uses the built-in rnVersion when BundleManager has no current bundle.
            VersionHelper.rnLastVersion =
                BundleManager.getInstance().getCurrentBundle()?.version
                ?: VersionHelper.rnVersion
            // Set only after every setter above has run.
            isInit = true
            TrackHelper.flushPendingTracks()
        } catch (e: Exception) {
            trackPaymentSdkInitFail(
                e.message ?: e.javaClass.simpleName
            )
            throw e
        }
        // The bundle load runs outside the try block, so its failures reach the caller without an
        // init-fail event. It runs only when start has got this far.
        BundleManager.getInstance().loadBundle(
            UrlBuilder.Format.format(
                "https://bundles.example/sdk/",
                VersionHelper.SDK_NAME,
                EnvironmentHelper.env,
                GameConfigHelper.gameConfig.sourceFlag,
                "3"
            )
        )
    }

    /**
     * The response is posted on EventBus only after a React Native page has been opened in this
     * process; earlier calls are dropped.
     */
    fun requestPayment(context: Context, data: JSONObject) {
        if (VersionHelper.version === VersionHelper.Version.ReactNative) {
            EventBus.getDefault().post(CreateOrderRspEvent().apply { this.data = data })
        }
    }

    /**
     * Null or empty tokens and tokens equal to the stored one are ignored, so calling twice with
     * "abc" stores it once. A changed token reaches the bridge only while React Native is running.
     */
    fun updateUserToken(token: String?) {
        if (!token.isNullOrEmpty()) {
            if (TokenHelper.bizToken != token) {
                TokenHelper.bizToken = token
                if (BridgeModule.rnStarted) {
                    BridgeMgr.bridgeModule?.updateUserToken()
                }
            }
        }
    }

    fun presentPayment(
        activity: Activity,
        product: AviaPaymentMainProduct,
        request: AviaPaymentRequest
    ) {
        // The failure is posted to the main handler, so the delegate is called after
        // presentPayment returns, using whichever delegate is set at that moment.
        if (!isInit) {
            mainHandler.post {
                delegate?.paymentManagerDidComplete(
                    null, null,
                    AviaException("payment not init", AviaException.AviaPaymentErrorCodeOpenFailed)
                )
            }
            try {
                TrackHelper.builder()
                    .eventName("page_show")
                    .eventSubType("payment")
                    .pageType("deposit")
                    .status("fail")
                    .oldEventName("deposit_payment_page_show_fail")
                    .put("error_msg", "not init")
                    .track()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // Checked after initialisation, so a manager that has not been started reports "payment
        // not init" even when the token is also empty.
        if (TokenHelper.bizToken.isEmpty()) {
            mainHandler.post {
                delegate?.paymentManagerDidComplete(
                    null, null,
                    AviaException("token is empty", AviaException.AviaPaymentErrorCodeOpenFailed)
                )
            }
            try {
                TrackHelper.builder()
                    .eventName("page_show")
                    .eventSubType("payment")
                    .pageType("deposit")
                    .status("fail")
                    .oldEventName("deposit_payment_page_show_fail")
                    .put("error_msg", "token is empty")
                    .track()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // Opening is posted rather than run directly, so it happens on the main thread after this
        // call returns.
        mainHandler.post {
            presentPaymentRN(activity, product, request)
        }
    }

    /**
     * Locks the manager object, so the isShow check and the set below act as one step.
     */
    @Synchronized
    private fun presentPaymentRN(
        activity: Activity,
        gameProduct: AviaPaymentMainProduct,
        request: AviaPaymentRequest
    ) {
        // While a page is already showing, a second opening is only tracked and the delegate is
        // not called.
        if (PaymentRnActivity.isShow) {
            trackPaymentPageOpenBlocked()
            return
        }
        // Marked as showing before the activity starts, so a quick second call is rejected.
        PaymentRnActivity.isShow = true
        // Each opening gets a fresh session ID for its tracking events.
        TrackHelper.sessionId = "Sid_" + UUID.randomUUID().toString()
        // Setting the version here is what enables requestPayment and dismissPayment.
        VersionHelper.version = VersionHelper.Version.ReactNative
        trackPaymentSdkOpen(gameProduct, request)
        // Product and request are stored for the bridge before the activity is started.
        BridgeHelper.gameProduct = gameProduct
        BridgeHelper.payRequest = request
        // Missing country, currency or language codes are stored as empty strings.
        GameConfigHelper.setCountryCode(request.countryCode ?: "")
        GameConfigHelper.setCurrencyCode(request.currencyCode ?: "")
        GameConfigHelper.setLang(request.lang ?: "")
        PaymentRnActivity.startActivity(activity)
        BridgeModule.presentPaymentReactViewWrap()

        // The page is still launched when React Native has not started; only a bundle load failure
        // event is recorded.
        if (!BridgeModule.rnStarted) {
            try {
                TrackHelper.builder()
                    .eventName("biz_operate")
                    .eventSubType("bundle")
                    .actionType("load")
                    .status("fail")
                    .oldEventName("deposit_bundle_load_fail")
                    .put("payment_msg", "RN unload complete")
                    .track()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing before a page has been opened, or when no bridge module is set.
     */
    fun dismissPayment() {
        if (VersionHelper.version === VersionHelper.Version.ReactNative) {
            BridgeMgr.bridgeModule?.sendCloseRnPageMessage()
        }
    }

    /**
     * Falls back to rnVersion when rnLastVersion is an empty string.
     */
    fun getBundleVersion(): String {
        return VersionHelper.rnLastVersion.ifEmpty {
            VersionHelper.rnVersion
        }
    }

    private fun trackPaymentSdkInit() {
        try {
            TrackHelper.builder()
                .eventName("biz_operate")
                .eventSubType("sdk")
                .actionType("init")
                .status("start")
                .oldEventName("deposit_payment_sdk_init")
                .track()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trackPaymentSdkInitFail(msg: String) {
        try {
            TrackHelper.builder()
                .eventName("biz_operate")
                .eventSubType("sdk")
                .actionType("init")
                .status("fail")
                .oldEventName("deposit_payment_sdk_init_fail")
                .put("error_msg", msg)
                .track()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trackPaymentPageOpenBlocked() {
        try {
            TrackHelper.builder()
                .eventName("page_show")
                .eventSubType("payment")
                .pageType("deposit")
                .status("fail")
                .oldEventName("deposit_payment_page_show_fail")
                .put("error_msg", "payment page showing")
                .track()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the open event from the product and the request.
     */
    private fun trackPaymentSdkOpen(gameProduct: AviaPaymentMainProduct, request: AviaPaymentRequest) {
        try {
            // Reads extendData.route.path and uses an empty string when any level is missing.
            val path = request.extendData?.optJSONObject("route")?.optString("path", "") ?: ""
            val extraAssets = JSONObject()
            // Assets are serialised with Gson and attached as an extra_asset JSON array only when
            // present.
            if (gameProduct.assets != null) {
                extraAssets.put("extra_asset", JSONArray(GsonUtil.toJson(gameProduct.assets)))
            }
            TrackHelper.builder()
                .eventName("biz_operate")
                .eventSubType("sdk")
                .actionType("open")
                .pageType(path)
                .oldEventName("deposit_payment_sdk_open")
                .put("net_price", gameProduct.amount)
                .put("currency", request.currencyCode)
                .put("pay_from_id", gameProduct.activityID ?: "")
                .put("goods_id", gameProduct.productID ?: "")
                .putAll(extraAssets)
                .track()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
