/*
 * Declares the Retrofit endpoints the app posts to. Each is sent as a URL-encoded form and
 * resolved against the base URL of whichever Retrofit instance the caller builds, as
 * ImageUploadService does with DataManager.BASE_URL. Every method except updateDataTransStatus
 * posts to save.php and carries a "form" field naming the operation, so one script serves
 * attendance, barcode and fridge checks, image uploads, token saving and stock changes. The Gson
 * converter maps each reply into a model class or, where none is given, into a raw JsonObject.
 */
package com.miritro.feeleat.rest;

import com.google.gson.JsonObject;
import com.miritro.feeleat.FirebaseCloudMessagingServices.ProductValidateModel;
import com.miritro.feeleat.FirebaseCloudMessagingServices.ResponseModel;
import com.miritro.feeleat.modal.SpacialFridgeModal;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation at runtime, and a returned Call sends nothing until it is
 * executed or enqueued.
 */
public interface ApiInterface {

    /**
     * Posts to its own script rather than save.php and returns the reply untyped, so callers read
     * fields from the JsonObject themselves.
     */
    @FormUrlEncoded
    @POST("datatrans_success.php")
    Call<JsonObject> updateDataTransStatus(@Field("status") String status,
                                           @Field("isSaleTopup") String isSaleTopup,
                                           @Field("transactionId") String transactionId,
                                           @Field("errorMsg") String errorMsg);

    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> markDriverAttendance(@Field("form") String form, @Field("code") String code, @Field("employee_id") String employeeId, @Field("device") String device);

    @FormUrlEncoded
    @POST("save.php")
    Call<ProductValidateModel> checkBarcode(@Field("form") String form, @Field("barcode") String barcode);

    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> checkFridge(@Field("form") String form, @Field("model") String model);

    @FormUrlEncoded
    @POST("save.php")
    Call<SpacialFridgeModal> checkSpacialFridge(@Field("form") String form, @Field("model") String model);

    /**
     * Each map entry becomes its own form field, so callers key images as "images[0]", "images[1]"
     * and so on. ImageUploadService builds such a map from its queued list with form
     * "add-fridge_images". A null map key or value makes Retrofit reject the request.
     */
    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> checkImagefridge(@Field("form") String form, @Field("visit_id") String visit_id, @FieldMap Map<String, String> images);

    /**
     * Sends exactly one image, under the fixed key "images[0]".
     */
    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> addImageFridge(@Field("form") String add_fridge_images, @Field("images[0]") String image, @Field("visit_id") String visitID);

    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> saveToken(@Field("form") String saveToken, @Field("employee_id") String employee_id, @Field("token") String token, @Field("device") String device);

    @FormUrlEncoded
    @POST("save.php")
    Call<JsonObject> destockingFridge(@Field("form") String destocks, @Field("destock_items[0][batchId]") String batchid,
                                      @Field("destock_items[0][quantity]") String quantity,
                                      @Field("destock_items[0][barcode]") String barcode,
                                      @Field("employee_id") String employee_id,
                                      @Field("merchandiser_fridge") String MerchandiserFridge,
                                      @Field("visit_id") String visitid);


    @FormUrlEncoded
    @POST("save.php")
    Call<JsonObject> stockingFridge(@Field("form") String stocks, @Field("stock_items[0][batchId]") String batchid,
                                    @Field("stock_items[0][quantity]") String quantity,
                                    @Field("stock_items[0][barcode]") String barcode,
                                    @Field("employee_id") String employee_id,
                                    @Field("merchandiser_fridge") String MerchandiserFridge,
                                    @Field("visit_id") String visitid);


    /**
     * Entries from all three maps are written into one form body next to the named fields, so
     * their keys should differ from each other and from those fields.
     */
    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> addStock(@Field("form") String addStock,
                                 @FieldMap Map<String, String> StockItem,
                                 @FieldMap Map<String, String> StockItemScanned,
                                 @FieldMap Map<String, String> StockItemExtra,
                                 @Field("employee_id") String employee_id,
                                 @Field("merchandiser_fridge") String MerchandiserFridge,
                                 @Field("visit_id") String visit_id,
                                 @Field("is_special_fridge") String IsSpecialFridge);

    /**
     * Takes exactly the parameters of addStock and posts to the same script, so the two requests
     * differ only in the values the caller passes, such as "form".
     */
    @FormUrlEncoded
    @POST("save.php")
    Call<ResponseModel> checkDes(@Field("form") String addStock,
                                 @FieldMap Map<String, String> StockItem,
                                 @FieldMap Map<String, String> StockItemScanned,
                                 @FieldMap Map<String, String> StockItemExtra,
                                 @Field("employee_id") String employee_id,
                                 @Field("merchandiser_fridge") String MerchandiserFridge,
                                 @Field("visit_id") String visit_id,
                                 @Field("is_special_fridge") String IsSpecialFridge);

}
