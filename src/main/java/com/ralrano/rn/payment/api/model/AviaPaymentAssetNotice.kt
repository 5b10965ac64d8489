/*
 * Serializable icon-and-message pair attached to an asset, compared by value as a data class.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
data class AviaPaymentAssetNotice(
    val iconPath: String?,
    val message: String?,
) : java.io.Serializable
