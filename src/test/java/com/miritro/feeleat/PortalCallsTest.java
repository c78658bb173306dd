/*
 * Drives the app's web screen through its JavaScript bridge, then checks the requests the portal
 * server records and the dialogs and pages that follow. Each test first gets servers from Device
 * and launches activity_web_view through AppHost. It then feeds bridge calls in the order the web
 * page would make them, and idles until the expected record, dialog or log entry appears.
 * answerDialog, last and ITEMS are shared with ScannerScreenTest.
 */
package com.miritro.feeleat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.miritro.feeleat.utils.DataManager;
import com.miritro.feeleat.webView.activity_web_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import standin.Portal;

/** The app's calls to the portal, through the portal's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PortalCallsTest {

    @Test
    public void pushTokenIsSentAtStartAndWithTheEmployeeId() throws Exception {
        Portal portal = Device.servers().portal;
        // The count is taken before launch so that the waits below look for one and then two new
        // addToken records, not for absolute sizes.
        int before = portal.records("addToken").size();
        activity_web_view activity = AppHost.<activity_web_view>launch().get();
        // Launching alone must send a token. The test waits for that first record before the
        // bridge call, so the two records can be told apart by index.
        Device.idleUntil(() -> portal.records("addToken").size() == before + 1);
        // Handing the page an employee id "42" through getEmpID must trigger a second addToken for
        // that id.
        Device.bridge(activity.web_view, "Employe_id", "getEmpID", "42");
        Device.idleUntil(() -> portal.records("addToken").size() == before + 2);
        List<Map<String, String>> tokens = portal.records("addToken");
        assertEquals("89", tokens.get(before).get("employee_id"));
        assertTrue(PlayServices.tokens().contains(tokens.get(before).get("token")));
        assertEquals("42", tokens.get(before + 1).get("employee_id"));
        // PlayServices keeps one token per installation and sender, so both requests must carry
        // the same token.
        assertEquals(tokens.get(before).get("token"), tokens.get(before + 1).get("token"));
        assertEquals("android", tokens.get(before + 1).get("device"));
    }

    /**
     * Two entries of label plus item fields. Only the first has a barcode, which lets the asserts
     * below check both that barcode is passed through and that a quantity is read from the second
     * entry.
     */
    static final String ITEMS = "[[\"a\",{\"batch_id\":\"7\",\"barcode\":\"7610000000017\",\"quantity\":\"2\"}],"
            + "[\"b\",{\"batch_id\":\"8\",\"quantity\":\"1\"}]]";

    /** The reply dialog: its text, once the reply came, and a click on its OK. */
    static String answerDialog(boolean clickOk) throws Exception {
        // The dialog may be created before its layout holds tv_dialog, or before it is shown, so
        // all three conditions are polled.
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog)).getText().toString();
        if (clickOk) {
            dialog.findViewById(R.id.yes).performClick();
            // Idling runs whatever the OK click posted, such as a page load or a screen finishing,
            // before the caller asserts on it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text;
    }

    @Test
    public void destockAndStockListsAreSubmittedAndOkMovesOn() throws Exception {
        Portal portal = Device.servers().portal;
        activity_web_view activity = AppHost.<activity_web_view>launch().get();
        WebView web = activity.web_view;
        // Visit, employee and fridge ids, in that order. The fridge id reappears in the reply text
        // and the other two in the destock record.
        Device.bridge(web, "GetAllIds", "allIds", "visit-9", "emp-5", "fridge-3");
        Device.bridge(web, "GetData", "deStockingList", ITEMS);
        Device.bridge(web, "GetListCheck", "getCounter", "0", "1");
        // "5" submits the destock list that GetData and GetListCheck set up; "6" below does the
        // same for the stock list.
        Device.bridge(web, "Scanner_Android", "performClick", "5");
        assertEquals("2 item(s) destocked in fridge fridge-3", answerDialog(true));
        assertEquals("https://vendor-portal.example/app/merchandise-expired-product-checked.php", shadowOf(web).getLastLoadedUrl());
        Map<String, String> destock = last(portal.records("merchandiser_fridge_destock"));
        assertEquals("7", destock.get("destock_items[0][batchId]"));
        assertEquals("7610000000017", destock.get("destock_items[0][barcode]"));
        assertEquals("1", destock.get("destock_items[1][quantity]"));
        assertEquals("emp-5", destock.get("employee_id"));
        assertEquals("visit-9", destock.get("visit_id"));

        // The special-fridge flag set here must come back as is_special_fridge in the stock
        // request.
        DataManager.getInstance().setSpacialFridge("true");
        Device.bridge(web, "GetStockData", "StockingList", ITEMS);
        Device.bridge(web, "GetStockListCheck", "getStockCounter", "0", "1");
        Device.bridge(web, "Scanner_Android", "performClick", "6");
        assertEquals("2 item(s) stocked in fridge fridge-3", answerDialog(true));
        assertEquals("https://vendor-portal.example/app/merchandise-recuperation.php", shadowOf(web).getLastLoadedUrl());
        assertEquals("true", last(portal.records("merchandiser_fridge_add_stock")).get("is_special_fridge"));
        // A successful stock submission leaves the stored list empty.
        assertEquals("", DataManager.getInstance().getData());
    }

    @Test
    public void aRefusedStockShowsTheReasonAndOkOnlyCloses() throws Exception {
        Device.servers();
        activity_web_view activity = AppHost.<activity_web_view>launch().get();
        // With an empty stored list, the stock submission is answered with "No item received"
        // instead of a count.
        DataManager.getInstance().setData("");
        Device.bridge(activity.web_view, "GetStockListCheck", "getStockCounter", "0", "1");
        Device.bridge(activity.web_view, "Scanner_Android", "performClick", "6");
        assertEquals("No item received", answerDialog(true));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The OK click only closes the dialog. The page is still ilogin.php, not the recuperation
        // page that a successful stock moves on to.
        assertEquals("https://vendor-portal.example/app/ilogin.php", shadowOf(activity.web_view).getLastLoadedUrl());
    }

    @Test
    public void aFailingPortalLeavesTheListsAsTheyWere() throws Exception {
        Device.failingPortal();
        WebView web = AppHost.<activity_web_view>launch().get().web_view;
        Device.bridge(web, "GetData", "deStockingList", ITEMS);
        Device.bridge(web, "GetListCheck", "getCounter", "0", "1");
        Device.bridge(web, "Scanner_Android", "performClick", "5");
        // Each failed submission is expected to write one entry under the log tag sdsd. The count
        // is awaited, so the second submission starts only after the first has ended.
        Device.idleUntil(() -> ShadowLog.getLogsForTag("sdsd").size() == 1);
        Device.bridge(web, "GetStockListCheck", "getStockCounter", "0", "1");
        Device.bridge(web, "Scanner_Android", "performClick", "6");
        Device.idleUntil(() -> ShadowLog.getLogsForTag("sdsd").size() == 2);
        // After both submissions fail, the stored list is still exactly ITEMS.
        assertEquals(ITEMS, DataManager.getInstance().getData());
    }

    static Map<String, String> last(List<Map<String, String>> records) {
        // Throws IndexOutOfBoundsException on an empty list, so callers must have waited for at
        // least one record.
        return records.get(records.size() - 1);
    }
}
