package app.data

/**
 * The transaction that a TransactionPayload carries.
 */
class Transaction
