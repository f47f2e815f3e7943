/*
 * Gson-mapped reply holding apiVersion as an int; if the JSON omits it, the value stays 0.
 */
package com.melnoren.android.API.Model.Input;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class GetApiVersionInputModel extends BaseInputModel {
    @SerializedName("apiVersion")
    int apiVersion;

    public int getApiVersion() {
        return apiVersion;
    }
}
