/*
 * Checks each gateway call against one local server shared by the whole class, and checks the
 * address, validator and Intrum field rules without it. The companion starts the server, points
 * both Gateway bases at it and loads the merchant's key into the shared SigningKeys singleton. A
 * test that changes the key or the interrupt flag restores it before returning.
 */
package app.data

import app.model.PaymentMethodType
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.paymentmethods.Card
import org.conscrypt.Conscrypt
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import payment.fields.Address
import payment.fields.IntrumData
import payment.fields.PaymentMethodValidator
import standin.StandInServer
import java.io.InterruptedIOException
import java.util.HexFormat
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The payment library's calls against the gateway's stand-in, and the rules of its fields. */
class PaymentLibraryTest {
    companion object {
        private const val MERCHANT = "1100000001"
        private lateinit var server: StandInServer
        private lateinit var gateway: Gateway

        @BeforeClass
        @JvmStatic
        fun startGateway() {
            server = StandInServer(0, Conscrypt.newProvider())
            val base = "https://localhost:${server.port}/"
            gateway = Gateway(Gateway.Endpoints(base, base), mapOf("sdkVersion" to "1.0"))
            // Reading the key from the server's own data file keeps the signatures matching what
            // the server checks.
            SigningKeys.signingKey = HexFormat.of().parseHex(standinKey())
        }

        /** The merchant's key as the stand-in's data file holds it. */
        private fun standinKey(): String =
            StandInServer::class.java.getResourceAsStream("gateway.properties")!!.reader().readLines()
                .first { it.startsWith("merchant.$MERCHANT.key=") }.substringAfter("=")

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    /**
     * Expiry 3/2031 and a customer name holding XML's reserved & and <; the trailing () invokes
     * the call.
     */
    private fun alias(number: String, via: Gateway = gateway) =
        CardAliasCall(via, MERCHANT, Card(number, 3, 2031), mapOf("uppCustomerName" to "Ann & <Bo>"))()

    @Test
    fun aCardIsAliasedWithASignedRequest() {
        val result = alias("4242424242424242")
        assertEquals("424242xxxxxx4242", result.maskedCardNumber)
        assertEquals(result.aliasId, alias("4242424242424242").aliasId)
        assertTrue(result.transactionId!!.isNotEmpty())
    }

    @Test
    fun theSignatureKeepsItsLeadingZeros() {
        // Builds the HmacMD5 of merchant id plus card number under the current key and takes the
        // first candidate whose MAC starts with a zero byte. "%04d" pads the index, so 7 gives
        // 4000000000000007. With roughly one hit in 256, a miss across all 5001 candidates is very
        // unlikely.
        val mac = Mac.getInstance("HmacMD5").apply { init(SecretKeySpec(SigningKeys.signingKey, "HmacMD5")) }
        val number = (0..5000).map { "400000000000%04d".format(it) }
            .first { mac.doFinal((MERCHANT + it).toByteArray())[0] == 0.toByte() }
        assertEquals(number.takeLast(4), alias(number).maskedCardNumber.takeLast(4))
    }

    @Test
    fun gatewayErrorsPassAndOtherRepliesBecomeGatewayExceptions() {
        val key = SigningKeys.signingKey
        // A different key breaks the signature, and the reply's error element comes back as
        // BackendException. The finally block restores the shared key for later tests.
        SigningKeys.signingKey = ByteArray(16)
        try {
            alias("4242424242424242")
            fail()
        } catch (e: BackendException) {
            assertEquals("1004", e.errorCode)
        } finally {
            SigningKeys.signingKey = key
        }
        // Endpoints.url only appends the page, so a gateway page such as XML_AliasGateway.jsp
        // becomes a query value of save.php, and the reply is no gateway XML.
        val portal = "https://localhost:${server.port}/app/save.php?page="
        try {
            alias("4242424242424242", Gateway(Gateway.Endpoints(portal, portal), emptyMap()))
            fail()
        } catch (e: GatewayException) {
            assertTrue(e.cause is NullPointerException)
        }
    }

    @Test
    fun aMobileTransactionIsFetchedWithTheBearerTokenAndAnUnknownOneIs4xx() {
        // An unknown token answers 401, which HttpClient.post hands to throwHttpError. That gives
        // the status as error code and the error body as text.
        assertEquals(2500, MobileTransactionCall(gateway, "mtok-7Q2W9", "key-1")()!!.json.getInt("amount"))
        try {
            MobileTransactionCall(gateway, "mtok-unknown", "key-2")()
            fail()
        } catch (e: BackendException) {
            assertEquals("401", e.errorCode)
            assertTrue(e.message!!.contains("Unknown mobile token"))
        }
        // With the flag set, checkPreconditions throws before any connection opens.
        // Thread.interrupted() checks and clears the flag, so later tests on this thread run
        // normally.
        Thread.currentThread().interrupt()
        try {
            MobileTransactionCall(gateway, "mtok-7Q2W9", "key-3")()
            fail()
        } catch (e: InterruptedIOException) {
            assertTrue(Thread.interrupted())
        }
    }

    @Test
    fun aTokenizationIsPostedAsJson() {
        val reply = TokenizationCall(gateway, """{"card":{"alias":"70001"}}""")()!!.json
        assertTrue(reply.getString("tokenizationId").isNotEmpty())
        assertEquals("70001", reply.getJSONObject("request").getJSONObject("card").getString("alias"))
    }

    @Test
    fun anAddressIsReadAndWrittenWithItsPrefix() {
        val address = Address.parse(JSONObject("""{"billingFirstName":"Ann","billingStreet2":"Box 4","billingCity":null}"""), "billing")
        assertEquals("Ann", address.firstName)
        assertEquals("Box 4", address.street2)
        assertNull(address.city)
        val fields = mutableMapOf("shipCity" to "Bern")
        address.putFields(fields, "ship")
        // putFields writes only the fields that are set and keeps entries already in the map, so
        // the null city leaves shipCity at Bern.
        assertEquals(mapOf("shipCity" to "Bern", "shipFirstName" to "Ann", "shipStreet2" to "Box 4"), fields)
        with(address) {
            "".checkRequired("City", PaymentMethodType.VISA)
            try {
                city.checkRequired("City", PaymentMethodType.INVOICE)
                fail()
            } catch (e: IllegalArgumentException) {
                assertEquals("Address field 'City' must not be null for payment method INV.", e.message)
            }
        }
    }

    private fun validates(type: PaymentMethodType, address: Address): Boolean = try {
        PaymentMethodValidator().apply { this.address = address }.validate(type)
        true
    } catch (e: IllegalArgumentException) {
        false
    }

    @Test
    fun eachPaymentMethodAsksForItsAddressFields() {
        val noCountry = Address().apply { firstName = "A"; lastName = "B"; street = "S"; zipCode = "3000"; city = "Bern" }
        val noCity = Address().apply { firstName = "A"; lastName = "B"; street = "S"; zipCode = "3000" }
        val full = Address().apply { firstName = "A"; lastName = "B"; street = "S"; zipCode = "3000"; city = "Bern"; country = "CH" }
        for (type in PaymentMethodType.values()) {
            // need ranks how much address a method asks for, and each level refuses one more of
            // the weaker addresses. For example, DIRECT_DEBIT, at 2, accepts noCountry but refuses
            // noCity and the empty address.
            val need = when (type) {
                PaymentMethodType.INVOICE, PaymentMethodType.INSTALLMENT -> 3
                PaymentMethodType.DIRECT_DEBIT -> 2
                PaymentMethodType.PAYMENT_SLIP -> 1
                else -> 0
            }
            assertEquals(type.name, need < 3, validates(type, noCountry))
            assertEquals(type.name, need < 2, validates(type, noCity))
            assertEquals(type.name, need == 0, validates(type, Address()))
            assertTrue(validates(type, full))
        }
        try {
            // A validator whose address was never set fails on reading it, not with
            // IllegalArgumentException.
            PaymentMethodValidator().validate(PaymentMethodType.VISA)
            fail()
        } catch (e: UninitializedPropertyAccessException) {
        }
    }

    @Test
    fun intrumDataWritesItsFormFieldsAndReadsIndexedData() {
        val data = IntrumData().apply {
            paperInvoice = true
            customerEmailConfirmed = false
            repaymentType = 3
            firstRateAmount = 1200
            customData = listOf("x", "y")
        }
        // paperInvoice true becomes YES while customerEmailConfirmed false becomes false, and list
        // entries get 1-based keys.
        assertEquals(mapOf("intrumPaperInvoice" to "YES", "intrumCustomerEmailConfirmed" to "false", "intrumRepaymentType" to "3",
            "intrumFirstRateAmount" to "1200", "intrumCustomData_1_" to "x", "intrumCustomData_2_" to "y"), data.toFormFields())
        val json = JSONObject("""{"intrumCustomData_1_":"x","intrumCustomData_3_":"z"}""")
        // readIndexed reads indices 1 up to the count and skips gaps, so 1 and 3 give [x, z]. A
        // count of 0 or no matching key gives null rather than an empty list.
        assertEquals(listOf("x", "z"), IntrumData.readIndexed(json, "intrumCustomData", 3))
        assertNull(IntrumData.readIndexed(json, "intrumCustomData", 0))
        assertNull(IntrumData.readIndexed(json, "other", 3))
    }
}
