/*
 * Asset with its type fixed to AMOUNT; every other field goes unchanged to AviaPaymentAsset.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentAmountAsset(
    assetID: String?,
    title: String?,
    value: String?,
    iconPath: String?,
    notice: AviaPaymentAssetNotice?,
) : AviaPaymentAsset(assetID, title, value, iconPath, AviaPaymentAssetType.AMOUNT, notice)
