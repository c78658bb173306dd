package com.miritro.feeleat.modal;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to check-fridge: the usual "return" and "msg", and whether the fridge is a special
 * one.
 */
public class SpacialFridgeModal {
    @SerializedName("return")
    private int mReturn;
    @SerializedName("msg")
    private String msg;
    @SerializedName("is_special")
    private boolean isSpecial;

    public int getReturn() {
        return mReturn;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getIsSpecial() {
        return isSpecial;
    }
}
