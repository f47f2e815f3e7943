/*
 * A payment card entry: number text, expiry text, id and default flag.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class CardModel {
    @SerializedName("cardId")
    int cardId;
    @SerializedName("creditCardNumber")
    String creditCardNumber;
    @SerializedName("creditCardExpiration")
    String creditCardExpiration;
    @SerializedName("default")
    int isDefault;


    public String getLastNumbers() {
        return creditCardNumber;
    }

    public String getExpiration() {
        // Requires a '/' in the text; keeps the part before it and the last two characters after
        // it, so "12/1234" becomes "12/34" and "12/34" stays unchanged.
        String[] splitted = creditCardExpiration.split("/");
        return splitted[0] + "/" + splitted[1].substring(Math.max(0, splitted[1].length()-2), Math.max(0, splitted[1].length()));
    }

    public boolean isDefault() {
        return isDefault == 1;
    }

    public int getCardId() {
        return cardId;
    }
}
