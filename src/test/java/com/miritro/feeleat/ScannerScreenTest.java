/*
 * Opens the QR scanner activity with intent extras, feeds its scanner view a made-up camera frame
 * holding a real QR code, and checks what follows: the result intent, dialogs, portal records and
 * DataManager state. open registers a back camera and builds the activity. scan finds the camera
 * preview inside the scanner view, starts it and hands over the frame. resultExtra waits for the
 * screen to finish with RESULT_OK. Tests that need the portal call Device.servers() before
 * opening. Failure tests use Device.failingPortal or stopServers, then restore the servers to
 * retry on the same screen.
 */
package com.miritro.feeleat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miritro.feeleat.qr_scanner.QRScanner_new;
import com.miritro.feeleat.utils.DataManager;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

/** The scanner screen, opened with the extras that the main screen gives it; the camera is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class ScannerScreenTest {

    private static QRScanner_new open(String... extras) {
        // Robolectric lists no cameras by default, so a back camera with id 0 and orientation 90
        // is registered before the scanner view tries to open one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScanner_new.class);
        // Extras come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs the activity through create, start and resume, which is when the scanner
        // view and its camera are set up.
        return Robolectric.buildActivity(QRScanner_new.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree for the first CameraPreview. Returns null when none is
     * attached yet.
     */
    private static CameraPreview preview(View view) {
        if (view instanceof CameraPreview) {
            return (CameraPreview) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view that is
        // not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CameraPreview found = preview(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The device's part: the camera shows a QR code holding text, in a 320x240 NV21 preview frame. */
    private static void scan(QRScanner_new screen, String text) throws Exception {
        ZXingScannerView scanner = screen.findViewById(R.id.sccaner_view);
        // The preview is added to the scanner view only after the camera is set up, so the test
        // polls until it exists.
        Device.idleUntil(() -> preview(scanner) != null);
        // Sleeps 200 ms of real time, which idling the main looper does not advance, then runs
        // what the main looper has queued.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        preview(scanner).showCameraPreview();
        // An NV21 frame holds a luminance byte per pixel followed by half as many chroma bytes:
        // 320*240 = 76800 plus 38400 gives 115200.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // Luminance 255 makes every pixel white; chroma 128 leaves the colour neutral.
        Arrays.fill(frame, 0, 320 * 240, (byte) 255);
        Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
        // The 160x160 code is centred: (320-160)/2 = 80 columns in and (240-160)/2 = 40 rows down.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                if (code.get(x, y)) {
                    // Only dark modules are drawn, as luminance 0. For example, module (0,0) lands
                    // at byte 40*320 + 80 = 12880.
                    frame[(y + 40) * 320 + x + 80] = 0;
                }
            }
        }
        // The frame goes straight to the scanner's preview callback, with the camera that the view
        // last opened.
        scanner.onPreviewFrame(frame, Camera.open(ShadowCamera.getLastOpenedCameraId()));
        // Runs the decode result and any follow-up the scanner posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String resultExtra(Activity screen, String name) throws Exception {
        // The screen sets its result before finishing, so waiting for isFinishing means the result
        // code and intent are final.
        Device.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra(name);
    }

    @Test
    public void theScreenShowsTheMessagePictureAndLanguage() {
        // str_type "1" with requestCode fridgeScan must show the fridge image, the back arrow and
        // the French close label "Fermer".
        QRScanner_new fridge = open("str", "Veuillez scanner \n le code QR du frigo", "str_type", "1", "requestCode", "fridgeScan");
        assertEquals("Veuillez scanner \n le code QR du frigo", ((TextView) fridge.findViewById(R.id.scan_message)).getText().toString());
        assertEquals("Fermer", ((TextView) fridge.findViewById(R.id.close_text)).getText().toString());
        assertEquals(R.drawable.scan_fridge, shadowOf(((ImageView) fridge.findViewById(R.id.scan_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, fridge.findViewById(R.id.back_arrow).getVisibility());

        // Without str_type or requestCode, the card image is shown, the back arrow is gone and the
        // close label is not "Fermer".
        QRScanner_new card = open("str", "Please scan Barcode \n on product");
        assertEquals(R.drawable.scan_card, shadowOf(((ImageView) card.findViewById(R.id.scan_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, card.findViewById(R.id.back_arrow).getVisibility());
        assertFalse(((TextView) card.findViewById(R.id.close_text)).getText().toString().equals("Fermer"));
        // str_type "4" hides the picture but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, open("str", "x", "str_type", "4").findViewById(R.id.scan_img).getVisibility());
    }

    @Test
    public void aScanWithoutRequestCodeReturnsTheText() throws Exception {
        QRScanner_new screen = open("str", "Please scan Barcode \n on product", "str_type", "2");
        scan(screen, "7610000000024");
        // Without a requestCode, no portal check is made and the decoded text itself comes back in
        // keyName.
        assertEquals("7610000000024", resultExtra(screen, "keyName"));
    }

    @Test
    public void aFridgeScanIsCheckedAndAnUnknownOneIsRefused() throws Exception {
        Device.servers();
        QRScanner_new screen = open("str", "Veuillez scanner \n le code QR du frigo", "str_type", "1", "requestCode", "fridgeScan");
        // FR-0000 is refused with a dialog. The screen must stay open, and after OK it must accept
        // the next scan.
        scan(screen, "FR-0000");
        assertEquals("Unknown fridge: FR-0000", PortalCallsTest.answerDialog(true));
        assertFalse(screen.isFinishing());
        scan(screen, "FR-2002");
        // An accepted fridge returns keyName "100", keySubName "1" and the scanned code in value,
        // and sets the special-fridge flag to "true".
        assertEquals("100", resultExtra(screen, "keyName"));
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("keySubName"));
        assertEquals("FR-2002", shadowOf(screen).getResultIntent().getStringExtra("value"));
        assertEquals("true", DataManager.getInstance().getSpacialFridge());
    }

    @Test
    public void aProductScanShowsTheDecodedNameThenReturnsTheCode() throws Exception {
        Device.servers();
        QRScanner_new screen = open("str", "Veuillez scanner le \n code QR du produit:", "str_type", "2", "mApiType", "1", "requestCode", "ProductScan");
        scan(screen, "7610000000017");
        TextView name = screen.findViewById(R.id.product_name);
        // The product name from the portal is shown first, and the screen must not finish yet.
        Device.idleUntil(() -> name.getVisibility() == View.VISIBLE);
        assertEquals("Crème brûlée & caramel", name.getText().toString());
        assertFalse(screen.isFinishing());
        // One second of main-looper time lets the delayed return run; the product result is "100"
        // with keySubName "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("100", resultExtra(screen, "keyName"));
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("keySubName"));
        assertEquals("7610000000017", shadowOf(screen).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void anAttendanceScanIsRecordedOrRefused() throws Exception {
        standin.Portal portal = Device.servers().portal;
        // The employee id set here is the one the attendance request must carry.
        DataManager.getInstance().setEmpId("emp-5");
        QRScanner_new screen = open("str", "Veuillez scanner le code\nQR de la porte de sortir", "str_type", "2", "mApiType", "2", "requestCode", "markAttendance");
        // EXIT-SOUTH is refused with a dialog; EXIT-NORTH is recorded and its code is returned in
        // value.
        scan(screen, "EXIT-SOUTH");
        assertEquals("Unknown exit door code", PortalCallsTest.answerDialog(true));
        scan(screen, "EXIT-NORTH");
        assertEquals("EXIT-NORTH", resultExtra(screen, "value"));
        assertEquals("emp-5", PortalCallsTest.last(portal.records("mark-driver-attendance")).get("employee_id"));
    }

    @Test
    public void closeSubmitsTheStockThenOkReturns() throws Exception {
        standin.Portal portal = Device.servers().portal;
        DataManager data = DataManager.getInstance();
        // Both stock flags at "1" with one stored item make the close button submit the stock list
        // before returning.
        data.setStockisItem("1");
        data.setStockisItemScaned("1");
        data.setData("[[\"a\",{\"batch_id\":\"3\",\"barcode\":\"7610000000024\",\"quantity\":\"4\"}]]");
        QRScanner_new screen = open("str", "x", "str_type", "2", "mApiType", "2", "requestCode", "ProductScan");
        screen.findViewById(R.id.close_text).performClick();
        assertEquals("1 item(s) stocked in fridge " + data.getMerchandiserFridge(), PortalCallsTest.answerDialog(true));
        // After OK, the screen returns "-99", and the stored list is emptied below.
        assertEquals("-99", resultExtra(screen, "keyName"));
        assertEquals("4", PortalCallsTest.last(portal.records("merchandiser_fridge_add_stock")).get("stock_items[0][quantity]"));
        assertEquals("", data.getData());
    }

    @Test
    public void closeSubmitsTheDestockThenOkReturns() throws Exception {
        standin.Portal portal = Device.servers().portal;
        DataManager data = DataManager.getInstance();
        data.setDestockisItem("1");
        data.setDestockisItemScaned("1");
        data.setData("[[\"a\",{\"batch_id\":\"5\",\"quantity\":\"1\"}]]");
        // mApiType "1" selects the destock submission, where mApiType "2" above selected stock.
        QRScanner_new screen = open("str", "x", "str_type", "2", "mApiType", "1", "requestCode", "ProductScan");
        screen.findViewById(R.id.close_text).performClick();
        assertEquals("1 item(s) destocked in fridge " + data.getMerchandiserFridge(), PortalCallsTest.answerDialog(true));
        assertEquals("-99", resultExtra(screen, "keyName"));
        assertEquals("5", PortalCallsTest.last(portal.records("merchandiser_fridge_destock")).get("destock_items[0][batchId]"));
    }

    @Test
    public void aFailedCheckSaysSoAndScanningResumes() throws Exception {
        Device.failingPortal();
        QRScanner_new fridge = open("str", "x", "str_type", "1", "requestCode", "fridgeScan");
        scan(fridge, "FR-2002");
        // A failing check shows the generic retry message, and after OK the same screen scans
        // again. Once Device.servers() is restored, the same code is accepted.
        assertEquals("Something went wrong! Please try again!", PortalCallsTest.answerDialog(true));
        Device.servers();
        scan(fridge, "FR-2002");
        assertEquals("100", resultExtra(fridge, "keyName"));

        // Stopped servers fail the product check just as a failing portal does.
        Device.stopServers();
        QRScanner_new product = open("str", "x", "str_type", "2", "mApiType", "1", "requestCode", "ProductScan");
        scan(product, "7610000000017");
        assertEquals("Something went wrong! Please try again!", PortalCallsTest.answerDialog(true));
        Device.servers();
        scan(product, "7610000000017");
        Device.idleUntil(() -> product.findViewById(R.id.product_name).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedSubmissionKeepsTheListAndCloseCanRetry() throws Exception {
        DataManager data = DataManager.getInstance();
        data.setDestockisItem("1");
        data.setDestockisItemScaned("1");
        data.setData(PortalCallsTest.ITEMS);
        Device.failingPortal();
        QRScanner_new destock = open("str", "x", "str_type", "2", "mApiType", "1", "requestCode", "ProductScan");
        View close = destock.findViewById(R.id.close_text);
        close.performClick();
        assertEquals("Something went wrong! Please try again!", PortalCallsTest.answerDialog(true));
        // After a failed destock submission, close is clickable again and the stored list is
        // unchanged, so a later close can resend it.
        assertTrue(close.isClickable());
        assertEquals(PortalCallsTest.ITEMS, data.getData());

        data.setStockisItem("1");
        data.setStockisItemScaned("1");
        QRScanner_new stock = open("str", "x", "str_type", "2", "mApiType", "2", "requestCode", "ProductScan");
        View stockClose = stock.findViewById(R.id.close_text);
        stockClose.performClick();
        // The stock submission fails without a dialog being asserted, so the test waits for the
        // close button to become clickable again before checking the list.
        Device.idleUntil(stockClose::isClickable);
        assertEquals(PortalCallsTest.ITEMS, data.getData());
    }

    @Test
    public void closeAndBackReturnWithoutSubmittingWhenTheFlagsSaySo() throws Exception {
        // destockisItem "0" means nothing is pending, so close returns "-99" without submitting.
        DataManager.getInstance().setDestockisItem("0");
        DataManager.getInstance().setDestockisItemScaned("1");
        QRScanner_new destock = open("str", "x", "mApiType", "1", "requestCode", "ProductScan");
        destock.findViewById(R.id.close_text).performClick();
        assertEquals("-99", resultExtra(destock, "keyName"));

        QRScanner_new plain = open("str", "x");
        plain.findViewById(R.id.close_text).performClick();
        assertEquals("-99", resultExtra(plain, "keyName"));

        // With requestCode fridgeScan and no mApiType, close finishes the screen with
        // RESULT_CANCELED and no result intent.
        QRScanner_new noApi = open("str", "x", "requestCode", "fridgeScan");
        noApi.findViewById(R.id.close_text).performClick();
        assertTrue(noApi.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noApi).getResultCode());

        QRScanner_new back = open("str", "x", "requestCode", "fridgeScan");
        // Back on the same fridge screen returns "-99" with RESULT_OK instead of cancelling.
        back.onBackPressed();
        assertEquals("-99", resultExtra(back, "keyName"));
    }
}
