/*
 * Carries a JSONObject payload, which starts empty rather than null.
 */
package com.ralrano.rn.payment.eventbus

import org.json.JSONObject

class CreateOrderRspEvent {
    var data: JSONObject = JSONObject()
}
