/*
 * Exception built from an integer code and a message text.
 */
package com.ralrano.rn.payment.api

class OpenException(code: Int, message: String) : Exception(message)
