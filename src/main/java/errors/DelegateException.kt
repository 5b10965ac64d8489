package errors

/**
 * What a lateinit property (AviaPaymentConfig.delegate) throws when it is read before being set.
 */
typealias DelegateException = UninitializedPropertyAccessException
