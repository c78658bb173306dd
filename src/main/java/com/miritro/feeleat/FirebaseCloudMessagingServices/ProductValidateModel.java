package com.miritro.feeleat.FirebaseCloudMessagingServices;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to check-product-code: the usual "return" and "msg", and for a known barcode the
 * product under "data".
 */
public class ProductValidateModel extends ResponseModel {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** Entity-escaped, as the portal writes it. */
        @SerializedName("product_name")
        private String productName;

        public String getProductName() {
            return productName;
        }
    }
}
