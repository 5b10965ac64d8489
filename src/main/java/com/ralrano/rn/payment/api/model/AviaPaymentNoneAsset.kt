/*
 * Builds a placeholder asset with empty id, name and value and a null code and notice. Its type
 * defaults to NONE.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentNoneAsset (type: AviaPaymentAssetType = AviaPaymentAssetType.NONE
) : AviaPaymentAsset("", "", "", null, type, null)
