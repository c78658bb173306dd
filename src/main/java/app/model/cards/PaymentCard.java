package app.model.cards;

/**
 * A card saved for the customer, as TransactionPayload lists them.
 */
public class PaymentCard {
}
