/*
 * Checks that a payment method has the address fields it needs, and fails on the first missing one
 * with an IllegalArgumentException that names the field and the method's identifier. The required
 * fields depend on the PaymentMethodType, and types not listed need no fields. Only the address is
 * checked; the other properties are never looked at here.
 */
package payment.fields

import app.model.PaymentMethodType

class PaymentMethodValidator {
    var value1: String? = null
    var value2: String? = null
    var value3: String? = null
    var value4: String? = null
    var value5: String? = null
    var value6: String? = null
    /**
     * If address is read before it is assigned, Kotlin throws
     * UninitializedPropertyAccessException, so that happens before requireField in validate ever
     * runs.
     */
    lateinit var address: Address
    var detail: PaymentDetail? = null
    var value7: String? = null
    var value8: String? = null

    fun validate(type: PaymentMethodType) {
        address.requireField("address", type)
        // The with block makes Address the receiver, which is what lets its member extension
        // checkRequired be called on these nullable fields.
        with(address) {

            // Invoice and installment need the full address, a payment slip needs no city or
            // country, and direct debit needs no country.
            when(type) {
                PaymentMethodType.INVOICE,
                PaymentMethodType.INSTALLMENT -> {
                    firstName.checkRequired("FirstName", type)
                    lastName.checkRequired("LastName", type)
                    street.checkRequired("Street", type)
                    city.checkRequired("City", type)
                    zipCode.checkRequired("ZipCode", type)
                    country.checkRequired("Country", type)
                }
                PaymentMethodType.PAYMENT_SLIP -> {
                    firstName.checkRequired("FirstName", type)
                    lastName.checkRequired("LastName", type)
                    street.checkRequired("Street", type)
                    zipCode.checkRequired("ZipCode", type)
                }
                PaymentMethodType.DIRECT_DEBIT -> {
                    firstName.checkRequired("FirstName", type)
                    lastName.checkRequired("LastName", type)
                    street.checkRequired("Street", type)
                    zipCode.checkRequired("ZipCode", type)
                    city.checkRequired("City", type)
                }
                else -> Unit
            }
        }
    }

    /**
     * It accepts any receiver type, so the same null check works on objects as well as on strings.
     */
    fun Any?.requireField(fieldName: String, type: PaymentMethodType) {
        requireNotNull(this){
            PaymentMethodValidator::class.java.simpleName + " field '" + fieldName + "' must not be null for payment method " + type.identifier + "."
        }
    }

    companion object
}
