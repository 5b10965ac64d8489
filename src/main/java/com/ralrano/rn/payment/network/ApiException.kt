/*
 * Signals a failed API call as an IOException carrying the status code, message and trace ID.
 */
package com.ralrano.rn.payment.network

import java.io.IOException

/**
 * The overridden message property returns only the raw message, not the formatted text passed to
 * IOException.
 */
class ApiException(val code: Int, override val message: String, val traceId: String) : IOException("API Error: $code - $message (Request ID: $traceId)")
