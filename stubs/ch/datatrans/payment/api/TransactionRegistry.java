/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ch.datatrans.payment.exception.TransactionException;

/**
 * Starts transactions. No payment can be made here, so each transaction ends unpaid: its listener
 * gets onTransactionError on the main thread. Only a test's own call to answerNextWith can make
 * the next one end otherwise.
 */
public enum TransactionRegistry {
    INSTANCE;

    public enum Answer { UNPAID, SUCCESS, CANCEL }

    private Answer nextAnswer = Answer.UNPAID;
    private Transaction lastTransaction;

    public void startTransaction(Activity activity, final Transaction transaction) {
        lastTransaction = transaction;
        final Answer answer = nextAnswer;
        nextAnswer = Answer.UNPAID;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransactionListener listener = transaction.getListener();
                if (answer == Answer.SUCCESS) {
                    listener.onTransactionSuccess(new TransactionSuccess());
                } else if (answer == Answer.CANCEL) {
                    listener.onTransactionCancel();
                } else {
                    listener.onTransactionError(new TransactionException("No payment was made: the payment service is not available."));
                }
            }
        });
    }

    /** For tests only: how the next transaction ends. */
    public void answerNextWith(Answer answer) {
        nextAnswer = answer;
    }

    public Transaction getLastTransaction() {
        return lastTransaction;
    }
}
