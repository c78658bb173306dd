/*
 * Checks the launcher activity's main screen through the hooks the shadows expose: URLs loaded
 * into the WebView, intents started, the dialogs, and the page's JavaScript bridges. Each test
 * launches anew in launch(), so it starts from ilogin.php with the spinner showing. Navigation is
 * played by calling the activity's WebViewClient by hand. Scanner and chooser answers go straight
 * to onActivityResult. DataManager's singleton carries the values that bridges and results read.
 */
package com.miritro.feeleat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miritro.feeleat.qr_scanner.QRScanner_new;
import com.miritro.feeleat.utils.DataManager;
import com.miritro.feeleat.webView.NoNetworkActivity;
import com.miritro.feeleat.webView.activity_web_view;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's jobs, from the launched activity through the joins that Android makes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every expected portal URL is built from this prefix and compared as an exact string, so the
     * scheme, host and trailing slash must match what the app loads.
     */
    private static final String PORTAL = "https://vendor-portal.example/app/";
    private ActivityController<activity_web_view> controller;
    private activity_web_view activity;
    private WebView web;
    private WebViewClient client;

    /**
     * client is the WebViewClient the activity registered on its WebView, read back from the
     * shadow so the tests can call its callbacks directly.
     */
    @Before
    public void launch() throws Exception {
        controller = AppHost.launch();
        activity = controller.get();
        web = activity.web_view;
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Clears the active network for the whole application, so the next launch in the same test
     * also finds no network at start.
     */
    private static void dropNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * The shadow keeps the last string given to loadUrl, javascript: URLs included, so asserts on
     * injected scripts read it as well.
     */
    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Plays one navigation in the WebView's order: the override check first, then the finish
     * callback, so logic keyed on the finished page also runs.
     */
    private void navigate(String url) {
        client.shouldOverrideUrlLoading(web, url);
        client.onPageFinished(web, url);
    }

    /**
     * Each call consumes one startActivityForResult record, so asserts must follow the order in
     * which the activity started them.
     */
    private IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * extras alternate key and value; an odd count throws on the missing value. For example,
     * result(101, "keyName", "101") sends one extra, keyName=101, with RESULT_OK under request
     * code 101.
     */
    private void result(int requestCode, String... extras) {
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /**
     * Null arguments assert that an extra is absent; the plain language scans, for example, carry
     * no requestCode and no mApiType.
     */
    private void assertScanner(String message, String strType, String requestCodeExtra, String apiType, int requestCode) {
        IntentForResult started = nextForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(message, started.intent.getStringExtra("str"));
        assertEquals(strType, started.intent.getStringExtra("str_type"));
        assertEquals(requestCodeExtra, started.intent.getStringExtra("requestCode"));
        assertEquals(apiType, started.intent.getStringExtra("mApiType"));
    }

    @Test
    public void startOpensTheLoginPageWithTheSpinner() {
        assertEquals(PORTAL + "ilogin.php", loaded());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The second launch finds no network at start and finishes itself. The first activity, already
     * running, meets the same check on resume and on navigation, and its page stays at ilogin.php.
     */
    @Test
    public void withoutNetworkTheNoNetworkScreenOpensAtStartOnResumeAndOnNavigation() throws Exception {
        dropNetwork();
        activity_web_view second = AppHost.<activity_web_view>launch().get();
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());

        controller.pause().resume();
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, PORTAL + "home.php");
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PORTAL + "ilogin.php", loaded());
    }

    @Test
    public void portalLinksLoadWithTheSpinnerAndSetTheLanguage() throws Exception {
        // Dismissed first, so the isShowing check below can only pass if the link showed the
        // spinner again.
        ShadowDialog.getLatestDialog().dismiss();
        client.shouldOverrideUrlLoading(web, PORTAL + "home.php?lang=fr");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // lang=fr from the link makes the scan prompt French; the lang=en link that follows
        // switches the next prompt to English and is loaded as is.
        Device.bridge(web, "ok", "performClick", "1");
        assertScanner("Veuillez scanner le code-barres \n sur le produit", "2", null, null, 101);
        client.shouldOverrideUrlLoading(web, PORTAL + "home.php?lang=en");
        assertEquals(PORTAL + "home.php?lang=en", loaded());
        Device.bridge(web, "has", "performHasClick", "3");
        assertScanner("Please scan the QR code on \n your new SNACK BOX card", "3", null, null, 101);
    }

    @Test
    public void otherHostsOpenInAnotherAppAndTheSupportLinkOpensMail() {
        // A host other than the portal leaves the WebView on ilogin.php and starts an ACTION_VIEW
        // intent for the same URL.
        client.shouldOverrideUrlLoading(web, "https://www.example.org/terms");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/terms", view.getDataString());
        assertEquals(PORTAL + "ilogin.php", loaded());

        client.shouldOverrideUrlLoading(web, PORTAL + "menu.php");
        // mailto opens a mail intent with the subject Snack Box and loads nothing in the WebView.
        client.shouldOverrideUrlLoading(web, "mailto:support@vendor-portal.example");
        assertEquals(PORTAL + "ilogin.php", loaded());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:support@vendor-portal.example", mail.getDataString());
        assertEquals("Snack Box", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void scannerScriptsRunOncePerNavigationAndButtonsAreBoundOnEveryLoad() {
        // Completing a navigation to login-step2 runs the click script once. A second
        // onPageFinished on the same page, with no override before it, injects the back-button
        // binding instead. A finish on welcome-merchandise alone binds the button for code 4.
        navigate(PORTAL + "login-step2.php");
        assertEquals("javascript:(function(){has.performHasClick('1');})()", loaded());
        client.onPageFinished(web, PORTAL + "login-step2.php");
        assertTrue(loaded().contains("#pc-merchandise-back-button"));
        client.onPageFinished(web, PORTAL + "welcome-merchandise.php");
        assertTrue(loaded().contains("Scanner_Android.performClick('4')"));
        navigate(PORTAL + "merchandiser-destocking-item-list.php");
        assertTrue(loaded().contains("Scanner_Android.performClick('5')"));
    }

    @Test
    public void kitchenStockEntryScansInTheRememberedLanguage() throws Exception {
        // langcode.php?c= sets the language that later kitchen-stock-entry scans use, English
        // first and then French; code 4 asks for the fridge QR code with str_type 1.
        navigate(PORTAL + "langcode.php?c=en");
        navigate(PORTAL + "kitchen-stock-entry.php");
        assertTrue(loaded().contains("has.performHasClick('1')"));
        Device.bridge(web, "has", "performHasClick", "1");
        assertScanner("Please scan Barcode \n on product", "2", null, null, 101);
        navigate(PORTAL + "langcode.php?c=fr");
        navigate(PORTAL + "kitchen-stock-entry.php");
        Device.bridge(web, "has", "performHasClick", "4");
        assertScanner("Veuillez scanner \n le code QR du frigo", "1", null, null, 101);
    }

    @Test
    public void theFlowButtonsStartTheScannerAndTheCamera() throws Exception {
        // The counter bridges report non-empty lists, so buttons 5 and 6 open the scanner instead
        // of jumping pages. Button 7 opens TakePhotoValidation, and the return list and log
        // scanner use request codes 102 and 103.
        Device.bridge(web, "Scanner_Android", "performClick", "4");
        assertScanner("Veuillez scanner \n le code QR du frigo", "1", "fridgeScan", null, 101);
        Device.bridge(web, "GetListCheck", "getCounter", "1", "0");
        Device.bridge(web, "Scanner_Android", "performClick", "5");
        assertScanner("Veuillez scanner le \n code QR du produit:", "2", "ProductScan", "1", 101);
        Device.bridge(web, "GetStockListCheck", "getStockCounter", "1", "1");
        Device.bridge(web, "Scanner_Android", "performClick", "6");
        assertScanner("Veuillez scanner le \n code QR du produit:", "2", "ProductScan", "2", 101);
        Device.bridge(web, "Scanner_Android", "performClick", "7");
        assertEquals(TakePhotoValidation.class.getName(), nextForResult().intent.getComponent().getClassName());
        Device.bridge(web, "merchandiserReturnList", "performClick", "");
        assertScanner("Veuillez scanner le \n code QR du produit:", "2", "ProductScan", "2", 102);
        Device.bridge(web, "logScanner", "performClick", "");
        assertScanner("Veuillez scanner le code\nQR de la porte de sortir", "2", "markAttendance", "2", 103);
    }

    @Test
    public void emptyListsGoToTheirNextPage() throws Exception {
        // Zero counts send the buttons to pages, loaded later through the looper, hence idleUntil.
        // The spacial fridge flag set to true leads button 6 to merchandise-recuperation; set to
        // false, selectFridge leads to merchandise-temperatures.
        Device.bridge(web, "GetListCheck", "getCounter", "0", "0");
        Device.bridge(web, "Scanner_Android", "performClick", "5");
        Device.idleUntil(() -> loaded().equals(PORTAL + "merchandise-expired-product-checked.php"));
        DataManager.getInstance().setSpacialFridge("true");
        Device.bridge(web, "GetStockListCheck", "getStockCounter", "0", "0");
        Device.bridge(web, "Scanner_Android", "performClick", "6");
        Device.idleUntil(() -> loaded().equals(PORTAL + "merchandise-recuperation.php"));
        DataManager.getInstance().setSpacialFridge("false");
        Device.bridge(web, "FridgeVerification", "selectFridge", "1");
        Device.idleUntil(() -> loaded().equals(PORTAL + "merchandise-temperatures.php"));
    }

    @Test
    public void pageDataIsKept() throws Exception {
        DataManager data = DataManager.getInstance();
        // The second call has an empty employee id and is dropped whole: v1, e1 and f1 all stay,
        // not only the employee id.
        Device.bridge(web, "GetAllIds", "allIds", "v1", "e1", "f1");
        Device.bridge(web, "GetAllIds", "allIds", "v2", "", "f2");
        assertEquals(Arrays.asList("v1", "e1", "f1"), Arrays.asList(data.getVisitId(), data.getEmpId(), data.getMerchandiserFridge()));
        // StockingList with an empty string leaves the deStockingList value in place, while a
        // non-empty one replaces it; both are read through getData.
        Device.bridge(web, "GetData", "deStockingList", "[1]");
        Device.bridge(web, "GetStockData", "StockingList", "");
        assertEquals("[1]", data.getData());
        Device.bridge(web, "GetStockData", "StockingList", "[2]");
        assertEquals("[2]", data.getData());
    }

    @Test
    public void thePageBackButtonDropsTheNewestPortalPage() throws Exception {
        // Reset first so that the list holds only this test's pages; after two portal pages,
        // back_clear drops the newest one.
        DataManager.getInstance().setWebUrl(new ArrayList<>());
        navigate(PORTAL + "welcome-merchandise.php");
        navigate(PORTAL + "merchandise-temperatures.php");
        // Called with no arguments, so Device.bridge matches a performClick that takes no
        // parameters.
        Device.bridge(web, "back_clear", "performClick");
        assertEquals(Arrays.asList(PORTAL + "welcome-merchandise.php"), DataManager.getInstance().getWebUrl());
    }

    @Test
    public void scannerResultsLeadToTheirPages() {
        // Request 101 is routed by keyName. 101 opens merchandise-recuperation. 100 with
        // keySubName 1 opens the selected fridge with value URL-encoded (F 12&x becomes
        // F%2012%26x). keySubName 2 picks the destock or stock page from the current page. 3 runs
        // the click script. Any other keyName goes into #model as a double-quoted JS string with
        // its quote escaped.
        result(101, "keyName", "101");
        assertEquals(PORTAL + "merchandise-recuperation.php", loaded());
        result(101, "keyName", "100", "keySubName", "1", "value", "F 12&x");
        assertEquals(PORTAL + "merchandiser-selected-fridge.php?fridge=F%2012%26x", loaded());
        navigate(PORTAL + "merchandiser-destocking-item-list.php");
        result(101, "keyName", "100", "keySubName", "2", "value", "761");
        assertEquals(PORTAL + "merchandiser-add-destock-item.php?barcode=761", loaded());
        navigate(PORTAL + "merchandiser-stocking-item-list.php");
        result(101, "keyName", "100", "keySubName", "2", "value", "762");
        assertEquals(PORTAL + "merchandiser-add-stock-item.php?barcode=762", loaded());
        result(101, "keyName", "100", "keySubName", "3");
        assertTrue(loaded().startsWith("javascript:(function(){has.performHasClick('1')"));
        result(101, "keyName", "ab'\"c");
        assertTrue(loaded().contains("$('#model').val(\"ab'\\\"c\");"));
        // Requests 102 and 103 read only value; 103's EXIT 1 is encoded as EXIT%201.
        result(102, "value", "763");
        assertEquals(PORTAL + "merchandiser-add-return-item.php?barcode=763", loaded());
        result(103, "value", "EXIT 1");
        assertEquals(PORTAL + "merchandiser-log-confirmation.php?code=EXIT%201", loaded());
    }

    @Test
    public void closingTheScannerStepsBackByPage() {
        // keyName -99 means the scanner closed. On select-product it loads select-fridge with the
        // same query, on transaction.php it runs a script about #sales-preview, and on menu.php it
        // goes back once in WebView history.
        navigate(PORTAL + "select-product-merchandise.php?lang=en");
        result(101, "keyName", "-99");
        assertEquals(PORTAL + "select-fridge-merchandise.php?lang=en", loaded());
        // Finishing select-fridge then runs the fridge click script.
        client.onPageFinished(web, PORTAL + "select-fridge-merchandise.php?lang=en");
        assertEquals("javascript:(function(){has.performHasClick('1');})()", loaded());
        navigate(PORTAL + "transaction.php");
        result(101, "keyName", "-99");
        assertTrue(loaded().contains("#sales-preview"));
        shadowOf(web).setCanGoBack(true);
        navigate(PORTAL + "menu.php");
        result(101, "keyName", "-99");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void backClosesPageOverlaysFirstThenFollowsThePageRules() throws Exception {
        // updateBack tells back which page overlay to close first: after 4 then 3 it runs
        // hideDetail, after 1 showSmallBox, and after 2 hideMenu. The int goes through the varargs
        // as an Integer.
        Device.bridge(web, "Update_Back", "updateBack", 4);
        Device.bridge(web, "Update_Back", "updateBack", 3);
        activity.onBackPressed();
        assertEquals("javascript:hideDetail()", loaded());
        Device.bridge(web, "Update_Back", "updateBack", 1);
        activity.onBackPressed();
        assertEquals("javascript:showSmallBox()", loaded());
        Device.bridge(web, "Update_Back", "updateBack", 2);
        activity.onBackPressed();
        assertEquals("javascript:hideMenu()", loaded());

        // With no overlay, page rules apply: menu-items goes to menu, menu to home,
        // welcome-merchandise to home, and merchandise-temperatures uses WebView history. On home,
        // back finishes the activity even though history exists.
        shadowOf(web).setCanGoBack(true);
        navigate(PORTAL + "menu-items.php");
        activity.onBackPressed();
        assertEquals(PORTAL + "menu.php", loaded());
        activity.onBackPressed();
        assertEquals(PORTAL + "home.php", loaded());
        navigate(PORTAL + "welcome-merchandise.php");
        activity.onBackPressed();
        assertEquals(PORTAL + "home.php", loaded());
        navigate(PORTAL + "merchandise-temperatures.php");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        navigate(PORTAL + "home.php");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutHistoryBackLeaves() {
        // With no WebView history, back on the start page finishes the activity.
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The keyboard opening or closing, as KeyboardVisibilityEvent reports it to the listener the app gave it. */
    private void keyboard(boolean open) throws Exception {
        // Reaches private fields by reflection: the decor view observer's listener list, its
        // backing list and the listener the library captured. Each name must exist exactly as
        // spelled in the running Android and library classes, or field() throws.
        Object listeners = field(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        for (Object layoutListener : (List<?>) field(listeners, "mData")) {
            // The first listener whose class name contains the library's package is taken; if
            // there is none, the test fails with No keyboard listener.
            if (layoutListener.getClass().getName().contains("keyboardvisibilityevent")) {
                ((KeyboardVisibilityEventListener) field(layoutListener, "$listener")).onVisibilityChanged(open);
                return;
            }
        }
        throw new AssertionError("No keyboard listener");
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, so a field held by a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void theKeyboardScrollsTheFormPages() throws Exception {
        // Opening the keyboard loads a script naming the page's field, #process-checkout-button on
        // payment and #amount on topup; closing it runs backup_height on payment and registration.
        navigate(PORTAL + "payment.php");
        keyboard(true);
        assertTrue(loaded().contains("#process-checkout-button"));
        keyboard(false);
        assertEquals("javascript:backup_height()", loaded());
        navigate(PORTAL + "topup.php");
        keyboard(true);
        assertTrue(loaded().contains("#amount"));
        navigate(PORTAL + "registration.php");
        keyboard(false);
        assertEquals("javascript:backup_height()", loaded());
    }

    /** The WebView provider's part, which Robolectric lacks: a picked file's URI, or null. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Only RESULT_OK with a data URI yields a one-element array; a cancel, a null intent or an
         * intent with no data yield null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent intent) {
            return resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null ? null : new Uri[]{intent.getData()};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileInputAsksForTheCameraOnceThenOffersCameraAndGalleryAndHandsOnThePhoto() {
        // A camera activity is registered for IMAGE_CAPTURE, so the app finds a camera and adds a
        // capture intent to the chooser.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();

        chrome.onShowFileChooser(web, answers::add, null);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        IntentForResult chooser = nextForResult();
        assertEquals(1, chooser.requestCode);
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra("output");
        assertEquals("com.miritro.feeleat.provider", photo.getAuthority());
        // The result carries no data URI, so parseResult gives null and the capture's output URI
        // is handed to the page instead.
        result(1);
        assertEquals(photo, answers.get(0)[0]);

        chrome.onShowFileChooser(web, answers::add, null);
        capture = (Intent) nextForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // A null intent with RESULT_OK also hands back that chooser's own capture URI.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(capture.getParcelableExtra("output"), answers.get(1)[0]);

        chrome.onShowFileChooser(web, answers::add, null);
        assertEquals(1, nextForResult().requestCode);
        // A cancel passes the null from parseResult on to the page's callback.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }

    @Test
    public void pageAlertsShowAsADialogWhoseOkAnswersThePage() {
        boolean[] confirmed = {false};
        // The receiver flips confirmed when the page is answered; onJsAlert returning true means
        // the app shows the alert itself. The OK click confirms only once the main looper has run.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, PORTAL, "Saved", result));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
