/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment;

import android.app.Activity;

/** Relays a payment step to another app (a browser tab) and back. */
public class ExternalProcessRelayActivity extends Activity {
}
