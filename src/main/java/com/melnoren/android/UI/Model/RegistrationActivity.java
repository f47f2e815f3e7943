/*
 * Base activity of the registration wizard, whose steps share one static UserInfo that outlives
 * each screen. Opening a screen with the change-commute action sets a flag for the whole chain.
 * When a session is active, that screen also replaces the shared info with the one the session
 * reports. setInfo starts a fresh registration and clears that flag.
 */
package com.melnoren.android.UI.Model;

import android.os.Bundle;

import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;

/**
 * Base of the registration and change-commute wizard. Every step fills in the same shared
 * UserInfo, which getInfo() returns and setInfo() replaces.
 */
public class RegistrationActivity extends CPABaseActivity {

    /**
     * Action of the first screen of the change-commute chain; the later screens get plain intents.
     */
    public static final String CHANGE_COMMUTE_ACTION = "changecommute";

    /**
     * This is static so it survives moving between step activities. It starts as an empty UserInfo
     * until setInfo or a change-commute start replaces it.
     */
    private static UserInfo info = new UserInfo();

    /**
     * Shared by every step: set when a screen opens with the "changecommute" action, cleared when
     * a new registration info is set.
     */
    protected static boolean isChangingCommute = false;

    public static void setInfo(UserInfo userInfo) {
        info = userInfo;
        isChangingCommute = false;
    }

    public static UserInfo getInfo() {
        return info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changing the commute edits the active session's info, so the steps start from the
        // current addresses and times.
        if (CHANGE_COMMUTE_ACTION.equals(getIntent().getAction())) {
            isChangingCommute = true;
            // Without an active session, the flag is still set but the info from earlier steps or
            // setInfo stays.
            if (SessionManager.getActiveSessionInfo() != null) {
                info = SessionManager.getActiveSessionInfo();
            }
        }
    }
}
