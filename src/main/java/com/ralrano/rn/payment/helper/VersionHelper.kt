package com.ralrano.rn.payment.helper

/**
 * Which payment page is active, and the versions of the React Native bundle.
 */
object VersionHelper {
    const val SDK_NAME = "payment"

    enum class Version {
        Native, ReactNative
    }

    /**
     * Becomes ReactNative once a payment page is opened.
     */
    var version = Version.Native

    /**
     * Version of the bundle built into the SDK's assets.
     */
    val rnVersion = "1.0.0"

    /**
     * Version of the bundle in use: the hot-updated one when present, else rnVersion.
     */
    var rnLastVersion = ""
}
