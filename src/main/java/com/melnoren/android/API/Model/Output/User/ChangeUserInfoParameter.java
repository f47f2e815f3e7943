/*
 * Request body for a user-info change: Gson writes these three fields under their SerializedName
 * keys, alongside whatever BaseParameter writes for the token passed to super, and the values are
 * stored exactly as given.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

/**
 * Token plus the new first name, last name and e-mail, sent together with "editUserData".
 */
public class ChangeUserInfoParameter extends BaseParameter {

    @SerializedName("firstName")
    String firstName;

    @SerializedName("lastName")
    String lastName;

    @SerializedName("email")
    String email;

    public ChangeUserInfoParameter(String token, String firstName, String lastName, String email) {
        super(token);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
