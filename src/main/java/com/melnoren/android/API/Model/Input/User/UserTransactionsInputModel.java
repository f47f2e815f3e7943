/*
 * Pairs an int balance with the transaction list that Gson reads from the "balance" and
 * "transactions" keys. The getters return both as stored: the balance is 0 and the list null when
 * their keys are absent.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.TransactionModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserTransactionsInputModel extends BaseInputModel {


    @SerializedName("balance")
    int balance;
    @SerializedName("transactions")
    List<TransactionModel> transactions;

    public int getBalance() {
        return balance;
    }

    public List<TransactionModel> getTransactions() {
        return transactions;
    }
}
