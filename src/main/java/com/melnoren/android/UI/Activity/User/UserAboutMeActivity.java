/*
 * Lets the user view and edit the free-text "about" section of their profile. The text is loaded
 * from the session info on creation, and an empty section shows an add prompt that reveals the
 * editor when tapped. Changes are saved only when the screen closes, through the override of
 * finish.
 */
package com.melnoren.android.UI.Activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class UserAboutMeActivity extends CPABaseActivity  {

    UserInfo info;
    TextView addTextView;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_aboutme);
        setHomeButtonVisibility(true);
        info = SessionManager.getActiveSessionInfo();
        addTextView = (TextView) findViewById(R.id.addTextView);
        addTextView.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.editText);
        if(info != null) {
            editText.setText(info.getAbout());
            // An empty about text shows only the prompt; otherwise the editor appears with the
            // cursor placed after the last character.
            if (info.getAbout().isEmpty()) {
                addTextView.setVisibility(View.VISIBLE);
                editText.setVisibility(View.INVISIBLE);
            } else {
                addTextView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Swaps the prompt for the editor and focuses it so the user can type at once.
        if(v.getId() == R.id.addTextView) {
            addTextView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            CPAUtils.requestFocus(editText);
        }
    }

    @Override
    public void finish() {
        // Without session info, or with unchanged text, the screen closes at once without a request.
        if(this.info == null || this.info.getAbout().equals(editText.getText().toString())) {
            super.finish();
            return;
        }
        // The session copy is updated before the request is sent, so it holds the new text even if
        // the server rejects it.
        this.info.setAbout(editText.getText().toString());
        ApiHelper.setUserAboutRequest(this.info.getAbout(), new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String errorData) {
                if(!success) {
                    Toast.makeText(UserAboutMeActivity.this, errorData, Toast.LENGTH_LONG).show();
                }
                // The screen closes only once the server answers, whether or not the request
                // succeeded; a failure is shown as a toast first.
                UserAboutMeActivity.super.finish();
            }
        });
    }
}
