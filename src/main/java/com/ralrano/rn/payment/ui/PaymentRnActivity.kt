/*
 * Shows the payment bundle in a ReactRootView backed by one React host that the companion creates
 * on first use and reuses for later pages. Each activity forwards resume, pause, back presses,
 * activity results and destroy to the host's ReactInstanceManager, finishes when BridgeModule
 * posts FinishActivityEvent, and tells AviaPaymentManager.delegate when it appears and disappears.
 * onDestroy clears isShow so another page can be opened.
 */
package com.ralrano.rn.payment.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.bridge.BridgePackage
import com.ralrano.rn.payment.eventbus.FinishActivityEvent
import com.ralrano.rn.payment.hotfix.BundleManager
import com.ralrano.rn.payment.utils.PaymentPackageUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Hosts the payment bundle's root view. isShow stays true from the open request until the page is
 * destroyed, so only one payment page is open at a time.
 */
class PaymentRnActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler {

    companion object {
        /**
         * App key passed to startReactApplication; it must match the component the JS bundle
         * registers.
         */
        private const val MODULE_NAME = "AviaPayment"

        @JvmStatic
        var isShow = false

        /**
         * Built on the first getReactNativeHost call, which is synchronized on the companion so
         * concurrent first calls create one host; later calls ignore their application argument.
         */
        private var reactNativeHost: ReactNativeHost? = null

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, PaymentRnActivity::class.java))
        }

        /**
         * One React instance for the process, loading the hot-updated bundle when there is one.
         */
        @Synchronized
        private fun getReactNativeHost(application: Application): ReactNativeHost =
            reactNativeHost ?: object : ReactNativeHost(application) {
                override fun getPackages(): List<ReactPackage> =
                    listOf(MainReactPackage(null), BridgePackage()) + PaymentPackageUtil.getAllThirdPackages()

                // A null path makes ReactNativeHost load payment.android.bundle from assets
                // instead.
                override fun getJSBundleFile(): String? = BundleManager.getInstance().getCurrentBundle()?.bundlePath

                override fun getBundleAssetName(): String = "payment.android.bundle"

                override fun getJSMainModuleName(): String = "index"

                // With developer support off, the bundle is loaded from the file or asset rather
                // than a packager server.
                override fun getUseDeveloperSupport(): Boolean = false
            }.also { reactNativeHost = it }
    }

    private var reactRootView: ReactRootView? = null
    private lateinit var host: ReactNativeHost

    override fun onCreate(savedInstanceState: Bundle?) {
        // Native libraries are set up before the React host and root view are created below.
        SoLoader.init(this, false)
        super.onCreate(savedInstanceState)
        host = getReactNativeHost(application)
        reactRootView = ReactRootView(this).also {
            // No initial props: the product arrives later through BridgeModule's OPEN_PAYMENT_PAGE
            // message.
            it.startReactApplication(host.reactInstanceManager, MODULE_NAME, null)
            setContentView(it)
        }
        EventBus.getDefault().register(this)
        AviaPaymentManager.delegate?.aviaPaymentControllerDidAppear()
    }

    override fun onResume() {
        super.onResume()
        host.reactInstanceManager.onHostResume(this, this)
    }

    override fun onPause() {
        super.onPause()
        host.reactInstanceManager.onHostPause(this)
    }

    override fun onBackPressed() {
        // JS gets the back press first; if it does not handle it, React calls
        // invokeDefaultOnBackPressed, which runs the normal activity back handling.
        host.reactInstanceManager.onBackPressed()
    }

    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so React native modules that started activities receive their results.
        host.reactInstanceManager.onActivityResult(this, requestCode, resultCode, data)
    }

    @Subscribe
    fun onFinishActivity(event: FinishActivityEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        isShow = false
        EventBus.getDefault().unregister(this)
        reactRootView?.unmountReactApplication()
        // host stays uninitialized when onCreate failed before assigning it; touching it then
        // would throw.
        if (::host.isInitialized) {
            host.reactInstanceManager.onHostDestroy(this)
        }
        AviaPaymentManager.delegate?.aviaPaymentControllerDidDisAppear()
    }
}
