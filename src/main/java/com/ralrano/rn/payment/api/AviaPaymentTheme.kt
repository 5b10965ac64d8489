/*
 * Holds theme colours as hex strings, plus a navigation bar image path.
 */
package com.ralrano.rn.payment.api

class AviaPaymentTheme {
    var themeColor: String = "#005f3d"
    var accentColor = "#01BE02"
    var neutralColor = "#77AEC8"
    var navigationBarImagePath: String = ""
}
