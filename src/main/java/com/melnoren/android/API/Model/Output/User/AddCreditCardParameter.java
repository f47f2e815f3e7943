/*
 * Request body holding a user id and card details, which Gson writes out under the listed JSON
 * keys. Unlike the token-based variant, it extends Parameter and carries the user id directly.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class AddCreditCardParameter extends Parameter {
    @SerializedName("userId") int userId;
    @SerializedName("creditCardNumber") String creditCardNumber;
    @SerializedName("creditCardExpiration") String creditCardExpiration;
    @SerializedName("creditCardToken") String creditCardToken;
    @SerializedName("inRegistration") int inRegistration;

    public AddCreditCardParameter(int userId, String creditCardNumber, String creditCardExpiration, String creditCardToken, boolean inRegistration) {
        this.userId = userId;
        this.creditCardNumber = creditCardNumber;
        this.creditCardExpiration = creditCardExpiration;
        this.creditCardToken = creditCardToken;
        // The flag is sent as an integer, so true becomes 1 and false becomes 0.
        this.inRegistration = inRegistration ? 1 : 0;
    }
}
