/*
 * Describes the main product of a payment together with its optional add-on products. The first
 * four constructor arguments go straight to the AviaPaymentProduct base class. addMoreProducts is
 * kept here, and toJson serializes the whole object through GsonUtil.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import com.ralrano.rn.payment.utils.GsonUtil

@Keep
class AviaPaymentMainProduct(
    amount: String?,
    productID: String?,
    activityID: String?,
    assets: List<AviaPaymentAsset>?,
    addMoreProducts: List<AviaPaymentAddMoreProduct>?
) : AviaPaymentProduct(amount, productID, activityID, assets) {
    /**
     * Mutable, so add-ons can be replaced after construction and may be null.
     */
    var addMoreProducts: List<AviaPaymentAddMoreProduct>? = addMoreProducts

    /**
     * convert object to json
     */
    fun toJson(): String {
        return GsonUtil.toJson(this)
    }
}
