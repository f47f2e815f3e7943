/*
 * Charge payload made of the token, a card id and an integer amount; the amount is copied without
 * scaling or checking, so zero or negative values are sent as given.
 */
package com.melnoren.android.API.Model.Output.Booking;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class PayByCreditCardParameter extends BaseParameter {

    public PayByCreditCardParameter ( String token , int cardId , int amount )
    {
        super ( token );
        this.cardId = cardId;
        this.amount = amount;
    }

    @SerializedName ( "cardId" ) int cardId;
    @SerializedName ( "amount" ) int amount;
}
