/*
 * Request body combining a community id and an email address with the session token. Gson writes
 * them as communityId and email.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class GetCommunityPasswordParameter extends BaseParameter {

    @SerializedName("communityId")
    int communityId;

    @SerializedName("email")
    String email;

    public GetCommunityPasswordParameter(String token, int communityId, String email) {
        super(token);
        this.communityId = communityId;
        this.email = email;
    }
}
