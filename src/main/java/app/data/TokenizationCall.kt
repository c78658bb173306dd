/*
 * Posts a UTF-8 JSON request body to the gateway's v1/tokenizations/ endpoint through HttpClient
 * and returns what gateway.readResponse makes of the response.
 */
package app.data

import network.HttpClient
import java.net.URL

class TokenizationCall(
    private val gateway: Gateway,
    private val requestBody: String
) : () -> App? {
    override fun invoke(): App? {
        val url = URL(gateway.endpoints.baseUrl(false) + "v1/tokenizations/")
        val contentType = "application/json"
        val bytes = requestBody.toByteArray(Charsets.UTF_8)
        val response = HttpClient.post(url, null, contentType, bytes)
        return gateway.readResponse(response)
    }
}
