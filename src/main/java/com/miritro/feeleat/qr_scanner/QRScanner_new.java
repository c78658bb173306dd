/*
 * Runs a full-screen camera scanner and hands the decoded code back to the calling screen through
 * setResult, either at once or after a server check chosen by the "requestCode" extra: a fridge
 * check, a product check or a driver attendance mark. The Close button instead submits stock or
 * destock items that earlier screens saved as JSON in DataManager, and the "mApiType" extra picks
 * which. Server calls are Retrofit requests whose callbacks report through DialogBox. The fields
 * stock, Dstock and modalIncorrectResponse are set in those callbacks and decide what the dialog's
 * OK does: resume scanning, re-enable Close or finish. Rejected codes resume scanning by calling
 * onResume directly, which re-registers the result handler and restarts the camera.
 */
package com.miritro.feeleat.qr_scanner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miritro.feeleat.FirebaseCloudMessagingServices.ProductValidateModel;
import com.miritro.feeleat.FirebaseCloudMessagingServices.ResponseModel;
import com.miritro.feeleat.R;
import com.miritro.feeleat.modal.SpacialFridgeModal;
import com.miritro.feeleat.rest.ApiInterface;
import com.miritro.feeleat.utils.DataManager;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QRScanner_new extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Log tag for the raw text and barcode format printed by handleResult.
     */
    private static final String TAG = "LION";
    /**
     * Set to this activity in initUI; used as the context for drawables and for the tick overlay.
     */
    Context context;
    /**
     * Scanner view that both decodes codes and hosts the tick overlay; started in initUI and
     * onResume, stopped in onPause.
     */
    private ZXingScannerView mScaaner;
    private TextView mCloseView, mScanMessage, mProductName;
    private ImageView mScanImage;
    private LinearLayout mBackArrow;
    /**
     * Cancellable HUD shown from handleResult while a scanned code is handled; each server branch
     * dismisses it in its callbacks.
     */
    public KProgressHUD progDailog;
    /**
     * Separate, non-cancellable HUD for stock and destock submissions, built lazily by
     * createDialog the first time Stocking or Destoking runs.
     */
    private KProgressHUD mProgress;
    /**
     * Set to "stock" or "destock" only after a successful submission, so the next OK in DialogBox
     * returns "-99" and finishes; DialogBox resets the flag to empty there.
     */
    private String stock = "", Dstock = "";
    /**
     * Holds "incorrect" after a rejected code or submission and "resume" after a rejected
     * attendance mark; DialogBox checks "resume" before anything else. Nothing resets it, so the
     * latest value stays in force for later dialogs.
     */
    private String modalIncorrectResponse = "";
    /**
     * Prompt text from the "str" extra; the space default is replaced in onCreate before initUI
     * reads it.
     */
    private String mStr = " ";
    private String mStr_type = " ";
    /**
     * Null when the extra is absent, which means a plain scan: handleResult returns the raw text
     * and the back arrow stays hidden.
     */
    private String mRequestCode = " ";
    /**
     * Chooses the Close action: "2" submits stock and "1" submits destock.
     */
    private String mApiType = " ";
    /**
     * Limits the scan image choice to the first initUI call.
     */
    private boolean mIsfirst = true;

    /**
     * Binds the views, prepares progDailog and starts the camera; it reads mStr and mStr_type, so
     * onCreate must set them first.
     */
    void initUI() {
        context = QRScanner_new.this;
        mScaaner = findViewById(R.id.sccaner_view);
        mCloseView = findViewById(R.id.close_text);
        mScanMessage = findViewById(R.id.scan_message);
        mProductName = findViewById(R.id.product_name);
        mScanImage = findViewById(R.id.scan_img);
        mBackArrow = findViewById(R.id.back_arrow);

        // Built here but shown only from handleResult and markAttendance.
        progDailog = KProgressHUD.create(QRScanner_new.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Without this registration the scanner has no receiver for decoded codes and handleResult
        // never runs.
        mScaaner.setResultHandler(this);
        mScaaner.setAutoFocus(true);
        try {
            // Relax the aspect tolerance on Huawei devices
            if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                mScaaner.setAspectTolerance(0.5f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mScaaner.startCamera();

        mScanMessage.setText(mStr);

        // A prompt containing "Veuillez" also relabels the close text to "Fermer"; any other
        // prompt leaves the layout's label.
        if (mStr.contains("Veuillez"))
            mCloseView.setText("Fermer");

        // Picks the scan image from str_type: "1" shows the fridge, "2" shows food, "4" hides the
        // image, and any other value, or none, shows the card.
        if (mIsfirst) {
            if ("1".equals(mStr_type))
                mScanImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.scan_fridge));
            else if ("2".equals(mStr_type))
                mScanImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.scan_food));
            else if ("4".equals(mStr_type))
                mScanImage.setVisibility(View.INVISIBLE);
            else
                mScanImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.scan_card));

            mIsfirst = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner_new);
        // Hides the action bar so the scanner view fills the screen.
        getSupportActionBar().hide();

        // Any of the four extras may be absent, which leaves that field null rather than at its
        // space default.
        Intent mIntent = getIntent();
        mStr = mIntent.getStringExtra("str");
        mStr_type = mIntent.getStringExtra("str_type");
        mApiType = mIntent.getStringExtra("mApiType");
        mRequestCode = mIntent.getStringExtra("requestCode");

        // Must follow the extras above, since initUI shows mStr and picks the image from
        // mStr_type.
        initUI();

        // The back arrow is offered only to callers that passed a request code.
        if (mRequestCode != null)
            mBackArrow.setVisibility(View.VISIBLE);
        else
            mBackArrow.setVisibility(View.GONE);

        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED with no data,
                // unlike the "-99" reply from onBackPressed and Close.
                finish();
            }
        });
        // Close either submits saved items or leaves. Trace: no request code gives "-99"; a
        // request code with no mApiType finishes with no result; for "2", both stock flags "1"
        // with non-empty data calls Stocking, flags present but not both "1", or empty data, gives
        // "-99", and either flag null finishes with no result. "1" does the same with the destock
        // flags and Destoking.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot submit the same items twice; DialogBox's
                // OK or Stocking's failure path turns it back on. For an mApiType other than "1"
                // or "2" no branch runs and it stays disabled.
                mCloseView.setClickable(false);
                if (mRequestCode !=null) {
                    if (mApiType!=null) {
                        if (mApiType.equals("2")) {
                            if (DataManager.getInstance().getStockisItem() != null && DataManager.getInstance().getStockisItemScaned() != null) {
                                if (DataManager.getInstance().getStockisItem().equals("1") && DataManager.getInstance().getStockisItemScaned().equals("1")) {
                                    if (mApiType.equals("2")) {
                                        if (!DataManager.getInstance().getData().isEmpty()) {
                                            Stocking();
                                        } else {
                                            // "-99" is the reply used here, by onBackPressed and
                                            // after a successful submission; it carries no scanned
                                            // code.
                                            Intent data = new Intent();


                                            data.putExtra("keyName", "-99");

                                            setResult(RESULT_OK, data);
                                            finish();

                                        }
                                    }
                                }else {
                                    Intent data = new Intent();


                                    data.putExtra("keyName", "-99");

                                    setResult(RESULT_OK, data);
                                    finish();

                                }
                            }
                            else {
                                finish();
                            }
                        }
                        // Checked after the stock branch rather than as an else; the two values
                        // exclude each other, so at most one branch runs.
                        if(mApiType .equals("1")){
                            if (DataManager.getInstance().getDestockisItem()!=null && DataManager.getInstance().getDestockisItemScaned()!=null){
                                if (DataManager.getInstance().getDestockisItem().equals("1") && DataManager.getInstance().getDestockisItemScaned().equals("1")){
                                    if (mApiType .equals("1")){
                                        if(!DataManager.getInstance().getData().isEmpty()){
                                            Destoking();

                                        }
                                        else {
                                            Intent data = new Intent();


                                            data.putExtra("keyName", "-99");

                                            setResult(RESULT_OK, data);
                                            finish();

                                        }

                                    }
                                }
                                else {
                                    Intent data = new Intent();


                                    data.putExtra("keyName", "-99");

                                    setResult(RESULT_OK, data);
                                    finish();

                                }
                            }
                            else {
                                finish();
                            }
                        }

                    }
                    else {
                    finish(); }
                }
                else {
                    Intent data = new Intent();


                    data.putExtra("keyName", "-99");

                    setResult(RESULT_OK, data);
                    finish();
                }
            }

        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering the handler and restarting the camera is also how the callbacks resume
        // scanning after a rejected code, by calling this method directly.
        mScaaner.setResultHandler(this);
        mScaaner.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground.
        mScaaner.stopCamera();
    }

    /**
     * Receives each decoded code, overlays a tick, shows progDailog and routes by mRequestCode;
     * only the three server request codes keep the activity open while a reply is awaited.
     */
    @Override
    public void handleResult(Result result) {


        Log.v(TAG, result.getText()); // Prints scan results

        Log.v(TAG, result.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        // The screen size in pixels centres the 150 px tick: on a 1080 by 1920 display it lands at
        // x 465, y 885, so its middle sits at 540, 960.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        ImageView imgView = new ImageView(context);
        progDailog.show();
        imgView.setImageResource(R.drawable.tick);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                150, 150
        );

        imgView.setX((width / 2) - (75 ));
        imgView.setY((height / 2) - (75 ));


        imgView.setLayoutParams(layoutParams);
        // The tick is added to the scanner view itself, over the camera preview.
        mScaaner.addView(imgView);

        if (mRequestCode != null) {
            // String.valueOf(result) uses ZXing's Result.toString, which yields the decoded text,
            // the same string getText returns below.
            if (mRequestCode.equals("fridgeScan"))
                checkFridge(String.valueOf(result));
            else if (mRequestCode.equals("ProductScan"))
                checkProduct(String.valueOf(result));
            else if (mRequestCode.equals("markAttendance"))
                markAttendance(String.valueOf(result));
            else {
                // Unknown request codes behave like a plain scan and return the text at once.
                Intent data = new Intent();
                data.putExtra("keyName", result.getText());
                setResult(RESULT_OK, data);
                progDailog.dismiss();
                finish();
            }
        } else {
            Intent data = new Intent();
            data.putExtra("keyName", result.getText());
            setResult(RESULT_OK, data);
            progDailog.dismiss();
            finish();
        }

    }

    /**
     * Asks the server whether the scanned code names a fridge. Return 1 stores whether it is
     * special, as the string "true" or "false" later sent by Stocking and Destoking, and returns
     * "100" with sub key "1" and the code; return 0 shows the server's message and resumes
     * scanning.
     */
    void checkFridge(String modal) {
        // A new Retrofit instance and OkHttp client are built on every call; nothing is shared
        // between requests.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://service.example/app/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<SpacialFridgeModal> call = apiService.checkSpacialFridge("check-fridge", modal);

        call.enqueue(new retrofit2.Callback<SpacialFridgeModal>() {
            @Override
            public void onResponse(Call<SpacialFridgeModal> call, Response<SpacialFridgeModal> response) {
                Log.d("sasas", String.valueOf(response));
                SpacialFridgeModal mSpacialFridgeModal = response.body();
                // An error status carries no body: handled as a failure.
                if (mSpacialFridgeModal == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (mSpacialFridgeModal.getReturn() == 1) {

                    if (mSpacialFridgeModal.getIsSpecial()) {
                        DataManager.getInstance().setSpacialFridge("true");
                    } else {
                        DataManager.getInstance().setSpacialFridge("false");
                    }

                    Intent intent = new Intent();
                    intent.putExtra("keyName", "100");
                    intent.putExtra("keySubName", "1");
                    intent.putExtra("value", modal);

                    setResult(RESULT_OK, intent);
                    progDailog.dismiss();
                    finish();
                } else if (mSpacialFridgeModal.getReturn() == 0) {
                    // Marks the rejection; with no stock flags set, DialogBox's OK then just
                    // dismisses and re-enables Close while scanning has already resumed.
                    modalIncorrectResponse =  "incorrect";
                    mScaaner.setFocusable(true);
                    onResume();
                    DialogBox(mSpacialFridgeModal.getMsg());
                    progDailog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SpacialFridgeModal> call, Throwable t) {
                Log.d("sasas", String.valueOf(t));
                // As after a rejection: scanning resumes and a message says why.
                mScaaner.setFocusable(true);
                onResume();
                DialogBox("Something went wrong! Please try again!");
                progDailog.dismiss();
            }
        });
    }

    /**
     * Validates a scanned product code. Return 1 shows the decoded product name and, one second
     * later, returns "100" with sub key "2" and the code; return 0 resumes scanning and shows the
     * server's message.
     */
    void checkProduct(final String product) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://service.example/app/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<ProductValidateModel> call = apiService.checkBarcode("check-product-code", product);

        call.enqueue(new retrofit2.Callback<ProductValidateModel>() {
            @Override
            public void onResponse(Call<ProductValidateModel> call, Response<ProductValidateModel> response) {
                // Dismissed before the body is checked, so every reply path, including the
                // null-body failure, leaves the HUD hidden.
                progDailog.dismiss();
                Log.d("sasas", String.valueOf(response));
                ProductValidateModel mProductValidateModel = response.body();
                if (mProductValidateModel == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (mProductValidateModel.getReturn() == 1) {
                    mProductName.setVisibility(View.VISIBLE);
                    // The name arrives entity-escaped, so it is decoded twice: the first pass
                    // turns "&amp;eacute;" into "&eacute;" and the second renders it as "é". A
                    // single pass would show the entity text.
                    mProductName.setText(Html.fromHtml(Html.fromHtml(mProductValidateModel.getData().getProductName()).toString()));
                    // Retrofit delivers callbacks on the main thread on Android, so this Handler
                    // posts to the main looper; the one-second delay keeps the product name on
                    // screen before the activity closes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("keyName", "100");
                            intent.putExtra("keySubName", "2");
                            intent.putExtra("value", product);

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 1000);

                } else if (mProductValidateModel.getReturn() == 0) {
                    mScaaner.setFocusable(true);
                    onResume();
                    modalIncorrectResponse = "incorrect";
                    DialogBox(mProductValidateModel.getMsg());

                }
            }

            @Override
            public void onFailure(Call<ProductValidateModel> call, Throwable t) {
                Log.d("sasas", String.valueOf(t));
                progDailog.dismiss();
                mScaaner.setFocusable(true);
                onResume();
                DialogBox("Something went wrong! Please try again!");
            }
        });
    }

    /**
     * Sends the scanned code with the employee id from DataManager and the platform "android".
     * Return 1 returns, after one second, only a "value" extra with the code and no "keyName"; any
     * other return shows the server's message in resume mode, so OK restarts scanning.
     */
    void markAttendance(final String code) {
        // progDailog is already showing from handleResult; showing it again keeps it up for this
        // request.
        progDailog.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://service.example/app/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseModel> call = apiService.markDriverAttendance("mark-driver-attendance", code, DataManager.getInstance().getEmpId(), "android");

        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel mAttendanceResponse = response.body();
                progDailog.dismiss();
                // A reply without a body only dismisses the HUD; no dialog is shown and scanning
                // is not resumed.
                if (mAttendanceResponse != null) {
                    if (mAttendanceResponse.getReturn() == 1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("value", code);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 1000);
                    } else {
                        modalIncorrectResponse = "resume";
                        DialogBox("" + (mAttendanceResponse.getMsg()));
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.d("7776", t.toString());
                progDailog.dismiss();
                // No flag is set here, so unless an earlier rejection left resume mode, OK only
                // dismisses the dialog and re-enables Close.
                DialogBox("Something went wrong! Please try again!");
            }
        });
    }

    /**
     * Returns "-99" as a normal result instead of cancelling, so the caller treats back the same
     * as leaving without a code; super is not called, so finish does the closing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("keyName", "-99");

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Submits the saved destock items. DataManager's data must be a JSON array whose entries are
     * arrays holding an object at index 1; each object's batch_id, quantity and barcode become
     * form fields keyed by the entry's index.
     */
    void Destoking() {
        if (mProgress==null){
            createDialog();
        }
        mProgress.show();

        // One map per field, each sent as its own set of form fields: map1 holds batch ids, map2
        // quantities and map3 barcodes.
        Map<String,String>map1=new HashMap<>();
        Map<String,String>map2=new HashMap<>();
        Map<String,String>map3=new HashMap<>();

        String data=DataManager.getInstance().getData();
        if(!data.equals("")){
            try {
                final JSONArray obj = new JSONArray(data);
                Log.d("rrr", String.valueOf(obj));
                // Example: data [[0,{"batch_id":"7","quantity":"2","barcode":"123"}]] gives
                // destock_items[0][batchId]=7, destock_items[0][quantity]=2 and
                // destock_items[0][barcode]=123. A missing field is simply absent for that index.
                for (int i = 0; i < obj.length(); i++) {

                    if(obj.getJSONArray(i).getJSONObject(1).has("batch_id")){
                        map1.put("destock_items["+i+"][batchId]",obj.getJSONArray(i).getJSONObject(1).getString("batch_id"));
                    }

                    if(obj.getJSONArray(i).getJSONObject(1).has("barcode")){
                        map3.put("destock_items["+i+"][barcode]",obj.getJSONArray(i).getJSONObject(1).getString("barcode"));
                    }
                    if(obj.getJSONArray(i).getJSONObject(1).has("quantity")){
                        map2.put("destock_items["+i+"][quantity]",obj.getJSONArray(i).getJSONObject(1).getString("quantity"));
                    }
                }
                Log.d("My App", obj.toString());
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + data + "\"");
            }
        }
        // Plain client kept as the fallback when the TLS setup below throws one of the caught
        // exceptions.
        OkHttpClient client = new OkHttpClient();
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance
                    (TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The IllegalStateException is not among the caught types, so it propagates out of
            // Destoking.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // The socket factory is paired with its trust manager, as OkHttp's builder requires.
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

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example/app/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        // Along with the maps it sends the employee id, current fridge, visit id and the
        // special-fridge flag stored by checkFridge, all read from DataManager at call time.
        Call<ResponseModel> call = apiService.checkDes("merchandiser_fridge_destock", map1,map2,map3,DataManager.getInstance().getEmpId(),DataManager.getInstance().getMerchandiserFridge(),DataManager.getInstance().getVisitId(), DataManager.getInstance().getSpacialFridge());
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                Log.d("sdsd", String.valueOf(response));
                ResponseModel mStockResponse = response.body();
                if (mStockResponse == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Dstock is set before the dialog so OK returns "-99" and finishes; the flags and
                // data are cleared so the same items cannot be sent again.
                if (mStockResponse.getReturn()==1){
                    Dstock="destock";
                    DialogBox(mStockResponse.getMsg());
                    DataManager.getInstance().setDestockisItemScaned("");
                    DataManager.getInstance().setDestockisItem("");
                    DataManager.getInstance().setData("");
                }
                else {
                        modalIncorrectResponse=  "incorrect";
                     DialogBox(mStockResponse.getMsg());
                }


            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                Log.d("sdsd", String.valueOf(t));

                // A network failure keeps the saved scan data, and the dialog's OK re-enables
                // Close, so the same destock can be retried.
                DialogBox("Something went wrong! Please try again!");

            }
        });
    }

    /**
     * Uses the same parsing, TLS client and form layout as Destoking, with stock_items keys and
     * the add-stock action; it differs in when the saved data is cleared and in how failures are
     * reported.
     */
    void Stocking() {
        if (mProgress==null){
            createDialog();
        }
        mProgress.show();

        Map<String,String>map1=new HashMap<>();
        Map<String,String>map2=new HashMap<>();
        Map<String,String>map3=new HashMap<>();

        String data=DataManager.getInstance().getData();
        if(!data.equals("")){
            try {
                final JSONArray obj = new JSONArray(data);
                Log.d("rrr", String.valueOf(obj));
                for (int i = 0; i < obj.length(); i++) {

                    if(obj.getJSONArray(i).getJSONObject(1).has("batch_id")){
                        map1.put("stock_items["+i+"][batchId]",obj.getJSONArray(i).getJSONObject(1).getString("batch_id"));
                    }

                    if(obj.getJSONArray(i).getJSONObject(1).has("barcode")){
                        map3.put("stock_items["+i+"][barcode]",obj.getJSONArray(i).getJSONObject(1).getString("barcode"));
                    }
                    if(obj.getJSONArray(i).getJSONObject(1).has("quantity")){
                        map2.put("stock_items["+i+"][quantity]",obj.getJSONArray(i).getJSONObject(1).getString("quantity"));
                    }
                }
                Log.d("My App", obj.toString());
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + data + "\"");
            }
        }
        OkHttpClient client = new OkHttpClient();
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance
                    (TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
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

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example/app/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        // Takes the same DataManager values as the destock request.
        Call<ResponseModel> call = apiService.addStock("merchandiser_fridge_add_stock", map1,map2,map3,DataManager.getInstance().getEmpId(),DataManager.getInstance().getMerchandiserFridge(),DataManager.getInstance().getVisitId(), DataManager.getInstance().getSpacialFridge());
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                Log.d("sdsd", String.valueOf(response));
                // An error status carries no body: handled as a failure, keeping the saved data.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Unlike destocking, the saved scan data and both flags are cleared on any server
                // reply with a body, before the body is read. A rejected stock therefore cannot be resent from
                // this screen.
                DataManager.getInstance().setStockisItemScaned("");
                DataManager.getInstance().setStockisItem("");
                DataManager.getInstance().setData("");
                ResponseModel mStockResponse = response.body();
                if (mStockResponse.getReturn()==1){
                    DialogBox(mStockResponse.getMsg());
                    // Setting stock after DialogBox still works, because the flag is read only
                    // when OK is tapped.
                    stock="stock";
                }
                else {
                    // The saved data was already cleared above, so once OK re-enables Close, a tap
                    // on Close returns "-99" rather than resubmitting.
                    modalIncorrectResponse=  "incorrect";
                    DialogBox(mStockResponse.getMsg());
                }


            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                if (mProgress != null) {
                    mProgress.dismiss();
                } Log.d("sdsd", String.valueOf(t));
                // Failures show a toast instead of a dialog, so Close is re-enabled here directly
                // rather than by DialogBox.
                mCloseView.setClickable(true);
                Toast.makeText(QRScanner_new.this, "Please Scane Product", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a message with a single OK whose action depends on the state left by the callbacks,
     * checked in order: resume mode restarts scanning; with neither stock nor Dstock set it
     * dismisses and re-enables Close; otherwise it returns "-99" and finishes, clearing the flag.
     */
    void DialogBox(String s) {
        final Dialog dialog = new Dialog(QRScanner_new.this);
        dialog.setContentView(R.layout.dialog_box);
        // Transparent window background so only the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv = dialog.findViewById(R.id.tv_dialog);
        RelativeLayout ok = dialog.findViewById(R.id.yes);
        tv.setText(s);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume mode comes first, so after a rejected attendance mark OK never reaches
                // the stock checks.
                if (modalIncorrectResponse.equals("resume")){
                    dialog.dismiss();
                    mScaaner.setFocusable(true);
                    onResume();
                }else
                if (stock.equals("") && Dstock.equals("")) {
                    dialog.dismiss();
                    mCloseView.setClickable(true);
                } else if (stock.equals("stock")){
                    Intent data = new Intent();


                    data.putExtra("keyName", "-99");

                    setResult(RESULT_OK, data);
                    stock="";
                    dialog.dismiss();
                    finish();
                }
                else if(Dstock.equals("destock")){
                    Intent data = new Intent();


                    data.putExtra("keyName", "-99");

                    setResult(RESULT_OK, data);
                    Dstock="";
                    dialog.dismiss();
                    finish();
                }
                else if(modalIncorrectResponse.equals("incorrect")){
                    dialog.dismiss();
                }
            }
        });
        // Back presses and outside touches cannot close it, so the user leaves through OK and its
        // action runs.
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Builds the non-cancellable HUD used by Stocking and Destoking, so it cannot be dismissed
     * while a submission is pending.
     */
    void createDialog() {
        mProgress = KProgressHUD.create(QRScanner_new.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

}
