package com.ralrano.rn.payment.eventbus

/**
 * 描述：RN容器结束
 */
class FinishActivityEvent
