/*
 * Lets the user edit their list of interests as removable tags. The interests list is kept in step
 * with the tag widget: adding appends to both, and deleting removes the same position from both.
 * Any add or delete sets the updated flag, and finish sends the joined list to the server only
 * when that flag is set.
 */
package com.melnoren.android.UI.Activity.User;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.Widget.TagView.OnTagDeleteListener;
import com.melnoren.android.UI.Widget.TagView.Tag;
import com.melnoren.android.UI.Widget.TagView.TagView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserInterestsActivity extends CPABaseActivity {

    TagView tagGroup;
    EditText editText;
    UserInfo userInfo;
    List<String> interests = new ArrayList<String>();
    /**
     * Set by any add or delete; while it is false, finish closes without a request.
     */
    boolean updated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interests);
        setHomeButtonVisibility(true);

        tagGroup = (TagView) findViewById(R.id.tagView);
        tagGroup = (TagView) findViewById(R.id.tag_group);
        editText = (EditText) findViewById(R.id.editText);
        // An IME_NULL action, as produced by the Enter key, adds the typed interest; returning
        // true consumes every editor action, so any other action does nothing.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_NULL) {
                    putInterest();
                }
                return true;
            }
        });

        ImageView imageButton = (ImageView) findViewById(R.id.imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putInterest();
            }
        });

        tagGroup.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(final TagView view, final Tag tag, final int position) {
                // Removing the same position from both the list and the widget keeps their indexes
                // aligned for later deletes.
                updated = true;
                interests.remove(position);
                tagGroup.remove(position);
            }
        });

        userInfo = SessionManager.getActiveSessionInfo();
        // Both the list and the tags are filled from the session info only when it has at least
        // one interest.
        if (userInfo != null && userInfo.getInterests().length > 0) {
            Collections.addAll(interests, userInfo.getInterests());
            updateWidget();
        }

    }

    void putInterest() {
        // Surrounding spaces are trimmed, so " hiking " becomes "hiking" and text made only of
        // spaces is ignored; the field is cleared only when an interest is kept.
        String interest = editText.getText().toString().trim();
        if(!interest.isEmpty()) {
            updated = true;
            editText.setText("");

            interests.add(interest);
            tagGroup.addTag(new Tag(interest));
        }

    }

    void updateWidget() {
        tagGroup.addTags(userInfo.getInterests());
    }

    @Override
    public void finish() {
        if (!updated) {
            super.finish();
            return;
        }

        // The list is joined by CPAUtils.arrayToString and stored in the session info, which the
        // request then reads back.
        String joined = CPAUtils.arrayToString(interests);
        userInfo.setInterests(joined);

        ApiHelper.setUserInterestsRequest(userInfo.getInterests(), new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String errorData) {
                if (!success) {
                    Toast.makeText(UserInterestsActivity.this, errorData, Toast.LENGTH_LONG).show();
                }
                // The screen closes once the server answers, after a toast if the request failed.
                UserInterestsActivity.super.finish();
            }
        });
    }
}
