/*
 * Holds the mutable data for one payment request: the chosen method, contact details, optional
 * card, address, points and campaign data, and risk and device data. Nested classes group the
 * sub-records, and each sub-record is created only when a field's default builds it or a caller
 * assigns it. toJson hands the whole object, nested records included, to GsonUtil for
 * serialization. The @Keep annotations stop code shrinkers from removing or renaming these classes
 * and their members.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod
import com.ralrano.rn.payment.utils.DeviceUtil
import com.ralrano.rn.payment.utils.GsonUtil
import java.util.HashMap

@Keep
class AviaPaymentInfo {
    var category: String? = ""
    /**
     * Non-null with a VENMO default, so an instance whose method is never set still reports VENMO.
     */
    var paymentMethod: AviaPaymentMethod = AviaPaymentMethod.VENMO
    var email: String? = ""
    var phoneNumber: String? = ""
    /**
     * Built eagerly, so every AviaPaymentInfo construction also runs the DeviceUtil model and
     * brand lookups in AviaPaymentRiskInfo.
     */
    var riskInfo: AviaPaymentRiskInfo = AviaPaymentRiskInfo()
    /**
     * Starts as an empty map and is never null by default, so callers can put entries without
     * creating it first.
     */
    var extendData: HashMap<String, String> = hashMapOf()
    var pointsInfo: AviaPointsInfo? = null
    var orderSessionId: String? = ""
    var orderType: Int = 0
    var campaignInfo: AviaCampaignInfo? = null
    var saveCard: Boolean = false
    var cardInfo: AviaPaymentCardInfo? = null
    var addressInfo: AviaPaymentAddressInfo? = null
    var amount: String? = ""
    var actualAmount: String? = ""
    var maskedInstrument: String? = null
    var paymentInstrumentId: Long? = null
    var paymentMethodId: String? = null
    /**
     * Serializes this object together with whatever nested records are currently assigned; records
     * left null are passed to GsonUtil as null.
     */
    fun toJson(): String {
        return GsonUtil.toJson(this)
    }
    @Keep
    class AviaPaymentAddressInfo {
        var strAddrLine1: String? = ""
        var strAddrLine2: String? = ""
        var city: String? = ""
        var billingZipCode: String? = ""
        var countryCode: String? = ""
        var stateOrProvince: String? = ""
        var postalCode: String? = ""
    }

    @Keep
    class AviaPaymentCardInfo {
        var useType: Int = 0
        var cardNum: String? = ""
        var cvv: String? = ""
        var bin: String? = ""
        var lastFour: String? = ""
        var expireYear: String? = ""
        var expireMonth: String? = ""
        var holderName: String? = ""
        var nickName: String? = ""
    }

    @Keep
    class AviaPaymentRiskInfo {
        var forterMobileUid: String = ""
        var riskifiedSessionId: String = ""
        var cybsSessionId: String = ""
        /**
         * Unlike the session ids, which start as empty strings, the OS type is fixed to "Android"
         * unless overwritten.
         */
        var mobileOsType: String = "Android"
        /**
         * These initializers run once per instance in declaration order, so model and brand
         * reflect the device at construction time.
         */
        var mobileDeviceModel: String = DeviceUtil.getMobileDeviceModel()
        var mobileDeviceBrand: String = DeviceUtil.getMobileDeviceBrand()
        var riskInfoReqCustomParams: RiskInfoReqCustomParams = RiskInfoReqCustomParams()

        @Keep
        class RiskInfoReqCustomParams {
            var gps: String? = ""
            var ip: String? = ""
            var deviceId: String? = ""
            var uniqueDeviceId: String? = ""
            var appVersion: String? = ""
            var mobileOsLanguage: String? = ""
            var root: String? = ""
            var simulate: String? = ""
            var mobileOsVersion: String? = ""
            var networkType: String? = ""
            var wifiName: String? = ""
            var userAgent: String? = ""
            var pasteCardNum: String? = ""
            var pasteCvv: String? = ""
            var pasteExpireDate: String? = ""
        }
    }

    @Keep
    class AviaCampaignInfo {
        /**
         * Campaign and points values default to null, while most other string fields in this file
         * default to "".
         */
        var campaignId: String? = null
        var discountAmount: String? = null
    }

    @Keep
    class AviaPointsInfo {
        var useCoin: Boolean = false
        var consumePoints: String? = null
        var deductAmount: String? = null
    }
}
