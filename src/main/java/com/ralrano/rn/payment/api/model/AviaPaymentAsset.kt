/*
 * Base model for one serializable payment asset with an ID, title, mutable value, icon, type and
 * optional notice; subclasses fix the type.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
open class AviaPaymentAsset(
    open val assetID: String?,
    open val title: String?,
    open var value: String?,
    open val iconPath: String?,
    open val type: AviaPaymentAssetType,
    open val notice: AviaPaymentAssetNotice?,
) : java.io.Serializable {

    /**
     * Builds a plain AviaPaymentAsset with the same field values, so copying a subclass yields the
     * base class and drops extra fields such as gift items.
     */
    fun copy()= AviaPaymentAsset(this.assetID, this.title, this.value, this.iconPath, this.type, this.notice)
}
