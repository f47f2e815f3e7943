/*
 * Request body asking about one user, identified by userId, sent with the caller's session token
 * kept in BaseParameter.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class GetUserInfoParameter extends BaseParameter {
    @SerializedName("userId")
    int userId;

    public GetUserInfoParameter(String token, int userId) {
        super(token);
        this.userId = userId;
    }
}
