/*
 * Card request body built on BaseParameter: the constructor hands the token to the base class
 * first, then stores the card number, expiration and card token under their JSON keys.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class AddCreditCardParameterByToken extends BaseParameter {

    @SerializedName("creditCardNumber") String creditCardNumber;
    @SerializedName("creditCardExpiration") String creditCardExpiration;
    @SerializedName("creditCardToken") String creditCardToken;
    @SerializedName("inRegistration") int inRegistration;

    public AddCreditCardParameterByToken(String token, String creditCardNumber, String creditCardExpiration, String creditCardToken, boolean inRegistration) {
        super(token);
        this.creditCardNumber = creditCardNumber;
        this.creditCardExpiration = creditCardExpiration;
        this.creditCardToken = creditCardToken;
        // The boolean is sent as 1 or 0, as in AddCreditCardParameter.
        this.inRegistration = inRegistration ? 1 : 0;
    }
}
