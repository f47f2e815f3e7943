/*
 * Carries the confirmation code and user id that Gson reads from the "confirmationCode" and
 * "userId" keys; both getters return their fields unchanged.
 */
package com.melnoren.android.API.Model.Input.Registration;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class SendVerifySMSInputModel extends BaseInputModel {

    @SerializedName("confirmationCode")
    String confirmationCode;

    /**
     * A primitive int, so a missing "userId" key leaves it at 0 instead of null.
     */
    @SerializedName("userId")
    int userId;

    public String getConfirmationCode() {
        return confirmationCode;
    }
    public int getUserId() {
        return userId;
    }

}
