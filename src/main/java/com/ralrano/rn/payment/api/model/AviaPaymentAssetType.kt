/*
 * Asset kinds, each with a fixed int value from IntValueEnum; AviaPaymentAsset subclasses pick
 * their constant, and NONE maps to 0.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory

@Keep
enum class AviaPaymentAssetType(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    NONE(0),
    AMOUNT(1),
    TAX(2),
    BONUS(3),
    GIFT(4),
    CURRENT_BALANCE(5),
    NEW_BALANCE(6)
}
