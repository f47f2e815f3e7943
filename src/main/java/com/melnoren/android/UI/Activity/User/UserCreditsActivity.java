/*
 * Shows the user's credit balance and transaction history from the server and offers a cash-out.
 * Each updateActivity call shows a progress dialog, fetches the transactions, and fills the
 * balance, the button state and the list together from one reply. initialize must run first so
 * that those views exist when the callback writes into them.
 */
package com.melnoren.android.UI.Activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.User.UserTransactionsInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.UserCreditsListAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.ProgressDialogShower;

public class UserCreditsActivity extends CPABaseActivity {

    Button cashOutButton;
    TextView balanceTextView;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_credits);

        // Views are looked up before updateActivity, whose callback writes into them.
        initialize();
        updateActivity();
        setHomeButtonVisibility(true);
    }


    void initialize(){
        cashOutButton = (Button) findViewById(R.id.cashOutButton);
        cashOutButton.setOnClickListener(this);
        balanceTextView = (TextView) findViewById(R.id.balanceTextView);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
        ProgressDialogShower.show(this);
        ApiHelper.getUserTransactionsRequest(new TypedCallback<UserTransactionsInputModel>() {
            @Override
            public void onRequestComplete(boolean success, UserTransactionsInputModel result, String errorData) {
                ProgressDialogShower.dismiss();
                if(success){
                    // The balance is divided by 100 for display, so 2500 shows as "25 ".
                    balanceTextView.setText(CPAUtils.format("%d ", result.getBalance()/100));
                    // Cash-out is enabled only for a positive balance; zero or a negative balance
                    // disables it.
                    cashOutButton.setEnabled(result.getBalance() > 0);
                    // The list adapter is replaced on each load rather than updated in place.
                    listView.setAdapter(new UserCreditsListAdapter(UserCreditsActivity.this,
                            result.getTransactions()));
                } else {
                    Toast.makeText(UserCreditsActivity.this, errorData, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.cashOutButton){
            // The progress dialog covers the request and is dismissed before either outcome is
            // shown.
            ProgressDialogShower.show(this);
            ApiHelper.driverCashOutRequest(new TypedCallback<BaseInputModel>() {
                @Override
                public void onRequestComplete(boolean success, BaseInputModel result, String errorData) {
                    ProgressDialogShower.dismiss();
                    if(success){
                        // Success only shows a confirmation alert; the balance and the list keep
                        // their values until the next update.
                        AlertDialogBuilder.blurredAlert(UserCreditsActivity.this, null,
                                getString(R.string.cash_out_alert_message_text),
                                null, getString(R.string.button_text_ok_caps));
                    } else {
                        Toast.makeText(UserCreditsActivity.this, errorData, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
