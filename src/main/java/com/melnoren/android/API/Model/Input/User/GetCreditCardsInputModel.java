/*
 * Holds the card list that Gson fills from the "cards" key; getCards returns the same list
 * reference, or null when the response has no such key.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CardModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCreditCardsInputModel extends BaseInputModel {

    @SerializedName(value = "cards")
    List<CardModel> cards;

    public List<CardModel> getCards() {
        return cards;
    }
}
