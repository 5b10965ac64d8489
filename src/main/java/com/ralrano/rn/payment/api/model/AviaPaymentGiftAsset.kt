/*
 * Gift asset whose content is its list of items; the parent receives an empty value, a null icon
 * path and the GIFT type.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import java.util.ArrayList

@Keep
class AviaPaymentGiftAsset(
    assetID: String?,
    title: String?,
    notice: AviaPaymentAssetNotice?,
    val items: ArrayList<AviaPaymentAssetItem>?,
) : AviaPaymentAsset(assetID, title, "", null, AviaPaymentAssetType.GIFT, notice)
