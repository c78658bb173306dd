/*
 * Opens each emitted deep-link string with an ACTION_VIEW intent from the transaction sheet
 * activity and expects a result back.
 */
package app.ui.sheet;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

public final class DeepLinkObserver implements Observer<String> {
    public final TransactionSheetActivity activity;

    public DeepLinkObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(String deepLink) {
        // Uri.parse does not validate its input, and if no installed app handles the Uri,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // Request code 2222 tells this launch apart from the 1111 used for the custom-tabs relay.
        this.activity.startActivityForResult(intent, 2222);
    }
}
