/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.exception;

public class TransactionException extends Exception {
    public TransactionException(String message) {
        super(message);
    }
}
