/*
 * Stores the current biz token, sent as the biz-token request header.
 */
package com.ralrano.rn.payment.helper

/**
 * 描述：用户认证信息
 */
object TokenHelper {
    var bizToken = ""
}
