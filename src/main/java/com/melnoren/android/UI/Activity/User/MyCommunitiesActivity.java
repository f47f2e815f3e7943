/*
 * Lists the communities fetched from the server and turns each row's button into one of four
 * actions chosen by the community's flags: a blocking alert, joining, leaving, or an invite
 * dialog. Row clicks arrive through onButtonClick from CommunitiesListAdapter. Each successful
 * action ends in updateList, which can refresh the session's user info before it reloads the list.
 * The invite dialog is started for a result, and tempModel keeps the community it was opened for
 * so onActivityResult can decide whether the reload needs that refresh.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CommunityModel;
import com.melnoren.android.API.Model.Input.User.GetAllCommunitysInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.Blurred.BlurredInviteCommunityDialogActivity;
import com.melnoren.android.UI.Adapter.CommunitiesListAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MyCommunitiesActivity extends CPABaseActivity
        implements CommunitiesListAdapter.OnButtonClickListener
{
    /**
     * Request code for the invite dialog; onActivityResult acts only on results that carry it.
     */
    final int DIALOG_REQUEST = 123;

    /**
     * Replaced whole on each successful fetch, and a new adapter is built around the new list
     * instead of updating the old one.
     */
    List<CommunityModel> communityModelList = new ArrayList<>();

    ListView listView;

    /**
     * Community whose invite dialog was opened last; it is set only in the last branch of
     * onButtonClick, before the dialog starts.
     */
    CommunityModel tempModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communities_activity);

        listView = (ListView)findViewById(R.id.listView);

        setHomeButtonVisibility(true);
        updateList();
    }

    void updateList(){
        updateList(false);
    }

    /**
     * With true, user info is refreshed first and its callback calls back in with false, so the
     * community request follows the refresh whether or not the refresh succeeded. With false, a
     * successful response replaces the list and the adapter, and a failure only shows the server's
     * description as a toast and keeps the old rows.
     */
    void updateList(boolean needToUpdateUserInfo){

        if (needToUpdateUserInfo){
            SessionManager.updateUserInfo(new TypedCallback<GetUserInfoInputModel>() {
                @Override
                public void onRequestComplete(boolean result, GetUserInfoInputModel model, String description) {
                    updateList(false);
                }
            });
        }
        else {
            ApiHelper.getAllCommunitiesRequest(new TypedCallback<GetAllCommunitysInputModel>() {
                @Override
                public void onRequestComplete(boolean result, GetAllCommunitysInputModel model, String description) {
                    if (result){
                        communityModelList = model.getCommunities();
                        listView.setAdapter(new CommunitiesListAdapter(MyCommunitiesActivity.this, communityModelList, MyCommunitiesActivity.this));
                    }
                    else Toast.makeText(MyCommunitiesActivity.this, description, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DIALOG_REQUEST && resultCode == RESULT_OK){
            // Only a confirmed dialog reloads the list. A corporate community also refreshes user
            // info first, as does one lost when this screen was recreated.
            updateList(tempModel == null || tempModel.isCorporation());
        }
    }

    @Override
    public void onButtonClick(View v, final CommunityModel model) {

        // Branch order matters: a corporate community the user is not invited to is blocked while
        // bookings are active even if it is also public, so the join branch never sees that case.
        if (model.isCorporation() && !model.isInvited() && DataStorage.getInstance().hasActiveBookings()){

            AlertDialogBuilder.blurredAlert(this, null,
                    CPAUtils.format(getString(R.string.entering_corp_community_with_pending_rides_alert_message_format), model.getName()),
                    getString(R.string.got_it_button_text));

        }
        else if (model.isPublic() && !model.isInvited()){
            // Public and not invited: join directly, with an empty string as the second argument.
            // On success a corporate join also shows an information alert, and only a corporate
            // join refreshes user info before the reload.
            ApiHelper.entranceToCommunityRequest(model.getId(), "", new TypedCallback<BaseInputModel>() {
                @Override
                public void onRequestComplete(boolean result, BaseInputModel model1, String description) {
                    if (result){
                        if (model.isCorporation())
                            AlertDialogBuilder.blurredAlert( MyCommunitiesActivity.this, null,
                                    CPAUtils.format(getString(R.string.corp_community_information_alert_label_format), model.getName()),
                                    getString(R.string.button_text_ok_caps) );

                        updateList(model.isCorporation());
                    }
                    else Toast.makeText(MyCommunitiesActivity.this, description, Toast.LENGTH_LONG).show();
                }
            });
        }
        else if (model.isInvited()){
            // Reached for any invited community, public or not; leaving reloads the list the same
            // way.
            ApiHelper.leaveCommunityRequest(model.getId(), new TypedCallback<BaseInputModel>() {
                @Override
                public void onRequestComplete(boolean result, BaseInputModel model1, String description) {
                    if (result) updateList(model.isCorporation());
                    else Toast.makeText(MyCommunitiesActivity.this, description, Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            // The remaining case is a non-public community the user is not invited to. Its details
            // go to the dialog as extras, and tempModel keeps it for onActivityResult.
            tempModel = model;
            final Intent intent = new Intent(this, BlurredInviteCommunityDialogActivity.class);
            intent.putExtra("name", model.getName());
            intent.putExtra("image", model.getImage());
            intent.putExtra("community_id", model.getId());
            intent.putExtra("domain", model.getEmailDomain());
            intent.putExtra("corp", model.isCorporation());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The dialog starts only after BlurBehind finishes, with the default animation turned
            // off by the flag and replaced by a fade.
            BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    startActivityForResult(intent, DIALOG_REQUEST);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            });
        }



    }
}
