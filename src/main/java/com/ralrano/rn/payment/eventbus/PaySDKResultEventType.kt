/*
 * Classifies a failed SDK result as ERROR or CANCEL, defaulting to ERROR.
 */
package com.ralrano.rn.payment.eventbus

/**
 * 描述：支付SDK结果类型
 */
enum class PaySDKResultEventType {
    ERROR, CANCEL
}
