package app.data

/**
 * A gateway reply that cannot be read.
 */
class GatewayException(message: String, cause: Throwable) : Exception(message, cause)
