/*
 * Opens TakePhotoValidation with the extras the main screen sends for a product scan and feeds it
 * a JPEG through the camera view. It checks the panels, the image queue in DataManager and the
 * result. ImageUploadService then sends the queue to the portal's add-fridge_images call and
 * empties it on success. If the portal is down or answers with an error, the images stay queued.
 * Each test clears the queue first.
 */
package com.miritro.feeleat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritro.feeleat.service.ImageUploadService;
import com.miritro.feeleat.utils.DataManager;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureDelivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

/** The photo screen, opened as the main screen opens it, and the upload of what it queued. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
    /**
     * The list itself, not a copy: the screen and the service work on this same object, so the
     * tests clear it and fill it directly.
     */
    private final List<String> queue = DataManager.getInstance().getmImageList();

    private static TakePhotoValidation open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoValidation.class)
                .putExtra("str", "Veuillez scanner le \n code QR du produit:").putExtra("str_type", "2").putExtra("requestCode", "ProductScan");
        return Robolectric.buildActivity(TakePhotoValidation.class, intent).setup().get();
    }

    /**
     * Clicking capture_img shows the capturing toast; an 8x6 JPEG at quality 90 is then delivered
     * as the camera's picture and the looper idled so the screen takes it. The bytes are returned
     * so callers can compare the queued Base64.
     */
    private static byte[] takePicture(TakePhotoValidation screen) {
        screen.findViewById(R.id.capture_img).performClick();
        assertEquals("Capture d'image...", ShadowToast.getTextOfLatestToast());
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureDelivery.deliver((CameraView) screen.findViewById(R.id.camera), jpeg.toByteArray(), 8, 6);
        shadowOf(Looper.getMainLooper()).idle();
        return jpeg.toByteArray();
    }

    @Test
    public void aCaptureIsShownAndQueuedAndSaveUploadsAndReturns() throws Exception {
        queue.clear();
        TakePhotoValidation screen = open();
        byte[] jpeg = takePicture(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_valid).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.scan_img)).getDrawable()).getBitmap());
        // The screen encodes with Base64.DEFAULT, which breaks lines and adds a trailing newline,
        // so the expected string uses the same flag.
        assertEquals(Base64.encodeToString(jpeg, Base64.DEFAULT), queue.get(0));

        screen.findViewById(R.id.cancel_layout).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_valid).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_cam).getVisibility());

        // Save starts ImageUploadService and finishes only later. Its result, keyName 101 with
        // keySubName 1, is what makes the main screen load merchandise-recuperation.
        screen.findViewById(R.id.save_layout).performClick();
        assertEquals(ImageUploadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(screen.isFinishing());
        Device.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("101", shadowOf(screen).getResultIntent().getStringExtra("keyName"));
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("keySubName"));
    }

    @Test
    public void theValidationPanelCoversTheCameraAndTheScreenHasNoActionBar() {
        queue.clear();
        TakePhotoValidation screen = open();
        assertNull(screen.getSupportActionBar());
        takePicture(screen);
        int toasts = ShadowToast.shownToastCount();
        int[] at = new int[2];
        View capture = screen.findViewById(R.id.capture_img);
        capture.getLocationInWindow(at);
        // Tapping capture_img's centre, from its window position plus half its size, must reach
        // the validation panel covering it: no new toast and still one queued image.
        float x = at[0] + capture.getWidth() / 2f, y = at[1] + capture.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, queue.size());
    }

    @Test
    public void theCrossAsksBeforeClearingTheQueueAndBackOrTheArrowClearsIt() {
        queue.clear();
        TakePhotoValidation screen = open();
        // With an empty queue the cross opens no dialog; with one image it asks, and yes clears
        // the queue and resets scan_img to the scan_fridge drawable.
        screen.findViewById(R.id.back_cro).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        takePicture(screen);
        screen.findViewById(R.id.back_cro).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(1, queue.size());
        ask.findViewById(R.id.yes).performClick();
        assertTrue(queue.isEmpty());
        assertEquals(R.drawable.scan_fridge, shadowOf(((ImageView) screen.findViewById(R.id.scan_img)).getDrawable()).getCreatedFromResId());

        takePicture(screen);
        // Back and the arrow clear the queue without asking and finish the screen.
        screen.onBackPressed();
        assertTrue(queue.isEmpty());
        assertTrue(screen.isFinishing());

        TakePhotoValidation arrow = open();
        takePicture(arrow);
        arrow.findViewById(R.id.back_arrow).performClick();
        assertTrue(queue.isEmpty());
        assertTrue(arrow.isFinishing());
    }

    @Test
    public void theUploadSendsTheQueueWithTheVisitAndStops() throws Exception {
        standin.Portal portal = Device.servers().portal;
        queue.clear();
        queue.add("aW1hZ2Ux");
        queue.add("aW1hZ2Uy");
        DataManager.getInstance().setVisitId("visit-31");
        // startCommand(0, 1) passes flags 0 and start id 1. The upload runs off the test thread,
        // so the test waits for the queue to empty. Images are keyed by index in queue order, so
        // the second string is images[1].
        ServiceController<ImageUploadService> upload = Robolectric.buildService(ImageUploadService.class).create().startCommand(0, 1);
        Device.idleUntil(queue::isEmpty);
        assertEquals("2 image(s) saved for visit visit-31", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(upload.get()).isStoppedBySelf());
        Map<String, String> sent = PortalCallsTest.last(portal.records("add-fridge_images"));
        assertEquals("visit-31", sent.get("visit_id"));
        assertEquals("aW1hZ2Uy", sent.get("images[1]"));
    }

    @Test
    public void withThePortalUnreachableOrFailingTheImagesStayQueued() throws Exception {
        // First the servers are stopped, then failingPortal starts them again with a 500 and no
        // body on /app/. Each attempt logs under the falure tag, counting 1 then 2. The queue
        // keeps its image and the service doesn't stop itself.
        Device.stopServers();
        queue.clear();
        queue.add("aW1hZ2Ux");
        ServiceController<ImageUploadService> upload = Robolectric.buildService(ImageUploadService.class).create().startCommand(0, 1);
        Device.idleUntil(() -> !ShadowLog.getLogsForTag("falure").isEmpty());
        assertEquals(1, queue.size());
        assertFalse(shadowOf(upload.get()).isStoppedBySelf());

        Device.failingPortal();
        upload = Robolectric.buildService(ImageUploadService.class).create().startCommand(0, 1);
        Device.idleUntil(() -> ShadowLog.getLogsForTag("falure").size() == 2);
        assertEquals(1, queue.size());
        assertFalse(shadowOf(upload.get()).isStoppedBySelf());
    }

    @Test
    public void takePhotoActivityReadsItsExtras() {
        // Given only str and str_type, with no requestCode, TakePhotoActivity still sets a single
        // content view and stays open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class).putExtra("str", "s").putExtra("str_type", "2");
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        assertFalse(screen.isFinishing());
    }
}
