/*
 * Uploads the images queued in DataManager's shared list, together with the current visit id, in
 * one save.php request. Each start builds a fresh Retrofit client and enqueues the call, so the
 * visit id and image list must be filled before the service is started. The reply, delivered on
 * the main thread, shows the server message, empties the shared list and stops the service.
 */
package com.miritro.feeleat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.miritro.feeleat.FirebaseCloudMessagingServices.ResponseModel;
import com.miritro.feeleat.rest.ApiInterface;
import com.miritro.feeleat.utils.DataManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Started service that uploads the images queued in DataManager for the current visit. It stops
 * itself only after a reply with a body arrives.
 */
public class ImageUploadService extends Service {
    /**
     * Returning null means clients cannot bind, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("IBinder", String.valueOf(intent));
        return null;
    }
    @Override
    public void onCreate() {

        Log.d("CREATE", "MSD");
    }

    /**
     * The default onStartCommand still calls onStart. Exceptions thrown while the request is being
     * set up are only logged here, so a bad start does not crash the app.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try {
            checkImageFridge();
            Log.d("top", String.valueOf(startId));
        } catch (
                Exception e) {
            e.printStackTrace();
            Log.d("catch", String.valueOf(e));
        }
        Log.d("onStart", String.valueOf(startId));
    }


    @Override
    public void onDestroy() {
        Log.d("onDestroy", "12121");
        super.onDestroy();
    }
    void checkImageFridge() {

        Map<String, String> data = new HashMap<>();

        // Keys follow list order: two queued images become "images[0]" and "images[1]". An empty
        // list sends only form and visit_id.
        for (int i = 0; i < DataManager.getInstance().getmImageList().size(); i++) {

            data.put("images[" + i + "]", DataManager.getInstance().getmImageList().get(i));

        }
        // A new client and Retrofit instance are built on every start, and nothing is cached
        // between uploads.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseModel> addProduct = apiService.checkImagefridge("add-fridge_images", DataManager.getInstance().getVisitId(), data);
        // On Android, Retrofit delivers this callback on the main thread, which the Toast below
        // requires.
        addProduct.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Log.d("responce", String.valueOf(response.code()));
                ResponseModel data = response.body();
                // An error status carries no body: the upload failed, as in onFailure.
                if (data == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                 Toast.makeText(ImageUploadService.this, data.getMsg(), Toast.LENGTH_LONG).show();
                // The list is cleared only on a reply with a body. On failure the images stay
                // queued and the service keeps running.
                DataManager.getInstance().getmImageList().clear();
                stopSelf();

            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.d("falure", String.valueOf(t));
            }
        });
    }
}
