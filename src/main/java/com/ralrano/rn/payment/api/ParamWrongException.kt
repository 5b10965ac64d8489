/*
 * Exception that start throws when a required config value is missing.
 */
package com.ralrano.rn.payment.api

class ParamWrongException : Exception("参数错误")
