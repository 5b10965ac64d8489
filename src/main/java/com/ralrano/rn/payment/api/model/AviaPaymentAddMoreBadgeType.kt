/*
 * Badge kinds for an add-more product, each exposing a fixed int value through
 * IntEnumTypeAdapterFactory.IntValueEnum.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory

@Keep
enum class AviaPaymentAddMoreBadgeType(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    None(0),
    BestOffer(1),
    Popular(2);
}
