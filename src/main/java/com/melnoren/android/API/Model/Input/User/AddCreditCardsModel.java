/*
 * Reads the card id that Gson finds under "cardId"; getCardId returns it, or 0 when the key is
 * absent.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class AddCreditCardsModel extends BaseInputModel {

    @SerializedName(value = "cardId")
    int cardId;

    public int getCardId() {
        return cardId;
    }
}
