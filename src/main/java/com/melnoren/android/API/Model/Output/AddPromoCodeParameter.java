/*
 * Builds a payload pairing a promo code with a user id, with no token; Gson writes each field
 * under its @SerializedName key.
 */
package com.melnoren.android.API.Model.Output;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class AddPromoCodeParameter extends Parameter
{

    public AddPromoCodeParameter ( String promoCode , int userId )
    {
        this.promoCode = promoCode;
        this.userId = userId;
    }

    @SerializedName ( "promoCode" )
    String promoCode;

    @SerializedName ( "userId" )
    int userId;
}
