package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

/**
 * 服务费资产
 */
@Keep
class AviaPaymentTaxAsset(id: String?,
                          name: String?,
                          description: String?,
                          imageUrl: String?,
                          notice: AviaPaymentAssetNotice?) : AviaPaymentAsset(id, name, description, imageUrl, AviaPaymentAssetType.TAX, notice) {

}
