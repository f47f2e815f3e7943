/*
 * Request body naming one card by its id, together with the session token passed to BaseParameter.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class BasicCreditCardParameter extends BaseParameter {

    @SerializedName("cardId") int cardId;

    public BasicCreditCardParameter(String token, int cardId) {
        super(token);
        this.cardId = cardId;
    }
}
