package com.miritro.feeleat.modal;

import com.google.gson.annotations.SerializedName;
import com.miritro.feeleat.FirebaseCloudMessagingServices.ResponseModel;

/**
 * The reply to check-fridge: the usual "return" and "msg", and whether the fridge is a special
 * one.
 */
public class SpacialFridgeModal extends ResponseModel {
    @SerializedName("is_special")
    private boolean isSpecial;

    public boolean getIsSpecial() {
        return isSpecial;
    }
}
