/*
 * Outgoing request body pairing an action name with its Parameter object, named for Gson as
 * "action" and "parameters".
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class BaseOutputModel {
    @SerializedName("action")
    String action;
    @SerializedName("parameters")
    Parameter parameters;
    public BaseOutputModel(String action, Parameter parameter) {
        this.action = action;
        this.parameters = parameter;
    }
}
