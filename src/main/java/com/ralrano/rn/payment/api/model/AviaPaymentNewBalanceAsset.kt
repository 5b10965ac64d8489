/*
 * Builds an asset whose type is always NEW_BALANCE, forwarding the remaining arguments unchanged
 * to AviaPaymentAsset.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentNewBalanceAsset(
    id: String?,
    name: String?,
    value: String?,
    code: String?,
    notice: AviaPaymentAssetNotice?
) : AviaPaymentAsset(id, name, value, code, AviaPaymentAssetType.NEW_BALANCE, notice)
