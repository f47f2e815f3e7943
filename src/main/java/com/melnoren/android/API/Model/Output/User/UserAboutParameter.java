/*
 * Request body carrying a free-text about value, sent with the session token kept by
 * BaseParameter.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class UserAboutParameter extends BaseParameter {
    @SerializedName("about")
    String about;

    public UserAboutParameter(String token, String about) {
        super(token);
        this.about = about;
    }
}
