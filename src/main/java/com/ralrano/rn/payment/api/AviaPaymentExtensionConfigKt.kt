/*
 * Forwards device, theme, location and plugin details from AviaPaymentManager extensions into
 * shared GameConfigHelper state, without validating or transforming them.
 */
package com.ralrano.rn.payment.api

import com.ralrano.rn.payment.helper.GameConfigHelper

/**
 * 设置当前游戏数据的 uniqueDeviceId
 * @param uniqueDeviceId 输入值会被设置到 uniqueDeviceId 字段
 */
fun AviaPaymentManager.setUniqueDeviceId(uniqueDeviceId: String) {
   // The value is stored through setUniqueId, whose name differs from this function's parameter.
   GameConfigHelper.setUniqueId(uniqueDeviceId)
}

/**
 * [setUniqueDeviceId]
 */
fun AviaPaymentManager.setDeviceId(deviceId: String) {
   GameConfigHelper.setDeviceId(deviceId)
}

fun AviaPaymentManager.setTheme(theme: AviaPaymentTheme) {
    // The theme is passed through unchanged.
    GameConfigHelper.setTheme(theme)
}


/**
 * [setUniqueDeviceId]
 */
fun AviaPaymentManager.setGps(gps: String) {
    GameConfigHelper.setGps(gps)
}

/**
 * [setUniqueDeviceId]
 */
fun AviaPaymentManager.setHotVersion(hotVersion: String) {
    // Unlike the setters above, these last three functions assign GameConfigHelper properties
    // directly.
    GameConfigHelper.hotVersion = hotVersion
}

/**
 * [setUniqueDeviceId]
 */
fun AviaPaymentManager.setPluginPlatform(pluginPlatform: String) {
    GameConfigHelper.pluginPlatform = pluginPlatform
}

/**
 * [setUniqueDeviceId]
 */
fun AviaPaymentManager.setPluginVersion(pluginVersion: String) {
    GameConfigHelper.pluginVersion = pluginVersion
}
