/*
 * Shows the signed-in user's buddies in a list, fetches them again on every resume and caches them
 * in DataStorage, and sets the action bar's chat badge and bell icon from a separate
 * notification-count request. onCreate records whether the launching intent had the action
 * "buddy". After the next successful list load, that flag opens the detail screen once for the
 * intent's "id" extra, if that id is in the loaded list. Tapping a row opens a detail screen
 * chosen by user type. For type 1 users, a toggle sends an enable or disable operation and reloads
 * the list when it succeeds.
 */
package com.melnoren.android.UI.Activity.Buddys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.API.Model.Input.GetBuddyListInputModel;
import com.melnoren.android.API.Model.Input.User.GetNotificationsCountInputModel;
import com.melnoren.android.API.Model.Operation;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.NotificationsActivity;
import com.melnoren.android.UI.Activity.User.CarActivity;
import com.melnoren.android.UI.Activity.User.FreeCreditActivity;
import com.melnoren.android.UI.Activity.User.PaymentOptionsActivity;
import com.melnoren.android.UI.Activity.User.UserCreditsActivity;
import com.melnoren.android.UI.Adapter.BuddyListAdapter;
import com.melnoren.android.UI.Model.NavigationActivity;
import com.melnoren.android.UI.Widget.MenuHelper;
import com.melnoren.android.UI.Widget.TextInCircle;

import java.util.ArrayList;
import java.util.List;

public class BuddyListActivity extends NavigationActivity implements BuddyListAdapter.OnBuddyClickListener {

    ListView listView;
    /**
     * Replaced as a whole by each successful list response; updateList, checkBuddylistContains and
     * openBuddyDetails all work from this current value.
     */
    List<BuddyModel> buddys = new ArrayList<>();
    DataStorage dataStorage;
    /**
     * Set once in onCreate and cleared on first use, so a "buddy" intent opens details at most
     * once even though updateActivity runs on every resume and after every toggle.
     */
    boolean needToOpenDetails = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddylist_activity);
        dataStorage = DataStorage.getInstance();

        initialize();

        // onResume runs after onCreate, so the flag is set before the list request starts and
        // before its callback can read it.
        needToOpenDetails = getIntent() != null && "buddy".equals(getIntent().getAction());
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateActivity();
    }

    void initialize() {
        listView = (ListView) findViewById(R.id.listView);
   }

    @Override
    public void updateActivity() {
        // userInfo comes from the parent class; when it is null, no request is sent and the menu
        // is not rebuilt.
        if (userInfo != null) {
            // set user avatar
            CPAUtils.downloadUserImage(userInfo.getImageUrl(), (ImageView) menuHelper.findViewById(R.id.avatarImageView));

            TypedCallback<GetBuddyListInputModel> callback = new TypedCallback<GetBuddyListInputModel>() {
                @Override
                public void onRequestComplete(boolean success, GetBuddyListInputModel inputModel, String msg) {
                    if (success) {
                        // The fresh list goes into DataStorage before the adapter is rebuilt, so
                        // the shared cache and the screen show the same list.
                        buddys = inputModel.getBuddyList();
                        dataStorage.setBuddyList(buddys);

                        updateList();

                        if (needToOpenDetails) {
                            needToOpenDetails = false;
                            // -1 means no id was given; checkBuddylistContains(-1) is false unless
                            // some buddy really has user id -1, so a missing extra opens nothing.
                            int id = -1;
                            if (getIntent().getExtras() != null)
                                id = getIntent().getExtras().getInt("id", -1);

                            // Opening only ids that are in the list keeps a stale or foreign id
                            // from opening a detail screen.
                            if (checkBuddylistContains(id))
                                openBuddyDetails(id);
                        }
                    } else {

                        Toast.makeText(BuddyListActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            };

            // Drivers (0) and passengers (1) use different endpoints but share one callback; for
            // any other type no list is requested.
            switch (userInfo.getType()) {
                case 0:
                    ApiHelper.getDriverBuddyListRequest(callback);
                    break;
                case 1:
                    ApiHelper.getPassengerBuddyListRequest(callback);
                    break;
            }
            ApiHelper.getCountAllUserNotificationsRequest(new TypedCallback<GetNotificationsCountInputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, GetNotificationsCountInputModel inputModel, String msg) {
                    // notificationsCountTextView is assigned in customizeActionBar only when an
                    // action bar exists, hence the null check before the response is used.
                    if (notificationsCountTextView != null && isSuccess) {
                        DataStorage.getInstance().setLastNotifications(inputModel);
                        int chatCount = inputModel.getChatNotificationCount();

                        // Only chat notifications feed the badge number, for example 3 shows "3",
                        // while the bell turns red when the general notification count is above
                        // zero.
                        if (chatCount > 0) {
                            notificationsCountTextView.setVisibility(View.VISIBLE);
                            notificationsCountTextView.setText(Integer.toString(chatCount));
                        } else {
                            notificationsCountTextView.setVisibility(View.INVISIBLE);
                        }

                        if (inputModel.getNotificationCount() >0) {
                            notificatinButton.setImageResource(R.drawable.icon_bell_red);
                        } else {
                            notificatinButton.setImageResource(R.drawable.icon_bell_darkgrey);
                        }
                    }
                }
            });

            initiMenu();
        }
    }

    void initiMenu()
    {

        ((TextView) menuHelper.findViewById(R.id.nameTextView)).setText(userInfo.getFirstName());
        CPAUtils.downloadUserImage(userInfo.getImageUrl(), (ImageView) menuHelper.findViewById(R.id.avatarImageView));

        // build menu items and add
        ((ListView) menuHelper.findViewById(R.id.menuListView)).setAdapter(MenuHelper
                .createNavigationAdapter(this,
                        userInfo.getType(), selectedItem,
                        userInfo.isInCorpCommunity()));
    }

    void updateList() {
        // Setting a new adapter resets the scroll, so the first visible row is saved first and
        // restored afterwards.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(new BuddyListAdapter(buddys, this, userInfo.getType(), this));
        listView.setSelection(position);
    }

    @Override
    protected void customizeActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {

            // The current title is read before the custom view replaces the default bar, then
            // copied into cpa_title.
            CharSequence title = actionBar.getTitle();

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_buddylist);

            this.title = (TextView) findViewById(R.id.cpa_title);
            this.title.setText(title);

            actionBarView = actionBar.getCustomView();
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            ImageButton menuButton = (ImageButton) findViewById(R.id.cpa_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (menuHelper != null) {
                        // If the menu is open, the button toggles it; otherwise it shows it, in
                        // both cases with animation set to true.
                        if (menuHelper.isMenuShowing()) {
                            menuHelper.toggle(true);
                        } else {
                            menuHelper.showMenu(true);
                        }

                    }
                }
            });

            notificatinButton = (ImageButton) findViewById(R.id.cpa_notification);
            notificatinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuddyListActivity.this, NotificationsActivity.class);
                    startActivity(intent);
                }
            });

            // These action-bar widgets are stored in inherited fields that updateActivity's
            // notification callback writes to.
            notificationsCountTextView = (TextInCircle) findViewById(R.id.notificationsCountTextView);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    public void onNavigationItemClick(int position, AdapterView<?> adapterView, View view) {
        super.onNavigationItemClick(position, adapterView, view);

        // The switch tests the clicked row's view id, not position, so menu rows must carry ids 0
        // to 8 for these cases to match. Cases 2 and 3 act only for type 0 and case 6 only for
        // type 1; case 1 reloads this screen; 4 and 7 both open free credit.
        switch (view.getId()) {
            case 0:
                startActivity(new Intent(this, CommunityActivity.class));
                break;
            case 1:
                updateActivity();
                break;
            case 2:
                if (userInfo.getType() == 0) {
                    startActivity(new Intent(this, UserCreditsActivity.class));
                }
                break;
            case 3:
                if (userInfo.getType() == 0) {
                    startActivity(new Intent(this, CarActivity.class));
                }
                break;
            case 6:
                if (userInfo.getType() == 1) {
                    startActivity(new Intent(this, PaymentOptionsActivity.class));
                }
                break;
            case 4:
            case 7:
                startActivity(new Intent(this, FreeCreditActivity.class));
                break;
            case 5:
                MixpanelHelper.trackEvent("help");
                // Logs a "help" event, then opens the help_url string in a viewer that handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
                break;
            case 8:
                SessionManager.closeSession(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBuddyClick(BuddyModel buddy) {
        openBuddyDetails(buddy.getUserId());
    }

    @Override
    public void onBuddyEnableClick(BuddyModel buddy) {
        // Only type 1 users can enable or disable buddies; for other types the tap is ignored.
        if (userInfo != null && userInfo.getType() == 1)
        {
            // The command flips the buddy's current state: an enabled buddy sends "disable", a
            // disabled one sends "enable".
            String command = buddy.isEnabled()? "disable" : "enable";
            ApiHelper.modifyPassengerBuddyRequest(
                    new Operation[]{new Operation(command, buddy.getUserId())},
                    new TypedCallback<BaseInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, BaseInputModel inputModel, String msg) {
                            if (success) {
                                // The whole list is fetched again, not patched in place, so the
                                // row shows the state the server returns.
                                updateActivity();
                            } else {
                                Toast.makeText(BuddyListActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Linear scan over the current list by user id; an empty list returns false.
     */
    boolean checkBuddylistContains(int id)
    {
        for (BuddyModel b : buddys)
        {
            if(id == b.getUserId())
                return true;
        }

        return false;
    }

    void openBuddyDetails(int userId)
    {
        // Uses the same type mapping as the list request: type 0 opens the passenger view and type
        // 1 the driver view, each given the id as "sender_user_id"; other types open nothing.
        switch (userInfo.getType()) {
            case 0:
                Intent intent = new Intent(this, BuddyViewPassengerActivity.class);
                intent.putExtra("sender_user_id", userId);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(this, BuddyViewDriverActivity.class);
                intent.putExtra("sender_user_id", userId);
                startActivity(intent);
                break;
        }
    }
}
