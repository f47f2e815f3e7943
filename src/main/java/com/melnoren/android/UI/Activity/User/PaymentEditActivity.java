/*
 * Lists the saved credit cards from DataStorage and deletes one after the user confirms. The list
 * is rebuilt from the cached cards on create and on every resume. A successful delete asks
 * SessionManager to fetch the card list again, and the list is rebuilt only when that fetch
 * succeeds. A failure at either step shows the server's description as a toast.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Adapter.PaymentEditListAdapter;
import com.melnoren.android.UI.Interfaces.OnListItemClickListener;
import com.melnoren.android.UI.Model.CPABaseActivity;

public class PaymentEditActivity extends CPABaseActivity
        implements OnListItemClickListener
{
    ListView listView;
    DataStorage ds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_payment_edit_activity);

        ds = DataStorage.getInstance();
        listView = (ListView) findViewById(R.id.listView);

        updateActivity();
        setHomeButtonVisibility(true);
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so the list is built twice at start, and it shows any
        // change to the cached cards on return.
        super.onResume();
        updateActivity();
    }

    @Override
    public void updateActivity() {
        // A new adapter each time, with the activity passed in as the row click listener.
        listView.setAdapter(new PaymentEditListAdapter(this, ds.getCardModels(), this));
    }

    /**
     * The view is rebuilt only after a successful fetch; on failure it keeps showing the rows it
     * had.
     */
    void updateData(){
        SessionManager.updateCreditCardList(new TypedCallback<GetCreditCardsInputModel>() {
            @Override
            public void onRequestComplete(boolean result, GetCreditCardsInputModel model, String description) {
                if (result) updateActivity();
                else Toast.makeText(PaymentEditActivity.this, description, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemClick(final int index) {

        AlertDialogBuilder.CreateSimpleAlert(this, getString(R.string.delete_credit_card_alert_message))
                .setPositiveButton(R.string.confirm_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // index is looked up in the cached list when Confirm is pressed, not when
                        // the row was tapped, and the card id found there is the one removed.
                        ApiHelper.removeCreditCardRequest(ds.getCardModels().get(index).getCardId(), new TypedCallback<BaseInputModel>() {
                            @Override
                            public void onRequestComplete(boolean result, BaseInputModel model, String description) {
                                if (result) updateData();
                                else Toast.makeText(PaymentEditActivity.this, description, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog and sends nothing.
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
