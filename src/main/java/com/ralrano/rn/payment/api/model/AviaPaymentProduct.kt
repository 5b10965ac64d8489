package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * product info
 *
 * @property amount amount
 * @property productID avia product id
 * @property activityID avia activity id
 * @property assets asset info
 */
@Keep
open class AviaPaymentProduct(
    amount: String?,
    productID: String?,
    activityID: String?,
    assets: List<AviaPaymentAsset>?
) : Serializable {
    /**
     * Only amount can change after construction. The IDs and assets are fixed.
     */
    open var amount: String? = amount
    open val productID: String? = productID
    open val activityID: String? = activityID
    /**
     * Must hold serializable assets, since the class is Serializable.
     */
    open val assets: List<AviaPaymentAsset>? = assets
}
