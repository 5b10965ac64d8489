package com.ralrano.rn.payment.api.model

/**
 * Deposit always receives non-null info and product, but completion may get nulls and an exception
 * that defaults to null, so implementers must handle both. The appear and disappear hooks have
 * empty bodies, so overriding them is optional.
 */
interface AviaPaymentProtocol {
    companion object {
        val TAG: String = "AviaPaymentProtocol"
    }

    /**
     *  start buy button click
     *  the method is invoked in UI thread
     *  @param info  params
     *  @param product product
     */
    fun paymentManagerDeposit(info: AviaPaymentInfo, product: AviaPaymentMainProduct)

    /**
     * buy button click custom event
     *  the method is invoked in UI thread
     *  @param eventName custom event name
     */
    fun paymentDidClickCustomEvent(eventName: String)

    /**
     *  payment complete call back
     *  the method is invoked in UI thread
     *  @param aviaPaymentInfo payment  AviaPaymentInfo
     *  @param product payment  AviaPaymentMainProduct
     *  @param exception payment  AviaException
     */
    fun paymentManagerDidComplete(aviaPaymentInfo: AviaPaymentInfo?, product: AviaPaymentMainProduct?, exception: AviaException? = null)
    /**
     *  payment view controller did appear call back
     *  the method is invoked in UI thread
     */
    fun aviaPaymentControllerDidAppear() {

    }

    /**
     *  payment view controller did disappear call back
     *  the method is invoked in UI thread
     */
    fun aviaPaymentControllerDidDisAppear() {

    }
}
