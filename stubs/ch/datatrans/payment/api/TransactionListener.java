/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.api;

import ch.datatrans.payment.exception.TransactionException;

public interface TransactionListener {
    void onTransactionSuccess(TransactionSuccess transactionSuccess);

    void onTransactionError(TransactionException exception);

    void onTransactionCancel();
}
