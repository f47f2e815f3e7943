/*
 * Start-up screen: clears the app cache, logs build information and signing-certificate digests,
 * and saves the extras of any non-launcher intent in DataStorage. It then asks the server for its
 * API version. On success, route either resumes the saved session or opens PrehomeActivity; on
 * failure, ServerUnavailableActivity opens. Every activity started from here fades in and out, and
 * the back button does nothing.
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.GetApiVersionInputModel;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.BlockScreens.ServerUnavailableActivity;
import com.melnoren.android.UI.Model.CPABaseActivity;

import java.security.MessageDigest;

public class SplashActivity extends CPABaseActivity {

    final String INFO_LOG_TAG = "MelnoRenBuild";

    /**
     * Logs a Base64 SHA digest of each signing certificate. Any exception only prints a stack
     * trace and start-up goes on.
     */
    void writeInfoToLog() {
        CPALog.d(INFO_LOG_TAG, "Build version : 1.3");

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(INFO_LOG_TAG, "Key : " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Left empty so the base class's empty-user-info handling doesn't run on this screen.
     */
    @Override
    protected void processEmptyUserInfo() {

    }

    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Сборка контента
        setContentView(R.layout.splash_activity);

        // Удаление кэша приложения
        CPAUtils.deleteCache(getApplicationContext());

        // Анимация лоадера
        progressBar = findViewById(R.id.progressBar);

        writeInfoToLog();

        String action = null;
        if (getIntent() != null)
            action = getIntent().getAction();


        // Extras are stored only for an explicit action other than ACTION_MAIN; a null action and
        // a plain launcher start are skipped.
        if ((action != null) && !Intent.ACTION_MAIN.equals(action)) {
           DataStorage.getInstance().setBundle(getIntent().getExtras());
        }

        // The server is asked first: when it can't be reached, the block screen shows instead.
        ApiHelper.getApiVersionRequest(new TypedCallback<GetApiVersionInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetApiVersionInputModel result, String error) {
                if (success) {
                    route();
                } else {
                    startActivity(new Intent(SplashActivity.this, ServerUnavailableActivity.class));
                }
            }
        });
    }

    /**
     * The saved user info decides the path. The spinner is visible only while the saved session
     * continues, and it gets the original intent's action and extras.
     */
    void route() {
        // Проверка есть ли активная сессия. Если есть, входим в приложение автоматически
        if (SessionManager.readSavedUserInfo() != null) {
            progressBar.setVisibility(View.VISIBLE);
            SessionManager.continueSession(this, getIntent().getAction(), getIntent().getExtras());
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(this, PrehomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Back is ignored, so the user can't leave while start-up is running.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Each start override applies the same fade transition right after the activity is started.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
     }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
