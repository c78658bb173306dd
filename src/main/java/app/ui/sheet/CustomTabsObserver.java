/*
 * When a transaction payload is emitted, starts ExternalProcessRelayActivity with the payload's
 * redirect URL as an extra and waits for its result on the transaction sheet activity.
 */
package app.ui.sheet;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.model.TransactionPayload;

import ch.datatrans.payment.ExternalProcessRelayActivity;
import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

public final class CustomTabsObserver implements Observer<TransactionPayload> {
    public final TransactionSheetActivity activity;

    public CustomTabsObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(TransactionPayload payload) {
        // b(true) is called before the intent is built, so it runs even if the launch that follows
        // fails.
        this.activity.b(true);
        Intent intent = new Intent(this.activity, ExternalProcessRelayActivity.class);
        // The relay activity has to read the URL under this same key; a null redirect URL is
        // stored as a null extra.
        intent.putExtra("extra_custom_tabs_url", payload.getRedirectUrl());
        // A relay already on top is reused instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result returns to the activity's onActivityResult with request code 1111, which must
        // stay different from the 2222 used by DeepLinkObserver on the same activity.
        this.activity.startActivityForResult(intent, 1111);
    }
}
