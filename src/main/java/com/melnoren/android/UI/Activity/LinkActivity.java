/*
 * Turns an incoming link or intent into a launch of SplashActivity, then finishes at once.
 * processData reads the "action" query parameter from the intent's data URI, or the intent's own
 * action if that is missing. For known actions it copies the action, and for some a numeric "date"
 * or "id", onto the new intent. A number found in the URI wins over the same key in the incoming
 * extras. The new intent clears the task, so SplashActivity starts a fresh task and this activity
 * leaves nothing behind.
 */
package com.melnoren.android.UI.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Utils.CPALog;

public class LinkActivity extends Activity implements CPAAPIConstants {
    final static String LOG_TAG = "LinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All work happens in onCreate; the activity never shows a layout.
        processData(getIntent());
    }

    void processData(Intent inputIntent) {
        String action = null;
        Uri data = inputIntent.getData();

        if (data != null) {
            // A URI without an action parameter yields null here, and the next check then fills it
            // from the intent's action.
            action = data.getQueryParameter("action");
        } else {
            action = inputIntent.getAction();
        }

        if (action == null) {
            action = inputIntent.getAction();
        }

        Bundle bundle = inputIntent.getExtras();

        CPALog.d(LOG_TAG, "Action : " + action);

        Intent intent = new Intent(this, SplashActivity.class);

        // NEW_TASK together with CLEAR_TASK removes every activity already in the task before
        // SplashActivity starts, so the link always lands on a fresh stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A null action (no parameter and no intent action) skips the switch, and SplashActivity
        // is started with no action or extras.
        if (action != null) {
            switch (action) {
                case "day": {
                    intent.setAction(action);

                    String date = null;

                    if (data != null) {
                        date = data.getQueryParameter("date");
                    }

                    Log.d(LOG_TAG, "Date : " + date);

                    // The pattern allows one to nine digits, so the value is at most 999999999 and
                    // fits in an int. For example "123" becomes 123, while "-5" or a ten-digit
                    // string fails the match and falls back to the extras.
                    if (date != null && date.matches("\\d{1,9}")) {
                        int dateValue = Integer.valueOf(date);

                        intent.putExtra("date", dateValue);
                    } else {
                        // The -1 default tells a missing key from a stored one, so an extra whose
                        // value is itself -1 is never forwarded.
                        if (bundle != null && bundle.getInt("date", -1) != -1) {
                            intent.putExtra("date", bundle.getInt("date"));
                        }
                    }
                }
                break;
                case "pending": {
                    intent.setAction(action);

                    String ride = null;

                    if (data != null) {
                        // "pending", "buddy" and "chat" all read the same "id" parameter and
                        // forward it under the same extra key; only the action string tells them
                        // apart.
                        ride = data.getQueryParameter("id");
                    }

                    Log.d(LOG_TAG, "Ride : " + ride);

                    if (ride != null && ride.matches("\\d{1,9}")) {
                        int rideId = Integer.valueOf(ride);

                        intent.putExtra("id", rideId);
                    } else {
                        if (bundle != null && bundle.getInt("id", -1) != -1) {
                            intent.putExtra("id", bundle.getInt("id"));
                        }
                    }
                }
                break;
                case "buddy": {
                    intent.setAction(action);

                    String userId = null;

                    if (data != null) {
                        userId = data.getQueryParameter("id");
                    }

                    Log.d(LOG_TAG, "Buddy : " + userId);

                    if (userId != null && userId.matches("\\d{1,9}")) {
                        int buddyId = Integer.valueOf(userId);

                        intent.putExtra("id", buddyId);
                    } else {
                        if (bundle != null && bundle.getInt("id", -1) != -1) {
                            intent.putExtra("id", bundle.getInt("id"));
                        }
                    }
                }
                break;
                case "profile": {
                    // This case and the later ones carry no extras; only the action string is
                    // passed on.
                    intent.setAction(action);
                }
                break;
                case "chat": {
                    intent.setAction(action);

                    String userId = null;

                    if (data != null) {
                        userId = data.getQueryParameter("id");
                    }

                    if (userId != null && userId.matches("\\d{1,9}")) {
                        int buddyId = Integer.valueOf(userId);

                        intent.putExtra("id", buddyId);
                    } else {
                        if (bundle != null && bundle.getInt("id", -1) != -1) {
                            intent.putExtra("id", bundle.getInt("id"));
                        }
                    }
                }
                break;
                case "free": {
                    intent.setAction(action);
                }
                break;
                case "now": {
                    intent.setAction(action);
                }
                break;
                case "commute": {
                    intent.setAction(action);
                }
                break;
                case "payment": {
                    intent.setAction(action);
                }
                break;
                case "credit": {
                    intent.setAction(action);
                }
                break;
                default:
                    // An unknown action is logged and the intent goes out with no action set, so
                    // SplashActivity still opens.
                    CPALog.e(LOG_TAG, "Unknown action " + action);
                    break;
            }
        }

        // finish follows startActivity, so this activity leaves the back stack whether or not the
        // action was recognised.
        startActivity(intent);

        finish();
    }
}
