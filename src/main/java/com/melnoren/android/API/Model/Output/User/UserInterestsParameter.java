/*
 * Request body carrying the user's interests as one string, sent with the session token handed to
 * BaseParameter.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class UserInterestsParameter extends BaseParameter {
    @SerializedName("interests")
    String interests;

    public UserInterestsParameter(String token, String interests) {
        super(token);
        this.interests = interests;
    }
}
