/*
 * Generic mutable envelope for an API reply; every field has a default, and data stays null when
 * absent.
 */
package com.ralrano.rn.payment.network

data class ApiResponse<T>(
    var code: Int = 0,
    var data: T? = null,
    var message: String = "",
    var traceId: String = ""
)
