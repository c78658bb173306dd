/*
 * Lists the payment methods and binds each to the fixed three-letter code the gateway knows it by.
 * The constructor stores the code once and getIdentifier returns it unchanged. The code differs
 * from the constant's name, so INVOICE goes out as "INV".
 */
package app.model;

/**
 * The payment methods, each with the identifier that the gateway knows it by.
 */
public enum PaymentMethodType {
    VISA("VIS"),
    MASTER_CARD("ECA"),
    AMERICAN_EXPRESS("AMX"),
    DINERS("DIN"),
    DISCOVER("DIS"),
    JCB("JCB"),
    UNION_PAY("CUP"),
    MAESTRO("MAU"),
    DANKORT("DNK"),
    CARTE_BANCAIRE("CBL"),
    PAYPAL("PAP"),
    TWINT("TWI"),
    POSTFINANCE_CARD("PFC"),
    POSTFINANCE_EFINANCE("PEF"),
    REKA("REK"),
    INVOICE("INV"),
    GOOGLE_PAY("PAY"),
    APPLE_PAY("APL"),
    SAMSUNG_PAY("SAM"),
    KLARNA("KLN"),
    INSTALLMENT("INS"),
    PAYMENT_SLIP("ESY"),
    DIRECT_DEBIT("DDB");

    private final String identifier;

    PaymentMethodType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
