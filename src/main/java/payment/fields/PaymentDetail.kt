package payment.fields

/**
 * Payment-method specific details that PaymentMethodValidator may carry.
 */
class PaymentDetail
