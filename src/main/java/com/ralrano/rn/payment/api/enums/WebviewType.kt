/*
 * Integer codes naming which kind of web view to open, held as compile-time constants.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
object WebviewType {
    const val CUSTOM_TABS = 1
    const val SYSTEM = 2
}
