/*
 * Hosts the vendor portal in a full-screen WebView and connects its pages to native Android
 * features. Named JavaScript interfaces let page scripts open the QR and barcode scanners and the
 * photo screen, pass ids and item lists into the DataManager singleton, and set how the next back
 * press behaves. onPageFinished injects jQuery click handlers that call those interfaces, chosen
 * by the URL that just loaded. Scan results return through onActivityResult, which either loads a
 * page built from the scanned code or writes the code into the current page's form. Stocking and
 * destocking lists are posted with Retrofit, and payment links start a Datatrans transaction whose
 * outcome loads a result page. lastLoadURL, goneIn, lang and the back-press codes are shared state
 * that these callbacks read and overwrite, so the order in which pages load decides what each
 * handler does.
 */
package com.miritro.feeleat.webView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionListener;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.api.TransactionSuccess;
import ch.datatrans.payment.exception.TransactionException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miritro.feeleat.FirebaseCloudMessagingServices.ResponseModel;
import com.miritro.feeleat.R;
import com.miritro.feeleat.TakePhotoValidation;
import com.miritro.feeleat.qr_scanner.QRScanner_new;
import com.miritro.feeleat.rest.ApiInterface;
import com.miritro.feeleat.utils.ChromeClient;
import com.miritro.feeleat.utils.DataManager;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements TransactionListener so the Datatrans SDK reports the outcome of a payment started in
 * invokePaymentGateway back to this activity.
 */
public class activity_web_view extends AppCompatActivity implements TransactionListener {
    public WebView web_view;
    public Context context;
    public ProgressBar pbCircle;
    public RelativeLayout rlLoading;
    public LinearLayout lmain;
    public boolean scriptLoaded = false;
    /**
     * One-shot marker. It is set when a navigation passes through shouldOverrideUrlLoading, or
     * when a scan result loads a page. onPageFinished reads it once to inject that page's
     * automatic scanner script and then resets it to false.
     */
    public boolean goneIn = false;
    /**
     * Holds the last langcode page URL that was navigated to. In lang "both" mode, its "?c=fr" or
     * "?c=en" part chooses the language of the scanner prompt. When it is empty, performHasClick
     * first sets it to the French langcode URL.
     */
    public String locationAssign = "";
    public KProgressHUD progDailog;
    /**
     * Static reference to the most recently created instance. onCreate sets it.
     */
    public static activity_web_view activity;
    View activityRootView;

    /**
     * Language of the scanner prompts: "en", "fr" or "both". onCreate sets "en" before any page
     * loads. URLs that contain lang=en or lang=fr switch it, and the kitchen stock entry page sets
     * "both".
     */
    String lang = "";
    String loginUrl = "https://vendor-portal.example/app/ilogin.php";

    private KProgressHUD mProgress;

    /**
     * The URL that most handlers branch on. onPageFinished sets it when a load completes, and each
     * navigation started from code sets it as well. Without that, handlers running before the load
     * finishes would act on the previous page.
     */
    String lastLoadURL = "";
    /**
     * Read from the payment link's query in invokePaymentGateway and sent back to the server in
     * updatePaymentStatus.
     */
    private String isSaleTopup;
    private ChromeClient mChromeClient;

    /**
     * stock, Dstock and modalIncorrectResponse are flags read by DialogBox's OK button. Stocking
     * sets stock on success, Destoking sets Dstock on success, and any other reply sets
     * modalIncorrectResponse. The button clears whichever flag it handles.
     */
    private String stock = "";
    private String Dstock = "";
    private String modalIncorrectResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        context = this;
        activity = this;
        mChromeClient = new ChromeClient(this);

        // Full screen with the action bar hidden, so the portal page takes the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        // Fetches the Firebase instance token asynchronously. A non-empty token is sent to the
        // server through saveFirBaseToken, and a failed task is only logged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("firbase", "getInstanceId failed", task.getException());
                    return;
                }
                if (!task.getResult().getToken().equals("")) {
                    String token = task.getResult().getToken();
                    saveFirBaseToken(token);
                    Log.d("firbase", token);
                }
            }
        });

        web_view = findViewById(R.id.web_view);
        rlLoading = findViewById(R.id.rlLoading);
        pbCircle = findViewById(R.id.pbCircular);
        lmain = findViewById(R.id.lmain);
        // Only the KProgressHUD spinner shows loading. It is shown here and stays up until the
        // first onPageFinished dismisses it.
        rlLoading.setVisibility(View.INVISIBLE);

        // A cancellable spinner shared by page loads. shouldOverrideUrlLoading shows it,
        // onPageFinished dismisses it, and updatePaymentStatus shows and hides it around its
        // request.
        progDailog = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);
        progDailog.show();
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        // DOM storage is enabled because the portal pages use web storage; the script injected in
        // onActivityResult reads sessionStorage.
        web_view.getSettings().setDomStorageEnabled(true);
        activityRootView = findViewById(R.id.activityRoot);

        // The ChromeClient also receives the activity results and camera permission results that
        // this activity does not handle itself.
        web_view.setWebChromeClient(mChromeClient);
        web_view.getSettings().setJavaScriptEnabled(true);

        // Each addJavascriptInterface call publishes the object's @JavascriptInterface methods to
        // page scripts under the given global name. These methods run on the WebView's background
        // bridge thread, not the UI thread, which is why several of them post their WebView work
        // to web_view. back_clear is invoked by the back-button handler injected in
        // onPageFinished, and it drops the newest URL from DataManager's list.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                backArrayPop();
            }
        }, "back_clear");

        // The type argument is ignored. This interface opens the product barcode scanner (request
        // 101) with an English or French prompt. For any other lang value, such as "both", it
        // starts nothing.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String type) {
                Intent i = new Intent(context, QRScanner_new.class);
                if (lang.equals("en")) {
                    i.putExtra("str", "Please scan Barcode \n on product");
                    i.putExtra("str_type", "2");
                    startActivityForResult(i, 101);
                } else {
                    if (lang.equals("fr")) {
                        i.putExtra("str", "Veuillez scanner le code-barres \n sur le produit");
                        i.putExtra("str_type", "2");
                        startActivityForResult(i, 101);
                    }
                }
            }
        }, "ok");

        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String type) {
                Intent i = new Intent(context, QRScanner_new.class);
                if (lang.equals("en")) {
                    i.putExtra("str", "Please scan Barcode \n on product");
                    i.putExtra("str_type", "2");
                    startActivityForResult(i, 101);
                } else {
                    if (lang.equals("fr")) {
                        i.putExtra("str", "Veuillez scanner le code-barres \n sur le produit");
                        i.putExtra("str_type", "2");
                        startActivityForResult(i, 101);
                    }
                }
            }
        }, "ok");

        // Stores the employee id and then sends the current FCM token tagged with that id through
        // saveToken. getToken can return null before a token exists, and then nothing is sent.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getEmpID(String id) {
                DataManager.getInstance().setEmpId(id);
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (refreshedToken != null) {
                    Log.d("7776_pc", refreshedToken);
                    saveToken(refreshedToken);
                }
            }

        }, "Employe_id");

        // Stores the two destocking counters as "0" or "1" strings. Scanner_Android reads them for
        // id "5".
        web_view.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void getCounter(String isItem, String isItemScaned) {
                DataManager.getInstance().setDestockisItem(isItem);
                DataManager.getInstance().setDestockisItemScaned(isItemScaned);
            }
        }, "GetListCheck");

        // Ignores an empty string so that an empty report does not wipe the stored list. The
        // stocking interface writes to the same DataManager data slot, so the most recent report
        // from either wins.
        web_view.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void deStockingList(String data) {
                if (!data.isEmpty()) {
                    DataManager.getInstance().setData(data);
                }
            }
        }, "GetData");

        // Stocking counterparts of the destocking counters. Scanner_Android reads them for id "6".
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getStockCounter(String isItem, String isItemScaned) {
                DataManager.getInstance().setStockisItem(isItem);
                DataManager.getInstance().setStockisItemScaned(isItemScaned);
            }
        }, "GetStockListCheck");

        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void StockingList(String data) {
                if (!data.isEmpty()) {
                    DataManager.getInstance().setData(data);
                }

            }
        }, "GetStockData");

        // All three ids must be non-empty; otherwise none of them is stored. The stored values
        // become arguments of the stocking and destocking posts.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void allIds(String visitId, String employeeId, String merchandiseFridgeId) {
                Log.d("idds", "ss");
                if (!visitId.isEmpty() && !employeeId.isEmpty() && !merchandiseFridgeId.isEmpty()) {
                    DataManager.getInstance().setEmpId(employeeId);
                    DataManager.getInstance().setVisitId(visitId);
                    DataManager.getInstance().setMerchandiserFridge(merchandiseFridgeId);
                }
            }

        }, "GetAllIds");

        // Receives the page's back-press code, which onBackPressed reads. If the current code is
        // 4, mBackMe remembers it, so closing a detail view (code 3) restores 4 instead of 0.
        // Example: codes 4 then 3 arrive, leaving mBackMe=4 and mBackPressCode=3; the next back
        // press calls hideDetail() and sets the code back to 4.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void updateBack(int param) {
                if (mBackPressCode == 4) {
                    mBackMe = 4;
                } else {
                    mBackMe = 0;
                }
                mBackPressCode = param;
            }
        }, "Update_Back");

        // Triggered by the handler injected on the selected-fridge page; the call argument is only
        // logged. loadUrl has to run on the UI thread, so the navigation is posted. A
        // special-fridge flag of "true" leads to the stocking item list, and anything else leads
        // to the temperatures page.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void selectFridge(String call) {
                Log.d("selectFridge", call);
                web_view.post(new Runnable() {
                    @Override
                    public void run() {
                        String isSpacialFridge = DataManager.getInstance().getSpacialFridge();
                        if (isSpacialFridge.equals("true")) {
                            web_view.loadUrl("https://vendor-portal.example/app/merchandiser-stocking-item-list.php");
                            lastLoadURL = "https://vendor-portal.example/app/merchandiser-stocking-item-list.php";
                        } else {
                            web_view.loadUrl("https://vendor-portal.example/app/merchandise-temperatures.php");
                            lastLoadURL = "https://vendor-portal.example/app/merchandise-temperatures.php";
                        }
                    }
                });
            }
        }, "FridgeVerification");

        // Dispatches by id. "4" opens the fridge QR scanner, "5" and "6" continue the destocking
        // or stocking flow, and "7" opens TakePhotoValidation; every screen it starts reports
        // through request 101. For "5" and "6", both counters "0" moves on to the next page
        // without posting, isItem "0" with isItemScaned "1" posts the list, and isItem "1" opens
        // the product scanner whatever isItemScaned holds. Counter values outside "0" and "1",
        // such as the empty strings left after a successful post, match no branch, and nothing
        // happens.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String id) {

                if (id.equals("4")) {
                    Intent i = new Intent(context, QRScanner_new.class);
                    i.putExtra("str", "Veuillez scanner \n le code QR du frigo");
                    i.putExtra("str_type", "1");
                    i.putExtra("requestCode", "fridgeScan");
                    startActivityForResult(i, 101);
                } else {
                    if (id.equals("5")) {
                        String isItem = DataManager.getInstance().getDestockisItem();
                        String isItemScaned = DataManager.getInstance().getDestockisItemScaned();
                        DataManager.getInstance().getData();

                        if (isItem.equals("0") && isItemScaned.equals("0")) {
                            web_view.post(new Runnable() {
                                @Override
                                public void run() {
                                    web_view.loadUrl("https://vendor-portal.example/app/merchandise-expired-product-checked.php");
                                    lastLoadURL = "https://vendor-portal.example/app/merchandise-expired-product-checked.php";
                                }
                            });
                        }
                        if (isItem.equals("0") && isItemScaned.equals("1")) {
                            // Destoking shows dialogs, so it runs on the UI thread like the navigations.
                            web_view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Destoking();
                                }
                            });
                        }
                        if (isItem.equals("1") && isItemScaned.equals("0")) {
                            Intent i = new Intent(context, QRScanner_new.class);
                            i.putExtra("str", "Veuillez scanner le \n code QR du produit:");
                            i.putExtra("str_type", "2");
                            // mApiType "1" marks a scan made from the destocking flow; the
                            // stocking flow below passes "2".
                            i.putExtra("mApiType", "1");
                            i.putExtra("requestCode", "ProductScan");
                            startActivityForResult(i, 101);
                        }
                        if (isItem.equals("1") && isItemScaned.equals("1")) {
                            Intent i = new Intent(context, QRScanner_new.class);
                            i.putExtra("str", "Veuillez scanner le \n code QR du produit:");
                            i.putExtra("str_type", "2");
                            i.putExtra("mApiType", "1");
                            i.putExtra("requestCode", "ProductScan");
                            startActivityForResult(i, 101);
                        }
                    } else if (id.equals("6")) {

                        String isItem = DataManager.getInstance().getStockisItem();
                        String isItemScaned = DataManager.getInstance().getStockisItemScaned();
                        DataManager.getInstance().getData();

                        // With nothing left to do, the flow moves on without a request. It goes to
                        // the recuperation page for a special fridge and to the fridge item list
                        // otherwise.
                        if (isItem.equals("0") && isItemScaned.equals("0")) {
                            web_view.post(new Runnable() {
                                @Override
                                public void run() {

                                    String isSpacialFridge = DataManager.getInstance().getSpacialFridge();
                                    if (isSpacialFridge.equals("true")) {
                                        web_view.loadUrl("https://vendor-portal.example/app/merchandise-recuperation.php");
                                        lastLoadURL = "https://vendor-portal.example/app/merchandise-recuperation.php";
                                    } else {
                                        web_view.loadUrl("https://vendor-portal.example/app/merchandiser-fridge-item-list.php");
                                        lastLoadURL = "https://vendor-portal.example/app/merchandiser-fridge-item-list.php";
                                    }


                                }
                            });
                        }
                        if (isItem.equals("0") && isItemScaned.equals("1")) {
                            // Stocking shows dialogs, so it runs on the UI thread like the navigations.
                            web_view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Stocking();
                                }
                            });
                        }
                        if (isItem.equals("1") && isItemScaned.equals("0")) {
                            Intent i = new Intent(context, QRScanner_new.class);
                            i.putExtra("str", "Veuillez scanner le \n code QR du produit:");
                            i.putExtra("str_type", "2");
                            i.putExtra("mApiType", "2");
                            i.putExtra("requestCode", "ProductScan");
                            startActivityForResult(i, 101);
                        }
                        if (isItem.equals("1") && isItemScaned.equals("1")) {
                            Intent i = new Intent(context, QRScanner_new.class);
                            i.putExtra("str", "Veuillez scanner le \n code QR du produit:");
                            i.putExtra("str_type", "2");
                            i.putExtra("mApiType", "2");
                            i.putExtra("requestCode", "ProductScan");
                            startActivityForResult(i, 101);
                        }
                    } else if (id.equals("7")) {
                        // The photo screen shares request code 101, so its result goes through the
                        // same keyName handling in onActivityResult as a scan.
                        Intent i = new Intent(context, TakePhotoValidation.class);
                        i.putExtra("str", "Veuillez scanner le \n code QR du produit:");
                        i.putExtra("str_type", "2");
                        i.putExtra("requestCode", "ProductScan");
                        startActivityForResult(i, 101);
                    }
                }
            }
        }, "Scanner_Android");


        // Set after the interfaces are created but before any page loads, so prompts start in
        // English until a URL sets another language.
        lang = "en";
        // id picks the prompt: "1" is the fridge QR code, "2" a product barcode and "3" a card QR
        // code. In "en" or "fr" mode, str_type equals id, and unknown ids start nothing. "both"
        // mode maps ids differently: "1" asks for a product barcode with str_type "2", "2" and "3"
        // pass no str_type, and "4" asks for the fridge QR with str_type "1".
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performHasClick(String id) {

                Intent i = new Intent(context, QRScanner_new.class);
                if (lang.equals("en")) {
                    if (id.equals("1")) {
                        i.putExtra("str", "Please Scan the QR code \n on fridge");
                        i.putExtra("str_type", id);
                        startActivityForResult(i, 101);
                    } else if (id.equals("2")) {
                        i.putExtra("str", "Please scan Barcode \n on product");
                        i.putExtra("str_type", id);
                        startActivityForResult(i, 101);
                    } else if (id.equals("3")) {
                        i.putExtra("str", "Please scan the QR code on \n your new SNACK BOX card");
                        i.putExtra("str_type", id);
                        startActivityForResult(i, 101);
                    }
                } else {
                    if (lang.equals("fr")) {
                        if (id.equals("1")) {
                            i.putExtra("str", "Veuillez scanner le code QR \n sur le frigo");
                            i.putExtra("str_type", id);
                            startActivityForResult(i, 101);
                        } else if (id.equals("2")) {
                            i.putExtra("str", "Veuillez scanner le code-barres \n sur le produit");
                            i.putExtra("str_type", id);
                            startActivityForResult(i, 101);
                        } else if (id.equals("3")) {
                            i.putExtra("str", "Veuillez scanner le code QR sur votre nouvelle carte SNACK BOX");
                            i.putExtra("str_type", id);
                            startActivityForResult(i, 101);
                        }
                    } else if (lang.equals("both")) {
                        // The language comes from locationAssign. For example, a langcode URL
                        // ending "?c=en" gives "en", and an empty value falls back to the French
                        // langcode URL. This overwrites the shared lang field, so later calls take
                        // the plain "en" or "fr" branches until the kitchen stock entry page sets
                        // "both" again.
                        if (TextUtils.isEmpty(locationAssign)) {
                            locationAssign = "https://vendor-portal.example/app/langcode.php?c=fr";
                            lang = "fr";
                        }

                        if (locationAssign.contains("?c=fr")) {
                            lang = "fr";
                        }
                        if (locationAssign.contains("?c=en")) {
                            lang = "en";
                        }
                        //english
                        if (lang.equals("en")) {
                            if (id.equals("1")) {
                                i.putExtra("str", "Please scan Barcode \n on product");
                                i.putExtra("str_type", "2");
                                startActivityForResult(i, 101);
                            } else if (id.equals("2")) {
                                i.putExtra("str", "Please scan Barcode \n on product");
                                startActivityForResult(i, 101);
                            } else if (id.equals("3")) {
                                i.putExtra("str", "Please scan Barcode \n on product");
                                startActivityForResult(i, 101);
                            } else if (id.equals("4")) {
                                i.putExtra("str", "Veuillez scanner \n le code QR du frigo");
                                i.putExtra("str_type", "1");
                                startActivityForResult(i, 101);
                            }
                        }
                        //french
                        else if (lang.equals("fr")) {
                            if (id.equals("1")) {
                                i.putExtra("str", "Veuillez scanner le code-barres QR  sur le produit");
                                i.putExtra("str_type", "2");
                                startActivityForResult(i, 101);
                            } else if (id.equals("2")) {
                                i.putExtra("str", "Veuillez scanner le code-barres \n sur le produit");
                                startActivityForResult(i, 101);
                            } else if (id.equals("3")) {
                                i.putExtra("str", "Veuillez scanner le code-barres \n sur le produit");
                                startActivityForResult(i, 101);
                            } else if (id.equals("4")) {
                                i.putExtra("str", "Veuillez scanner \n le code QR du frigo");
                                i.putExtra("str_type", "1");
                                startActivityForResult(i, 101);
                            }
                        }

                    }
                }
            }
        }, "has");

        // Uses request 102. onActivityResult turns the scanned value into the add-return-item page
        // with the code as its barcode parameter.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String id) {
                Intent i = new Intent(context, QRScanner_new.class);
                i.putExtra("str", "Veuillez scanner le \n code QR du produit:");
                i.putExtra("str_type", "2");
                i.putExtra("mApiType", "2");
                i.putExtra("requestCode", "ProductScan");
                startActivityForResult(i, 102);
            }
        }, "merchandiserReturnList");

        // Uses request 103. onActivityResult turns the scanned value into the log-confirmation
        // page with the code as its code parameter.
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String id) {
                Intent i = new Intent(context, QRScanner_new.class);
                i.putExtra("str", "Veuillez scanner le code\nQR de la porte de sortir");
                i.putExtra("str_type", "2");
                i.putExtra("mApiType", "2");
                i.putExtra("requestCode", "markAttendance");
                startActivityForResult(i, 103);
            }
        }, "logScanner");


        // Returns true on every path, which tells the WebView this method handled the URL itself.
        // Portal pages are then loaded explicitly so that lastLoadURL and DataManager's URL list
        // stay in step. The network check comes first: when offline, NoNetworkActivity opens and
        // this activity finishes. Any URL containing the payment popup page name goes to Datatrans
        // before the host is checked, and URLs outside the portal, except mailto links, open in
        // another app.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isNetworkConnected()) {
                    if (url != null && url.contains("datatrans-payment-popup.php")) {
                        invokePaymentGateway(url);
                        return true;
                    }
                    if (url == null) {
                        return true;
                    }
                    if (!isPortalUrl(url) && !url.startsWith("mailto:")) {
                        openExternally(url);
                        return true;
                    }
                    // mailto links pass the host check and reach this point. The branch further
                    // down reloads the login page and passes the support address to an email app.
                    progDailog.show();
                    view.loadUrl(url);
                    lastLoadURL = url;
                    // Appends to the URL list that back_clear trims from the end.
                    DataManager.getInstance().getWebUrl().add(url);
                    // Remembers which langcode page was opened, so performHasClick in "both" mode
                    // can read the language from it.
                    if (url.contains("https://vendor-portal.example/app/langcode.php?c=en")) {
                        locationAssign = url;
                    }
                    if (url.contains("https://vendor-portal.example/app/langcode.php?c=fr")) {
                        locationAssign = url;
                    }
                    if (lastLoadURL.contains("lang=en")) {
                        lang = "en";
                    } else if (lastLoadURL.contains("lang=fr")) {
                        lang = "fr";
                    } else if (lastLoadURL.contains("mailto:support@vendor-portal.example")) {
                        if (TextUtils.isEmpty(locationAssign)) {
                            locationAssign = "https://vendor-portal.example/app/langcode.php?c=fr";
                        }
                        web_view.loadUrl(loginUrl);
                        sendEmailContact("support@vendor-portal.example", "Snack Box", "");
                    }
                    // Tells onPageFinished to run this page's automatic scanner script once the
                    // page has loaded.
                    goneIn = true;
                } else {
                    startActivity(new Intent(activity_web_view.this, NoNetworkActivity.class));
                    finish();
                }
                return true;
            }

            // When online, dismisses the spinner, records the finished URL and binds back_clear to
            // the merchandise back button; that binding happens on every page. If goneIn is set,
            // it then injects a one-shot script that depends on the page. Pages are matched with
            // contains, and the first match wins, so the ?lang= variants behave like the bare
            // path. The sleep helper in these scripts busy-waits about 1000 ms in the page before
            // it calls has.performHasClick.
            @Override
            public void onPageFinished(final WebView view, String url) {
                if (isNetworkConnected()) {
                    progDailog.dismiss();
                    lastLoadURL = url;
                    web_view.loadUrl("javascript:(function(){$(document).on('click','#pc-merchandise-back-button',function(){back_clear.performClick();});})()");
                    if (goneIn) {
                        goneIn = false;
                        if (lastLoadURL.contains("https://vendor-portal.example/app/transaction.php")) {
                            // Binds the additional scan button to ok.performClick. About a second
                            // later, it opens the product scanner through
                            // has.performHasClick('2').
                            web_view.loadUrl("javascript:var setAdditionalFlag = false;$(document).on('click','#additional_scan_item',function(){ok.performClick('1');});function sleep(sleepDuration) {var now = new Date().getTime();while(new Date().getTime() < now + sleepDuration){ /* do nothing */ }}(function(){sleep(1000);has.performHasClick('2');})() ");
                        }
                        else if (lastLoadURL.contains("https://vendor-portal.example/app/transaction.php?lang=fr")) {
                            web_view.loadUrl("javascript:$(document).on('click','#additional_scan_item',function(){ok.performClick('2');});" +
                                    "function sleep(sleepDuration) {var now = new Date().getTime();while(new Date().getTime() < now + sleepDuration){ /* do nothing */ }}(function(){sleep(1000);has.performHasClick('2');})() ");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/login-step2.php")) {
                            web_view.loadUrl("javascript:(function(){has.performHasClick('1');})()");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-fridge-merchandise.php?lang=en")) {
                            web_view.loadUrl("javascript:(function(){has.performHasClick('1');})()");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-fridge-merchandise.php?lang=fr")) {
                            web_view.loadUrl("javascript:(function(){has.performHasClick('1');})()");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-fridge-merchandise.php")) {
                            web_view.loadUrl("javascript:(function(){has.performHasClick('1');})()");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-product-merchandise.php?lang=en")) {
                            web_view.loadUrl("javascript:var setAdditionalFlag = false;function sleep(sleepDuration) {var now = new Date().getTime();while(new Date().getTime() < now + sleepDuration){ /* do nothing */ }}(function(){sleep(1000);has.performHasClick('2');})() ");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-product-merchandise.php?lang=fr")) {
                            web_view.loadUrl("javascript:var setAdditionalFlag = false;function sleep(sleepDuration) {var now = new Date().getTime();while(new Date().getTime() < now + sleepDuration){ /* do nothing */ }}(function(){sleep(1000);has.performHasClick('2');})() ");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-product-merchandise.php")) {
                            web_view.loadUrl("javascript:var setAdditionalFlag = false;function sleep(sleepDuration) {var now = new Date().getTime();while(new Date().getTime() < now + sleepDuration){ /* do nothing */ }}(function(){sleep(1000);has.performHasClick('2');})() ");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/scan-user-card.php")) {
                            web_view.loadUrl("javascript:(function(){has.performHasClick('3');})()");
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/kitchen-stock-entry.php")) {
                            // This page switches prompts to "both" mode. The scanner opens only if
                            // the page has a #barcode_no field.
                            lang = "both";
                            web_view.loadUrl("javascript:function sleep(sleepDuration) {var now = new Date().getTime();while(new Date().getTime() < now + sleepDuration){ /* do nothing */ }}(function(){if($('#barcode_no').length > 0){sleep(1000);has.performHasClick('1');}})()");
                        } else if (web_view.getUrl().contains("https://vendor-portal.example/app/home.php")) {
                            if (mBackPressCode == 4) {
                                mBackPressCode = 0;
                            }
                        } else {
                            scriptLoaded = false;
                        }
                    } else if (web_view.getUrl().contains("https://vendor-portal.example/app/home.php")) {
                        if (mBackPressCode == 4) {
                            mBackPressCode = 0;
                        }
                    } else if (lastLoadURL.contains("https://vendor-portal.example/app/set-card-passcode.php")) {
                        web_view.loadUrl("javascript:(function(){has.performHasClick('3');})()");
                        if (lang == "fr") {
                            lastLoadURL = "https://vendor-portal.example/app/scan-user-card.php?lang=fr";
                        } else {
                            lastLoadURL = "https://vendor-portal.example/app/scan-user-card.php?lang=en";
                        }
                    }
                    // Runs whether or not goneIn was set. It binds a page button to the matching
                    // bridge method through a delegated jQuery handler, so the button works even
                    // if the page renders it after load.
                    if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-selected-fridge.php")) {
                        web_view.loadUrl("javascript:(function(){$(document).on('click','#pc-topup-login-button',function(){FridgeVerification.selectFridge('1');});})()");
                    } else if (lastLoadURL.contains("https://vendor-portal.example/app/merchandise-merchandising.php")) {
                        web_view.loadUrl("javascript:(function(){$(document).on('click','#open-camera-fridge',function(){Scanner_Android.performClick('7');});})()");
                    } else if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-stocking-item-list.php")) {
                        web_view.loadUrl("javascript:(function(){$(document).on('click','#stocking-item-list-button',function(){Scanner_Android.performClick('6');});})()");
                    } else if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-destocking-item-list.php")) {
                        web_view.loadUrl("javascript:(function(){$(document).on('click','#destocking-item-list-button',function(){Scanner_Android.performClick('5');});})()");
                    } else if (lastLoadURL.contains("https://vendor-portal.example/app/welcome-merchandise.php")) {
                        web_view.loadUrl("javascript:(function(){$(document).on('click','#welcome-page-ok',function(){Scanner_Android.performClick('4');});})()");
                    }
                } else {
                    startActivity(new Intent(activity_web_view.this, NoNetworkActivity.class));
                    finish();
                }
            }
        });

        // First load of the login page; every later navigation goes through
        // shouldOverrideUrlLoading or a direct loadUrl.
        if (isNetworkConnected()) {
            web_view.loadUrl(loginUrl);
        } else {
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }

        // Adjusts scrolling on the payment, top-up and registration pages when the soft keyboard
        // opens. On the payment and registration pages, it calls the page's backup_height() when
        // the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                Log.d("7767", "" + isOpen);
                if (lastLoadURL.contains("https://vendor-portal.example/app/payment.php")) {
                    if (!isOpen) {
                        web_view.loadUrl("javascript:backup_height()");
                    } else {
                        web_view.loadUrl("javascript:(function(){$('html, body').animate({scrollTop: $('#process-checkout-button').offset().top}, 800);})()");
                    }
                }
                if (lastLoadURL.contains("https://vendor-portal.example/app/topup.php")) {
                    if (isOpen) {
                        web_view.loadUrl("javascript:(function(){$('html, body').animate({scrollTop: $('#amount').offset().top - 200}, 800);})()");
                    }
                }
                if (lastLoadURL.contains("https://vendor-portal.example/app/registration.php")) {
                    if (!isOpen) {
                        web_view.loadUrl("javascript:backup_height()");
                    } else {
                        web_view.loadUrl("javascript:(function(){$('html, body').animate({scrollTop: $('#process-checkout-button').offset().top}, 800);})()");
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline on return means NoNetworkActivity opens and this activity finishes, the same as
        // on a failed page load.
        if (!isNetworkConnected()) {
            startActivity(new Intent(this, NoNetworkActivity.class));
            finish();
        }
    }

    /**
     * Set by the page through Update_Back. Codes 1, 2 and 3 make the next back press call a page
     * function instead of navigating, and each of them is consumed by that press. Any other value,
     * including 4, falls through to navigation.
     */
    private int mBackPressCode = 0;
    /**
     * Holds a 4 that was replaced by a detail view (code 3), so closing that view can restore it.
     */
    private int mBackMe = 0;

    /**
     * Page codes come first. Next, an empty WebView history finishes the activity. Then the
     * current page decides: home finishes the activity, several pages jump to home, the menu items
     * page returns to the menu, the payment page steps back in WebView history, and every other
     * page goes to backButtonCont.
     */
    @Override
    public void onBackPressed() {
        if (mBackPressCode == 1) {
            web_view.loadUrl("javascript:showSmallBox()");
            mBackPressCode = 0;
        } else if (mBackPressCode == 2) {
            web_view.loadUrl("javascript:hideMenu()");
            mBackPressCode = 0;
        } else if (mBackPressCode == 3) {
            web_view.loadUrl("javascript:hideDetail()");
            if (mBackMe == 4) {
                mBackPressCode = 4;
                mBackMe = 0;
            } else {
                mBackPressCode = 0;
            }
        } else {
            if (!web_view.canGoBack()) {
                finish();
                return;
            }
            if (mBackPressCode == 1) {
                web_view.loadUrl("javascript:showSmallBox()");
            } else {
                if (lastLoadURL.contains("https://vendor-portal.example/app/home.php")) {
                    finish();
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/menu.php")) {
                    web_view.loadUrl("https://vendor-portal.example/app/home.php");
                    lastLoadURL = "https://vendor-portal.example/app/home.php";
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/card-success.php")) {
                    web_view.loadUrl("https://vendor-portal.example/app/home.php");
                    lastLoadURL = "https://vendor-portal.example/app/home.php";
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/login-step2.php?lang")) {
                    web_view.loadUrl("https://vendor-portal.example/app/home.php");
                    lastLoadURL = "https://vendor-portal.example/app/home.php";
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/topup.php")) {
                    web_view.loadUrl("https://vendor-portal.example/app/home.php");
                    lastLoadURL = "https://vendor-portal.example/app/home.php";
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/account-transaction-list.php")) {
                    web_view.loadUrl("https://vendor-portal.example/app/home.php");
                    lastLoadURL = "https://vendor-portal.example/app/home.php";
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/menu-items.php")) {
                    web_view.loadUrl("https://vendor-portal.example/app/menu.php");
                    lastLoadURL = "https://vendor-portal.example/app/menu.php";
                } else if (lastLoadURL.contains("https://vendor-portal.example/app/payment.php")) {
                    web_view.goBack();
                } else {
                    backButtonCont();
                }
            }
        }
    }

    /**
     * Request 101 comes from the scanner and photo screens started by the bridge methods, 102 from
     * returns and 103 from the attendance scan. A result other than RESULT_OK does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // keyName decides the action. 101 opens the recuperation page, 100 carries a typed
                // scan in keySubName and value, and -99 steps back depending on the page. Any
                // other value is the scanned code itself.
                String flag = data.getStringExtra("keyName");

                if (flag.equals("101")) {
                    web_view.loadUrl("https://vendor-portal.example/app/merchandise-recuperation.php");
                    lastLoadURL = "https://vendor-portal.example/app/merchandise-recuperation.php";
                } else if (flag.equals("100")) {
                    flag = data.getStringExtra("keySubName");
                    String code = data.getStringExtra("value");
                    if (flag.equals("1")) {
                        // The scanned code is URI-encoded, so characters such as spaces or & in it
                        // cannot break the query string.
                        web_view.loadUrl("https://vendor-portal.example/app/merchandiser-selected-fridge.php?fridge="+Uri.encode(code));
                        lastLoadURL = "https://vendor-portal.example/app/merchandiser-selected-fridge.php?fridge="+Uri.encode(code);
                    } else if (flag.equals("2")) {
                        // A product scan becomes an add-item page only on the destocking or
                        // stocking item list. On any other page, the code is dropped.
                        if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-destocking-item-list.php")) {
                            web_view.loadUrl("https://vendor-portal.example/app/merchandiser-add-destock-item.php?barcode=" + Uri.encode(code));
                            lastLoadURL = "https://vendor-portal.example/app/merchandiser-add-destock-item.php?barcode=" + Uri.encode(code);
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-stocking-item-list.php")) {
                            web_view.loadUrl("https://vendor-portal.example/app/merchandiser-add-stock-item.php?barcode=" + Uri.encode(code));
                            lastLoadURL = "https://vendor-portal.example/app/merchandiser-add-stock-item.php?barcode=" + Uri.encode(code);
                        }
                    } else {
                        // Any other keySubName starts the fridge scan prompt again through
                        // has.performHasClick('1').
                        web_view.loadUrl("javascript:(function(){has.performHasClick('1');var data = " +
                                "sessionStorage.getItem('destock_items');})()");

                        Log.d("77767", "");
                    }

                } else {
                    // -99 steps back from the current page. Going back from the product selection
                    // pages also sets goneIn, so the fridge scanner reopens automatically. On the
                    // transaction page, it shows the sales preview and hides the barcode box. Any
                    // other keyName is the scanned code; the script writes it into whichever of
                    // #model, #barcode_no, #card_number or #reference_no exists and then submits
                    // the form or clicks that field's scan button.
                    if (flag.equals("-99")) {
                        if (lastLoadURL.contains("https://vendor-portal.example/app/merchandise-merchandising.php")) {
                            web_view.loadUrl("https://vendor-portal.example/app/home.php");
                            lastLoadURL = "https://vendor-portal.example/app/home.php";
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-destocking-item-list.php")) {
                            web_view.loadUrl("https://vendor-portal.example/app/merchandise-expired-product-checked.php");
                            lastLoadURL = "https://vendor-portal.example/app/merchandise-expired-product-checked.php";
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/merchandiser-stocking-item-list.php")) {

                            String isSpacialFridge = DataManager.getInstance().getSpacialFridge();
                            if (isSpacialFridge.equals("true")) {
                                web_view.loadUrl("https://vendor-portal.example/app/merchandise-recuperation.php");
                                lastLoadURL = "https://vendor-portal.example/app/merchandise-recuperation.php";
                            } else {
                                web_view.loadUrl("https://vendor-portal.example/app/merchandiser-fridge-item-list.php");
                                lastLoadURL = "https://vendor-portal.example/app/merchandiser-fridge-item-list.php";
                            }
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/login-step2.php?lang")) {
                            web_view.loadUrl("https://vendor-portal.example/app/home.php");
                            lastLoadURL = "https://vendor-portal.example/app/home.php";
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/scan-user-card.php")) {
                            web_view.loadUrl("https://vendor-portal.example/app/home.php");
                            lastLoadURL = "https://vendor-portal.example/app/home.php";
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-fridge-merchandise.php?lang")) {
                            web_view.loadUrl("https://vendor-portal.example/app/home.php");
                            lastLoadURL = "https://vendor-portal.example/app/home.php";
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-product-merchandise.php?lang=en")) {
                            web_view.loadUrl("https://vendor-portal.example/app/select-fridge-merchandise.php?lang=en");
                            lastLoadURL = "https://vendor-portal.example/app/select-fridge-merchandise.php?lang=en";
                            goneIn = true;
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/select-product-merchandise.php?lang=fr")) {
                            web_view.loadUrl("https://vendor-portal.example/app/select-fridge-merchandise.php?lang=fr");
                            lastLoadURL = "https://vendor-portal.example/app/select-fridge-merchandise.php?lang=fr";
                            goneIn = true;
                        } else if (!lastLoadURL.contains("https://vendor-portal.example/app/transaction.php")) {
                            web_view.goBack();
                        } else if (lastLoadURL.contains("https://vendor-portal.example/app/transaction.php")) {
                            web_view.loadUrl("javascript:(function(){$('#sales-preview').css('display','block');$('.show_barcode').css('display','none');})()");
                        } else {
                            backButtonCont();
                        }
                    }
                    else {
                        // the scanned value is passed as an escaped JavaScript string literal
                        web_view.loadUrl("javascript:(function(){" +
                                "if($('#model').length > 0)" +
                                "{" +
                                "$('#model').val(" + JSONObject.quote(flag) + ");" +
                                "$('form').submit();" +
                                "}" +
                                "if($('#barcode_no').length > 0)" +
                                "{" +
                                "$('#barcode_no').val(" + JSONObject.quote(flag) + ");" +
                                "$('#kitchen_product_scan').click();" +
                                "}" +
                                "if($('#card_number').length > 0)" +
                                "{" +
                                "$('#card_number').val(" + JSONObject.quote(flag) + ");" +
                                "$('form').submit();" +
                                "}" +
                                "if($('#reference_no').length > 0)" +
                                "{" +
                                "$('#additional_scan_item').bind('click',function(){ok.performClick('1');$('#additional_scan_item').unbind('click');});" +
                                "$('#reference_no').val(" + JSONObject.quote(flag) + ");" +
                                "if($('#product_scan').length > 0)" +
                                "{" +
                                "$('#product_scan').click();" +
                                "}" +
                                "if($('#transfer_product_scan').length > 0)" +
                                "{" +
                                "$('#transfer_product_scan').click();" +
                                "}" +
                                "}})()");
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                String value = data.getStringExtra("value");
                web_view.loadUrl("https://vendor-portal.example/app/merchandiser-add-return-item.php?barcode="+Uri.encode(value));
                lastLoadURL = "https://vendor-portal.example/app/merchandiser-add-return-item.php?barcode="+Uri.encode(value);
                // Set as for a normal navigation, so onPageFinished runs its goneIn pass when this
                // page loads.
                goneIn = true;
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                String value = data.getStringExtra("value");
                web_view.loadUrl("https://vendor-portal.example/app/merchandiser-log-confirmation.php?code="+Uri.encode(value));
                lastLoadURL = "https://vendor-portal.example/app/merchandiser-log-confirmation.php?code="+Uri.encode(value);
                goneIn = true;
            }
        }

        else {
            // Any request code not handled above belongs to the ChromeClient.
            mChromeClient.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission results belong to the ChromeClient. Other codes only reach the
        // superclass.
        if (requestCode == DataManager.CAMERA_PERMISSION_REQUEST) {
            mChromeClient.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens an email app through an ACTION_VIEW mailto intent, with the subject and text as
     * extras. A failure, such as no app handling mailto, is only printed.
     */
    public void sendEmailContact(String emailID, String SubjectName, String MessageText) {

        try {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + emailID));
            // Add extra to an email intent
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, SubjectName);
            emailIntent.putExtra(Intent.EXTRA_TEXT, MessageText);
            startActivity(emailIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the token together with DataManager's employee id. The reply message is only logged,
     * and a failure is logged as well. A new Retrofit instance is built on each call.
     */
    public void saveToken(String token) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://vendor-portal.example/app/").client(new OkHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        retrofit2.Call<ResponseModel> call = apiInterface.saveToken("addToken", DataManager.getInstance().getEmpId(), token, "android");
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel model = response.body();
                if (model != null) {
                    Log.d("7776", model.getMsg());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                Log.d("7776", t.toString());
            }
        });
    }

    /**
     * True only for the https scheme and exactly the portal host, ignoring case. An http link or a
     * subdomain of the host counts as external.
     */
    private boolean isPortalUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "vendor-portal.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. If no app handles it, the exception is
     * printed, and the WebView stays where it is.
     */
    private void openExternally(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that an active network exists, not that the server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The welcome page goes to home instead of stepping back, and every other page uses WebView
     * history.
     */
    void backButtonCont() {
        if (lastLoadURL.contains("https://vendor-portal.example/app/welcome-merchandise.php")) {
            web_view.loadUrl("https://vendor-portal.example/app/home.php");
            lastLoadURL = "https://vendor-portal.example/app/home.php";
        } else {
            web_view.goBack();
        }
    }

    /**
     * Reached through a post from Scanner_Android, so it runs on the UI thread and can show the
     * spinner and dialogs. The stored data must be a JSON array of arrays whose element 1 is an
     * object. For example, [[x,{"batch_id":"7","quantity":"2"}]] gives
     * "destock_items[0][batchId]"="7" and "destock_items[0][quantity]"="2", while the barcode map
     * stays empty. A parse error keeps whatever entries were gathered before it, and the request
     * is still sent, even when every map is empty.
     */
    void Destoking() {
        Log.e("ASDASDASDASD","Destoking");
        if (mProgress == null)
            createDialog();
        mProgress.show();

        Map<String, String> destock_items = new HashMap<>();
        Map<String, String> destock_items1 = new HashMap<>();
        Map<String, String> destock_items2 = new HashMap<>();

        String data = DataManager.getInstance().getData();
        if (!data.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                Log.d("rrr", String.valueOf(jsonArray));

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONArray(i).getJSONObject(1).has("batch_id")) {
                        destock_items.put("destock_items[" + i + "][batchId]", jsonArray.getJSONArray(i).getJSONObject(1).getString("batch_id"));
                    }
                    if (jsonArray.getJSONArray(i).getJSONObject(1).has("barcode")) {
                        destock_items2.put("destock_items[" + i + "][barcode]", jsonArray.getJSONArray(i).getJSONObject(1).getString("barcode"));
                    }
                    if (jsonArray.getJSONArray(i).getJSONObject(1).has("quantity")) {
                        destock_items1.put("destock_items[" + i + "][quantity]", jsonArray.getJSONArray(i).getJSONObject(1).getString("quantity"));
                    }
                }
                Log.d("My App", jsonArray.toString());

            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + data + "\"");
            }
        }



        // Rebuilds the client with the platform's default trust managers. If building it throws
        // one of the caught exceptions, the plain client created above is used. If the platform
        // does not provide exactly one X509 trust manager, the IllegalStateException is not caught
        // here.
        OkHttpClient client = new OkHttpClient();
        try {

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }


        Retrofit retro = new Retrofit.Builder().baseUrl("https://vendor-portal.example/app/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();


        ApiInterface retroIn = retro.create(ApiInterface.class);

        // The three maps become form fields alongside the employee, fridge, visit and
        // special-fridge values stored by the bridge methods.
        Call<ResponseModel> call = retroIn.checkDes("merchandiser_fridge_destock", destock_items, destock_items1, destock_items2, DataManager.getInstance().getEmpId(), DataManager.getInstance().getMerchandiserFridge(), DataManager.getInstance().getVisitId(), DataManager.getInstance().getSpacialFridge());
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (mProgress != null)
                    mProgress.dismiss();
                ResponseModel res_data = response.body();
                // An error status carries no body: handled as a failure.
                if (res_data == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // A return value of 1 means success. The flag set here decides which page the
                // dialog's OK button opens, and the stored destocking counters and data are
                // cleared. Any other value shows the message and only marks the dialog as an error
                // notice.
                if (res_data.getReturn() == 1) {
                    Dstock = "destock";
                    DialogBox(res_data.getMsg());
                    DataManager.getInstance().setDestockisItemScaned("");
                    DataManager.getInstance().setDestockisItem("");
                    DataManager.getInstance().setData("");
                } else {
                    modalIncorrectResponse = "incorrect";
                    DialogBox(res_data.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A failure only dismisses the spinner and logs; no dialog is shown, and the
                // stored list is kept for another attempt.
                if (mProgress != null)
                    mProgress.dismiss();
                Log.d("sdsd", String.valueOf(t));
            }
        });
    }

    /**
     * Same flow as Destoking but for stocking: it uses "stock_items[i][...]" keys, the add-stock
     * endpoint, and the stock flag for the dialog.
     */
    void Stocking() {
        if (mProgress == null)
            createDialog();
        mProgress.show();

        Map<String, String> stock_items = new HashMap<>();
        Map<String, String> stock_items1 = new HashMap<>();
        Map<String, String> stock_items2 = new HashMap<>();

        String data = DataManager.getInstance().getData();
        if (!data.equals("")) {
            try {
                JSONArray jsonArray1 = new JSONArray(data);
                Log.d("rrr", String.valueOf(jsonArray1));

                for (int i = 0; i < jsonArray1.length(); i++) {
                    if (jsonArray1.getJSONArray(i).getJSONObject(1).has("batch_id")) {
                        stock_items.put("stock_items[" + i + "][batchId]", jsonArray1.getJSONArray(i).getJSONObject(1).getString("batch_id"));
                    }
                    if (jsonArray1.getJSONArray(i).getJSONObject(1).has("barcode")) {
                        stock_items2.put("stock_items[" + i + "][barcode]", jsonArray1.getJSONArray(i).getJSONObject(1).getString("barcode"));
                    }
                    if (jsonArray1.getJSONArray(i).getJSONObject(1).has("quantity")) {
                        stock_items1.put("stock_items[" + i + "][quantity]", jsonArray1.getJSONArray(i).getJSONObject(1).getString("quantity"));
                    }

                }
                Log.d("My App", jsonArray1.toString());

            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + data + "\"");
            }
        }


        OkHttpClient client = new OkHttpClient();
        try {

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        Retrofit retro = new Retrofit.Builder().baseUrl("https://vendor-portal.example/app/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();

        ApiInterface retroIn = retro.create(ApiInterface.class);

        Call<ResponseModel> call = retroIn.addStock("merchandiser_fridge_add_stock", stock_items, stock_items1, stock_items2, DataManager.getInstance().getEmpId(), DataManager.getInstance().getMerchandiserFridge(), DataManager.getInstance().getVisitId(), DataManager.getInstance().getSpacialFridge());
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (mProgress != null)
                    mProgress.dismiss();
                ResponseModel res_data = response.body();
                if (res_data == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Success sets the stock flag so the dialog's OK button continues to the
                // recuperation page or the fridge item list, and it clears the stocking counters
                // and the shared data.
                if (res_data.getReturn() == 1) {
                    stock = "stock";

                    DialogBox(res_data.getMsg());

                    DataManager.getInstance().setStockisItemScaned("");
                    DataManager.getInstance().setStockisItem("");
                    DataManager.getInstance().setData("");

                } else {
                    modalIncorrectResponse = "incorrect";
                    DialogBox(res_data.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                if (mProgress != null)
                    mProgress.dismiss();
                Log.d("sdsd", String.valueOf(t));
            }
        });
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it. The button checks stock, then
     * Dstock, then modalIncorrectResponse. If none of them is set, the click does nothing, and the
     * dialog stays open.
     */
    void DialogBox(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_box);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvDialog = dialog.findViewById(R.id.tv_dialog);
        RelativeLayout rlyes = dialog.findViewById(R.id.yes);
        tvDialog.setText(msg);


        rlyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock.equals("stock")) {
                    web_view.post(new Runnable() {
                        @Override
                        public void run() {
                            String isSpacialFridge = DataManager.getInstance().getSpacialFridge();
                            if (isSpacialFridge.equals("true")) {
                                web_view.loadUrl("https://vendor-portal.example/app/merchandise-recuperation.php");
                                lastLoadURL = "https://vendor-portal.example/app/merchandise-recuperation.php";
                            } else {
                                web_view.loadUrl("https://vendor-portal.example/app/merchandiser-fridge-item-list.php");
                                lastLoadURL = "https://vendor-portal.example/app/merchandiser-fridge-item-list.php";

                            }
                        }
                    });
                    stock = "";
                    dialog.dismiss();

                } else if (Dstock.equals("destock")) {
                    web_view.post(new Runnable() {
                        @Override
                        public void run() {
                            web_view.loadUrl("https://vendor-portal.example/app/merchandise-expired-product-checked.php");
                            lastLoadURL = "https://vendor-portal.example/app/merchandise-expired-product-checked.php";
                        }
                    });

                    Dstock = "";
                    dialog.dismiss();
                } else if (modalIncorrectResponse.equals("incorrect")) {
                    modalIncorrectResponse = "";
                    dialog.dismiss();
                }

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs on the JavaScript bridge thread. It expects at least one URL in DataManager's list and
     * removes the newest one.
     */
    private void backArrayPop() {
        ArrayList<String> webUrl = DataManager.getInstance().getWebUrl();
        webUrl.remove(webUrl.size() - 1);
        DataManager.getInstance().setWebUrl(webUrl);
    }

    /**
     * Same request as saveToken, but with a fixed employee id argument. onCreate's Firebase
     * listener calls it.
     */
    public void saveFirBaseToken(String token) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://vendor-portal.example/app/").client(new OkHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        retrofit2.Call<ResponseModel> call = apiInterface.saveToken("addToken", "89", token, "android");
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel model = response.body();
                if (model != null) {
                    Log.d("7776", model.getMsg());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                Log.d("7776", t.toString());
            }
        });
    }

    /**
     * Non-cancellable, so the user cannot dismiss it while a post is running. It is created once,
     * on the first use by Stocking or Destoking.
     */
    void createDialog() {
        mProgress = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * A link without mobileToken does nothing, and because shouldOverrideUrlLoading has already
     * returned true, the WebView stays on its page. The transaction uses the app's callback
     * scheme, with testing off and certificate pinning on.
     */
    void invokePaymentGateway(String url) {
        Uri uri = Uri.parse(url);
        String mobileToken = uri.getQueryParameter("mobileToken");
        if (mobileToken == null) {
            return;
        }

        isSaleTopup = uri.getQueryParameter("isSaleTopup");
        Transaction transaction = new Transaction(mobileToken);
        transaction.setListener(this);
        transaction.getOptions().setAppCallbackScheme("com.miritro.feeleat.dtpl");
        transaction.getOptions().setTesting(false);
        transaction.getOptions().setUseCertificatePinning(true);

        TransactionRegistry.INSTANCE.startTransaction(activity_web_view.this, transaction);
    }

    /**
     * The null check covers a callback that arrives when no WebView is set.
     */
    @Override
    public void onTransactionSuccess(@NonNull TransactionSuccess transactionSuccess) {
        if (web_view != null) {
            web_view.loadUrl("https://vendor-portal.example/app/datatrans_payment_success.php");
            lastLoadURL = "https://vendor-portal.example/app/datatrans_payment_success.php";
        }
    }

    @Override
    public void onTransactionError(@NonNull TransactionException e) {
        if (web_view != null) {
            web_view.loadUrl("https://vendor-portal.example/app/datatrans_payment_error.php");
            lastLoadURL = "https://vendor-portal.example/app/datatrans_payment_error.php";
        }
    }

    /**
     * Only logs; the WebView stays on the page from which the payment started.
     */
    @Override
    public void onTransactionCancel() {
        Log.e("onTransactionCancel", "onTransactionCancel: ");

    }

    /**
     * Shows the shared spinner and posts the status with 90-second timeouts and full body logging.
     * A reply like {"id":"42"} loads the top-up page with id=42. A reply without "id" makes the
     * get call fail inside the try, so the error is printed, and the page stays.
     */
    public void updatePaymentStatus(String status, String transactionId, String referenceId) {
        if (progDailog != null) {
            progDailog.show();
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://vendor-portal.example/app/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.updateDataTransStatus(status, isSaleTopup, transactionId, referenceId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progDailog != null) {
                    if (progDailog.isShowing()) {
                        progDailog.dismiss();
                    }
                }
                JsonObject jsonObject = response.body();
                if (jsonObject != null) {
                    try {
                        String topUpId = jsonObject.get("id").getAsString();
                        if (web_view != null) {
                            web_view.loadUrl("https://vendor-portal.example/app/topup.php?id=" + topUpId);
                            lastLoadURL = "https://vendor-portal.example/app/topup.php?id=" + topUpId;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progDailog != null) {
                    if (progDailog.isShowing()) {
                        progDailog.dismiss();
                    }
                }
            }
        });
    }
}
