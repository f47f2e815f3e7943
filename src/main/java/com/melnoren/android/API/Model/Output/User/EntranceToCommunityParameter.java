/*
 * Request body naming a community by id together with a password, sent with the session token held
 * by BaseParameter. Gson writes them under the keys communityId and password.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class EntranceToCommunityParameter extends BaseParameter {

    @SerializedName("communityId")
    int communityId;

    @SerializedName("password")
    String password;

    public EntranceToCommunityParameter(String token, int communityId, String password) {
        super(token);
        this.communityId = communityId;
        this.password = password;
    }
}
