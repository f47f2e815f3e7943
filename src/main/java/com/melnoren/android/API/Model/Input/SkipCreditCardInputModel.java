/*
 * Gson-mapped reply whose skip int becomes a boolean in isSkip, where only 1 means skip.
 */
package com.melnoren.android.API.Model.Input;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class SkipCreditCardInputModel extends BaseInputModel {
    @SerializedName("skip")
    int skip;

    public boolean isSkip() {
        return skip == 1;
    }
}
