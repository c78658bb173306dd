package app.data

import ch.datatrans.payment.exception.BackendException

/**
 * The merchant's signing key and the XML pieces of a signed gateway request.
 */
object SigningKeys {

    /** The merchant's HMAC key, set by the caller. Empty until then, and no signature can be made. */
    var signingKey: ByteArray = ByteArray(0)

    fun metaInformationXml(indent: String, metaInformation: Map<String, String>): String =
        elements(indent, metaInformation)

    fun merchantPropertiesXml(indent: String, merchantProperties: Map<String, String>): String =
        elements(indent, merchantProperties)

    /** Puts each placeholder's escaped value in, the placeholders being the keys ("@name@"). */
    fun fillTemplate(template: String, args: Map<String, String>): String =
        args.entries.fold(template) { text, (placeholder, value) -> text.replace(placeholder, escape(value)) }

    /** Throws BackendException with the code and message of the reply's error element, if any. */
    fun checkError(response: String) {
        val error = XmlParser.readElement(response, "error", true) ?: return
        throw BackendException(
            XmlParser.readElement(error, "errorCode", true) ?: "",
            XmlParser.readElement(error, "errorMessage", true) ?: ""
        )
    }

    private fun elements(indent: String, entries: Map<String, String>): String =
        entries.entries.joinToString("") { (name, value) -> "$indent<$name>${escape(value)}</$name>\n" }

    private fun escape(value: String): String = value
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;")
}
