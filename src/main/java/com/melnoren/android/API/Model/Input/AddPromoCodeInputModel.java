/*
 * Gson-mapped promo code reply whose type and sum both stay as the raw JSON strings and are
 * returned as they are.
 */
package com.melnoren.android.API.Model.Input;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class AddPromoCodeInputModel extends BaseInputModel {
    @SerializedName("promoType")
    String promoType;
    @SerializedName("promoSum")
    String promoSum;

    public String getPromoType() {
        return promoType;
    }

    public String getPromoSum() {
        return promoSum;
    }
}
