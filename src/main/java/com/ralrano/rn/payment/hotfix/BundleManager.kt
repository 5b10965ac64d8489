package com.ralrano.rn.payment.hotfix

import android.content.Context
import c0.BundleConfig
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.VersionHelper
import com.ralrano.rn.payment.utils.LogUtil
import g0.BundleLoader
import i0.UpdateListener
import i0.UpdateTask
import z.BundleManager2

/**
 * The payment bundle's hot update, run by the shared z.BundleManager2 under the SDK's module name.
 */
class BundleManager private constructor() {

    companion object {
        private const val TAG = "PaymentBundleManager"
        private val INSTANCE = BundleManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    private var bundleManager: BundleManager2? = null

    /**
     * A check started while another runs is dropped.
     */
    private var loading = false

    /**
     * Only the first call initializes.
     */
    @Synchronized
    fun init(context: Context) {
        if (bundleManager != null) return
        val config = BundleConfig.builder()
            .moduleName(VersionHelper.SDK_NAME)
            .deviceId(GameConfigHelper.gameConfig.deviceId)
            .enabled(true)
            .build()
        bundleManager = BundleManager2().also { it.init(context, config) }
    }

    /**
     * The installed hot-update bundle, or null when the built-in one is to be used.
     */
    fun getCurrentBundle(): BundleLoader? = bundleManager?.bundleLoader?.takeIf { it.bundlePath != null }

    /**
     * Checks the config at url and installs a newer bundle; it is used from the next React start.
     */
    @Synchronized
    fun loadBundle(url: String) {
        val manager = bundleManager ?: return
        if (loading) return
        loading = true
        manager.checkUpdate(url, object : UpdateListener() {
            override fun onCancel(task: UpdateTask) {
                loading = false
            }

            override fun onConfigSuccess(task: UpdateTask, version: String?) {
                LogUtil.i(TAG, "config version: $version")
            }

            override fun onEnd(task: UpdateTask) {
                loading = false
            }

            override fun onError(task: UpdateTask?, throwable: Throwable?) {
                loading = false
                LogUtil.e(TAG, "update failed: ${throwable?.message ?: ""}")
            }

            override fun onSuccess(task: UpdateTask, version: String) {
                loading = false
                VersionHelper.rnLastVersion = getCurrentBundle()?.version ?: VersionHelper.rnVersion
            }
        })
    }
}
