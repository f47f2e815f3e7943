/*
 * Holds the user id and confirmation code that Gson reads from a sign-up response; the getters
 * return both fields as stored.
 */
package com.melnoren.android.API.Model.Input.Registration;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class SignUpInputModel extends BaseInputModel {

    /**
     * An absent key leaves this at 0, because an int cannot hold null.
     */
    @SerializedName("userId")
    int userId;
    @SerializedName("confirmationCode")
    String confirmationCode;

    public int getUserId(){
        return userId;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }
}
