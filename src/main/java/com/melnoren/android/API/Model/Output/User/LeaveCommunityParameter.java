/*
 * Request body carrying just a community id, in addition to the session token passed to
 * BaseParameter.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class LeaveCommunityParameter extends BaseParameter {

    @SerializedName("communityId")
    int communityId;

    public LeaveCommunityParameter(String token, int communityId) {
        super(token);
        this.communityId = communityId;
    }
}
