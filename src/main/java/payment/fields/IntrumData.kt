/*
 * Holds optional credit and invoice data and flattens it into form fields keyed by fixed names.
 * The FieldKey enum pairs each value with its form key and, for the two booleans, the strings sent
 * for true and false. toFormFields writes only the values that are set, and readIndexed reads
 * numbered keys from JSON into a list that uses the same 1-based key scheme.
 */
package payment.fields

import org.json.JSONObject
import payment.optStringOrNull

class IntrumData  {
    var subPaymentMethod: String? = null
    var customerEmailConfirmed: Boolean? = null
    var customerInfo1: String? = null
    var customerInfo2: String? = null
    var deliveryMethod: String? = null
    var deviceFingerprintId: String? = null
    var paperInvoice: Boolean? = null
    var repaymentType: Int? = null
    var riskOwner: String? = null
    var siteId: String? = null
    var verifiedDocumentType: String? = null
    var verifiedDocumentNumber: String? = null
    var verifiedDocumentIssuer: String? = null
    var customData: List<String>? = null
    var firstRateAmount: Int? = null

    companion object CustomDataReader {

        /**
         * Only the boolean entries carry trueValue and falseValue, and putBoolean dereferences
         * them with !!, so passing a key without them throws NullPointerException once its value
         * is set.
         */
        enum class FieldKey(val key: String, val trueValue: String? = null, val falseValue: String? = null) {
            SUBTYPE("sub_pmethod"),
            CUSTOMER_EMAIL_CONFIRMED("intrumCustomerEmailConfirmed", "true", "false"),
            CUSTOMER_INFO_1("intrumCustomerInfo1"),
            CUSTOMER_INFO_2("intrumCustomerInfo2"),
            DELIVERY_METHOD("intrumDeliveryMethod"),
            DEVICE_FINGERPRINT_ID("intrumDeviceFingerprintId"),
            PAPER_INVOICE("intrumPaperInvoice", "YES", "NO"),
            REPAYMENT_TYPE("intrumRepaymentType"),
            RISK_OWNER("intrumRiskOwner"),
            SITE_ID("intrumSiteID"),
            VERIFIED_DOCUMENT_TYPE("intrumVerifiedDocument1Type"),
            VERIFIED_DOCUMENT_NUMBER("intrumVerifiedDocument1Number"),
            VERIFIED_DOCUMENT_ISSUER("intrumVerifiedDocument1Issuer"),
            CUSTOM_DATA("intrumCustomData"),
            FIRST_RATE_AMOUNT("intrumFirstRateAmount")
        }

        /**
         * For keyName "intrumCustomData" and count 3, it reads "intrumCustomData_1_" through
         * "intrumCustomData_3_". Missing keys are dropped, so with only _1_ and _3_ present the
         * result is a two-item list and the third value moves to position 2.
         */
        internal fun readIndexed(jsonObject: JSONObject, keyName: String, count: Int) : List<String>? {

            val items = mutableListOf<String?>()
            // A count of zero or less gives an empty range, so the method returns null.
            for(index in 1..count) {
                val value = jsonObject.optStringOrNull("${keyName}_${index}_")
                items.add(value)
            }

            val filtered = items.filterNotNull()
            // Null is returned instead of an empty list, matching the null default of customData.
            return if (filtered.isNotEmpty()) {
                filtered
            } else {
                null
            }
        }
    }

    fun toFormFields() : Map<String, String> {

        val map = HashMap<String, String>()

        fun putString(value: String?, key: CustomDataReader.FieldKey) {
            value?.let { map[key.key] = it }
        }

        fun putBoolean(value: Boolean?, key: CustomDataReader.FieldKey) {
            // For example, paperInvoice true becomes "YES" and customerEmailConfirmed false
            // becomes "false".
            value?.let { map[key.key] = if (it) key.trueValue!! else key.falseValue!!}
        }

        putString(subPaymentMethod, CustomDataReader.FieldKey.SUBTYPE)
        putBoolean(customerEmailConfirmed, CustomDataReader.FieldKey.CUSTOMER_EMAIL_CONFIRMED)
        putString(customerInfo1, CustomDataReader.FieldKey.CUSTOMER_INFO_1)
        putString(customerInfo2, CustomDataReader.FieldKey.CUSTOMER_INFO_2)
        putString(deliveryMethod, CustomDataReader.FieldKey.DELIVERY_METHOD)
        putString(deviceFingerprintId, CustomDataReader.FieldKey.DEVICE_FINGERPRINT_ID)
        putBoolean(paperInvoice, CustomDataReader.FieldKey.PAPER_INVOICE)
        // Integers are written as plain decimal strings, for example 3 becomes "3".
        putString(repaymentType?.toString(), CustomDataReader.FieldKey.REPAYMENT_TYPE)
        putString(riskOwner, CustomDataReader.FieldKey.RISK_OWNER)
        putString(siteId, CustomDataReader.FieldKey.SITE_ID)
        putString(verifiedDocumentType, CustomDataReader.FieldKey.VERIFIED_DOCUMENT_TYPE)
        putString(verifiedDocumentNumber, CustomDataReader.FieldKey.VERIFIED_DOCUMENT_NUMBER)
        putString(verifiedDocumentIssuer, CustomDataReader.FieldKey.VERIFIED_DOCUMENT_ISSUER)

        customData?.let {

            // withIndex is 0-based, so index + 1 gives keys "intrumCustomData_1_", "_2_" and so
            // on, matching the keys readIndexed expects.
            for((index,item) in it.withIndex()) {
                item?.let {
                    val key = "${CustomDataReader.FieldKey.CUSTOM_DATA.key}_${index + 1}_"
                    map[key] = it
                }
            }
        }

        putString(firstRateAmount?.toString(), CustomDataReader.FieldKey.FIRST_RATE_AMOUNT)

        // The result is a HashMap, so the iteration order of its entries is not defined.
        return map
    }
}
