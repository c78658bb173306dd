/*
 * Requests a card alias from the gateway's XML alias endpoint. It fills an XML template with the
 * merchant id, card number, expiry and an HmacMD5 signature, posts it as text/xml, and parses the
 * alias, masked number and optional transaction id from the reply. Signing must finish before the
 * template is filled, because the @iSign@ placeholder takes the hex signature.
 */
package app.data

import app.data.token.CardTokenResult
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.paymentmethods.Card
import java.math.BigInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CardAliasCall(
    private val gateway: Gateway,
    private val merchantId: String,
    private val card: Card,
    private val merchantProperties: Map<String, String>
) : () -> CardTokenResult {
    override fun invoke(): CardTokenResult {
        val url = gateway.endpoints.url("XML_AliasGateway.jsp")
        val metaInformation = gateway.metaInformation
        val cardNumber: String = card.getNumber()
        // The @name@ placeholders stay literal here and are replaced by fillTemplate below, while
        // the meta information and merchant properties are rendered straight into the XML.
        val payload: String =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<aliasCCService version=\"1\">\n" + "   <body merchantId=\"@merchantId@\">\n" + "       <alias>\n" + "           <request>\n" + "               <cardno>@cardno@</cardno>\n" + "               <expm>@expm@</expm>\n" + "               <expy>@expy@</expy>\n" + "               <iSign>@iSign@</iSign>\n" + SigningKeys.metaInformationXml("               ", metaInformation) + SigningKeys.merchantPropertiesXml("               ", merchantProperties) + "           </request>\n" + "       </alias>\n" + "   </body>\n" + "</aliasCCService>"
        // HmacMD5 over the merchant id directly followed by the card number, with no separator,
        // hex encoded with leading zeros
        val dataToSign = (merchantId + cardNumber).toByteArray(Charsets.UTF_8)
        val signature: ByteArray = try {
            val spec = SecretKeySpec(SigningKeys.signingKey, "HmacMD5")
            val mac = Mac.getInstance("HmacMD5")
            mac.init(spec)
            mac.doFinal(dataToSign)
        } catch (e: Exception) {
            // Any key or algorithm failure is wrapped, so callers see one unchecked exception and
            // no request is sent.
            throw RuntimeException("Unable to create HmacMD5 signature.", e)
        }
        // BigInteger(1, ...) reads the MAC as a positive number, and the width keeps leading
        // zeros: a 16-byte MD5 MAC gives "%032x", so a first byte of 0x0a still prints as "0a".
        val iSign: String = "%0${signature.size * 2}x".format(BigInteger(1, signature))
        val args: MutableMap<String, String> = HashMap()
        args.put("@merchantId@", merchantId)
        args.put("@cardno@", card.getNumber())
        args.put("@expm@", card.getExpiryDate().getFormattedMonth())
        args.put("@expy@", card.getExpiryDate().getFormattedYear())
        args.put("@iSign@", iSign)
        val finalPayload: String = SigningKeys.fillTemplate(payload, args)
        val responseData: String = gateway.send(url, finalPayload, "text/xml")
        try {
            SigningKeys.checkError(responseData)
            val aliasId: String? = XmlParser.readElement(responseData, "aliasCC", false)
            val maskedCardNumber: String? = XmlParser.readElement(responseData, "maskedCC", false)
            val transactionId: String? = XmlParser.readElement(responseData, "uppTransactionId", true)
            // If aliasCC or maskedCC is absent, the !! throws NullPointerException, which the
            // generic catch turns into a GatewayException.
            return CardTokenResult(aliasId!!, maskedCardNumber!!, transactionId)
        } catch (e: BackendException) {
            throw e
        } catch (e: GatewayException) {
            throw e
        } catch (e: Exception) {
            throw GatewayException("The card token response cannot be parsed.", e)
        }
    }
}
