/*
 * Getter-only contract for one transaction's data and its cards; CustomTabsObserver reads the
 * redirect URL from it to launch the relay activity.
 */
package app.model;

import app.data.Transaction;
import app.model.cards.PaymentCard;

import java.util.Collection;

public interface TransactionPayload {
    Transaction getTransaction();

    String getTransactionId();

    PaymentMethodType getPaymentMethodType();

    int getAmount();

    boolean isSaved();

    Collection<PaymentCard> getCards();

    String getRedirectUrl();
}
