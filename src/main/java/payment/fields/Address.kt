/*
 * Holds a postal address whose keys are a caller-given prefix followed by a fixed suffix such as
 * FirstName. parse reads the fields from JSON, and putFields writes the non-null ones into a map,
 * so using the same prefix keeps the same keys both ways. checkRequired is a member extension, so
 * it can only be called inside an Address scope, such as the with block in PaymentMethodValidator.
 */
package payment.fields

import app.model.PaymentMethodType
import org.json.JSONObject
import payment.optStringOrNull

class Address {
    var firstName: String? = null
    var lastName: String? = null
    var street: String? = null
    var zipCode: String? = null
    var city: String? = null
    var country: String? = null
    var street2: String? = null

    companion object AddressParser {

        /**
         * With prefix "bill" this reads "billFirstName", "billStreet2" and so on, and each key
         * that optStringOrNull returns null for leaves its field null.
         */
        fun parse(jsonObject: JSONObject, prefix: String): Address {
            val ret = Address()
            ret.firstName = jsonObject.optStringOrNull("${prefix}FirstName")
            ret.lastName = jsonObject.optStringOrNull("${prefix}LastName")
            ret.street = jsonObject.optStringOrNull("${prefix}Street")
            ret.zipCode = jsonObject.optStringOrNull("${prefix}ZipCode")
            ret.city = jsonObject.optStringOrNull("${prefix}City")
            ret.country = jsonObject.optStringOrNull("${prefix}Country")
            ret.street2 = jsonObject.optStringOrNull("${prefix}Street2")

            return ret
        }
    }

    /**
     * Null fields add no entry, and a set field overwrites any entry already under the same key.
     */
    fun putFields(arguments: MutableMap<String, String>, prefix: String) {
        firstName?.let { arguments["${prefix}FirstName"] = it }
        lastName?.let { arguments["${prefix}LastName"] = it }
        street?.let { arguments["${prefix}Street"] = it }
        zipCode?.let { arguments["${prefix}ZipCode"] = it }
        street2?.let {
            arguments["${prefix}Street2"] = it
        }
        city?.let { arguments["${prefix}City"] = it }
        country?.let { arguments["${prefix}Country"] = it }
    }

    /**
     * Throws IllegalArgumentException naming the field and the payment method identifier when the
     * receiver is null.
     */
    fun String?.checkRequired(fieldName: String, type: PaymentMethodType) {
        requireNotNull(this){
            Address::class.java.simpleName + " field '" + fieldName + "' must not be null for payment method " + type.identifier + "."
        }
    }
}
