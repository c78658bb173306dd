package network

import ch.datatrans.payment.exception.BackendException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

object HttpClient {

    /** The socket factory for the gateway's connections; the platform's default when null. */
    var socketFactory: SSLSocketFactory? = null

    /** Stops a call whose thread was interrupted. */
    fun checkPreconditions() {
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedIOException("The call was interrupted.")
        }
    }

    /** Posts [body] and returns the reply's stream; a 4xx goes to [throwHttpError]. */
    fun post(url: URL, headers: Map<String, String>?, contentType: String, body: ByteArray): InputStream {
        checkPreconditions()
        val connection = url.openConnection() as HttpsURLConnection
        socketFactory?.let { connection.sslSocketFactory = it }
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
        connection.setRequestProperty("Content-Type", contentType)
        checkPreconditions()
        connection.outputStream.use { it.write(body) }
        val responseCode = connection.responseCode
        if (responseCode in 400..499) {
            throwHttpError(responseCode, connection.errorStream)
        }
        return connection.inputStream
    }

    /** Throws BackendException with the status and the error body's text. */
    fun throwHttpError(responseCode: Int, errorStream: InputStream?): Nothing {
        val text = errorStream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        throw BackendException(responseCode.toString(), text)
    }
}
