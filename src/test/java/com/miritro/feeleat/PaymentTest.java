/*
 * Checks the app's payment flow: the popup link, taken through the WebViewClient, starts a
 * transaction held by TransactionRegistry, and the page loaded after idling the looper shows the
 * answer. With no answer queued by answerNextWith, the outcome is the error page. The status
 * report then goes to the portal's datatrans_success call, and the app opens topup.php.
 */
package com.miritro.feeleat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionRegistry;

import com.miritro.feeleat.webView.activity_web_view;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.Portal;

/** The app's payment: the popup starts a transaction, its answer shows a page, the status report. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String PORTAL = "https://vendor-portal.example/app/";
    private activity_web_view activity;
    private WebView web;

    @Before
    public void launch() throws Exception {
        activity = AppHost.<activity_web_view>launch().get();
        web = activity.web_view;
    }

    /** The popup link, through the WebViewClient; the page shown once the transaction answered. */
    private String pay(String query) {
        // The override must return true; the looper is idled so the transaction's answer is
        // handled before the last loaded URL is read.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, PORTAL + "datatrans-payment-popup.php" + query));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aPaymentEndsUnpaidByDefaultAndShowsTheErrorPage() {
        // The mobile token comes from the popup query; the transaction also gets the app's
        // callback scheme, testing off and certificate pinning on.
        assertEquals(PORTAL + "datatrans_payment_error.php", pay("?mobileToken=mtok-7Q2W9&isSaleTopup=1"));
        Transaction transaction = TransactionRegistry.INSTANCE.getLastTransaction();
        assertEquals("mtok-7Q2W9", transaction.getMobileToken());
        assertEquals("com.miritro.feeleat.dtpl", transaction.getOptions().getAppCallbackScheme());
        assertFalse(transaction.getOptions().isTesting());
        assertTrue(transaction.getOptions().isUseCertificatePinning());
    }

    @Test
    public void aSuccessShowsTheSuccessPageAndACancelStaysPut() {
        TransactionRegistry.INSTANCE.answerNextWith(TransactionRegistry.Answer.SUCCESS);
        assertEquals(PORTAL + "datatrans_payment_success.php", pay("?mobileToken=t1"));
        // A cancel loads nothing, so the last URL is still the success page from t1, while the
        // registry records t2's transaction.
        TransactionRegistry.INSTANCE.answerNextWith(TransactionRegistry.Answer.CANCEL);
        assertEquals(PORTAL + "datatrans_payment_success.php", pay("?mobileToken=t2"));
        assertEquals("t2", TransactionRegistry.INSTANCE.getLastTransaction().getMobileToken());
    }

    @Test
    public void withoutAMobileTokenNothingStarts() {
        Transaction before = TransactionRegistry.INSTANCE.getLastTransaction();
        // With no mobileToken, no transaction is registered and the WebView stays on ilogin.php.
        assertEquals(PORTAL + "ilogin.php", pay("?isSaleTopup=1"));
        assertEquals(before, TransactionRegistry.INSTANCE.getLastTransaction());
    }

    @Test
    public void theStatusReportReachesThePortalAndOpensTheTopUp() throws Exception {
        Portal portal = Device.servers().portal;
        pay("?mobileToken=t3&isSaleTopup=1");
        // The report holds the status, the transaction id, isSaleTopup 1 from the popup query
        // above, and ref-5 as errorMsg. The test waits up to ten seconds for topup.php with an id.
        activity.updatePaymentStatus("success", "tx-991", "ref-5");
        Device.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith(PORTAL + "topup.php?id="));
        Map<String, String> report = PortalCallsTest.last(portal.records("datatrans_success"));
        assertEquals("success", report.get("status"));
        assertEquals("tx-991", report.get("transactionId"));
        assertEquals("1", report.get("isSaleTopup"));
        assertEquals("ref-5", report.get("errorMsg"));
    }
}
