/*
 * Extra product offered with a payment. Only productID and assets are passed to
 * AviaPaymentProduct, with null in its first and third parameters, while the selection flag,
 * over-rate text and badge are kept here.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentAddMoreProduct(
        productID: String?,
        title: String?,
        iconPath: String?,
        assets: List<AviaPaymentAsset>?,
        var selected: Boolean?,
        val overRate: String?,
        var badgeType: AviaPaymentAddMoreBadgeType?
) : AviaPaymentProduct(null, productID, null, assets)
