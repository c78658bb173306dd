/*
 * Sends a request to the gateway's v1/transactions/mobile/ endpoint over HTTPS with a bearer token
 * and an idempotency key. It uses HttpClient's socket factory when one is set and checks
 * HttpClient's preconditions before each connection step. Any non-4xx response is parsed by the
 * gateway, while 4xx responses are raised as errors.
 */
package app.data

import network.HttpClient
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class MobileTransactionCall(
    private val gateway: Gateway,
    private val bearerToken: String,
    private val idempotencyKey: String
) : () -> App? {
    override fun invoke(): App? {
        val url = URL(gateway.endpoints.baseUrl(false) + "v1/transactions/mobile/")

        val bearerTokenHeader = "Bearer $bearerToken"
        val headers: Map<String, String> = mapOf(
            "Authorization" to bearerTokenHeader,
            "Idempotency-Key" to idempotencyKey
        )
        HttpClient.checkPreconditions()
        val connection = url.openConnection() as HttpsURLConnection
        HttpClient.socketFactory?.let { connection.sslSocketFactory = it }
        HttpClient.checkPreconditions()
        for ((key, value) in headers) {
            connection.setRequestProperty(key, value)
        }
        // Both timeouts are in milliseconds, so each is 30 seconds.
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        HttpClient.checkPreconditions()
        val responseCode = connection.responseCode
        // A 5xx also takes this branch, where HttpsURLConnection's inputStream throws an
        // IOException.
        if (responseCode !in 400..499) {
            return gateway.readResponse(connection.inputStream)
        }
        // client errors are turned into an exception
        HttpClient.throwHttpError(connection.responseCode, connection.errorStream)
    }
}
