/*
 * Holds one shared BridgeModule reference, null until something assigns it.
 */
package com.ralrano.rn.payment.bridge

object BridgeMgr {
    var bridgeModule: BridgeModule? = null
}
