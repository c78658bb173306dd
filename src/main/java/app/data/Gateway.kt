package app.data

import network.HttpClient
import org.json.JSONObject
import java.io.InputStream
import java.net.URL

/**
 * The payment gateway: where its endpoints are, and the meta information (name to value) that
 * signed requests carry.
 */
class Gateway(val endpoints: Endpoints, val metaInformation: Map<String, String>) {

    /**
     * The base URLs, each ending in "/": the production one and the test one.
     */
    class Endpoints(private val productionUrl: String, private val testUrl: String) {
        fun baseUrl(testing: Boolean): String = if (testing) testUrl else productionUrl

        /** A page of the production gateway, such as "XML_AliasGateway.jsp". */
        fun url(path: String): URL = URL(baseUrl(false) + path)
    }

    /** Posts [body] with [contentType] and returns the reply's text. */
    fun send(url: URL, body: String, contentType: String): String =
        HttpClient.post(url, null, contentType, body.toByteArray(Charsets.UTF_8))
            .use { it.readBytes().toString(Charsets.UTF_8) }

    /** The JSON reply, or null when the body is empty. */
    fun readResponse(stream: InputStream): App? {
        val text = stream.use { it.readBytes().toString(Charsets.UTF_8) }
        return if (text.isBlank()) null else App(JSONObject(text))
    }
}
