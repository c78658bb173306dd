package app.data.token

/**
 * What the alias gateway answers for a card: its alias, the masked number and, when given, the
 * gateway's transaction id.
 */
data class CardTokenResult(val aliasId: String, val maskedCardNumber: String, val transactionId: String?)
