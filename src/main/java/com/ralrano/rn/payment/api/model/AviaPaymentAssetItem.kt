/*
 * Serializable entry listed inside a gift asset; value is mutable while title, ID and icon are
 * fixed.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
data class AviaPaymentAssetItem(
    val title: String?,
    val itemID: String?,
    val iconPath: String?,
    var value: String?,
) : java.io.Serializable
