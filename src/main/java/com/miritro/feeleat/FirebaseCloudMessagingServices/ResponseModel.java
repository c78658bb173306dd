package com.miritro.feeleat.FirebaseCloudMessagingServices;

import com.google.gson.annotations.SerializedName;

/**
 * The portal's usual reply: "return" is 1 when the form was accepted, 0 when refused, and "msg"
 * says why.
 */
public class ResponseModel {
    @SerializedName("return")
    private int mReturn;
    @SerializedName("msg")
    private String msg;

    public int getReturn() {
        return mReturn;
    }

    public String getMsg() {
        return msg;
    }
}
