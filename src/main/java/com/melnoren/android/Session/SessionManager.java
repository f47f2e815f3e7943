/*
 * Holds the signed-in user as one static UserInfo and keeps the phone and password in shared
 * preferences so a session can be restored at the next launch. At startup readSavedUserInfo loads
 * the credentials, then continueSession signs in again through startNewSession,
 * loginOrContinueRegistration and getUserInfoAndStartSession, or goes straight to
 * CommunityActivity when a token is already held. Sign-in either resumes an unfinished
 * registration step or loads the profile and opens the community screen. closeSession and
 * forceCloseSession reverse this and return to PrehomeActivity, while the update methods refresh
 * profile and card data in place.
 */
package com.melnoren.android.Session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Model.Input.SignInInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.PrehomeActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.HomeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.DepartureLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.SignUpActivity;
import com.melnoren.android.UI.Activity.SmsVerificationActivity;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.ProgressDialogShower;

public abstract class SessionManager implements CPAAPIConstants {
    final static String LOG_TAG = "Session manager";
    final static String TAG_PHONE = "phone";
    final static String TAG_PASSWORD = "password";

    /**
     * The current session, read and changed by every method and callback here. Null means nobody
     * is signed in; a non-empty token means sign-in has completed.
     */
    static UserInfo sessionInfo;

    /**
     * Returns null unless both phone and password are stored. As a side effect it installs the
     * result as sessionInfo, and a UserInfo built here has no token, so a following
     * continueSession sends a fresh sign-in request.
     */
    static public UserInfo readSavedUserInfo() {
        UserInfo result = null;
        InternalStorageHelper instance = InternalStorageHelper.getInstance();
        String phone = instance.getPreferences().getString(TAG_PHONE, null);
        String password = instance.getPreferences().getString(TAG_PASSWORD, null);
        if (phone != null && password != null) {
            sessionInfo = new UserInfo()
                    .setPhone(phone)
                    .setPassword(password);
            result = sessionInfo;
        }
        return result;
    }

    static public UserInfo getActiveSessionInfo() {
        return sessionInfo;
    }

    /**
     * Chooses one of three paths: no session goes to PrehomeActivity, a session without a token
     * signs in again, and a session with a token opens CommunityActivity. The action and bundle
     * are only used on the sign-in path.
     */
    static public void continueSession(Activity activity, String action, Bundle bundle) {
        if (sessionInfo != null) {
            if (sessionInfo.getToken() == null || sessionInfo.getToken().isEmpty()) {
                startNewSession(activity, sessionInfo, action, bundle);
            } else {
                Intent prehomeIntent = new Intent(activity, CommunityActivity.class);
                // Clearing the task removes the calling screens from the back stack, so Back
                // cannot return to them.
                prehomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(prehomeIntent);
            }
        } else {
            final Intent prehomeIntent = new Intent(activity, PrehomeActivity.class);
            prehomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(prehomeIntent);
        }
    }

    /**
     * Ends the session locally without a logout request. Unlike closeSession it empties only the
     * card, booking, buddy and chat lists and the selected card instead of calling
     * DataStorage.clear.
     */
    static public void forceCloseSession(Activity activity) {
        sessionInfo = null;
        final InternalStorageHelper instance = InternalStorageHelper.getInstance();
        instance
                .getPreferences()
                .edit()
                .putString(TAG_PHONE, null)
                .putString(TAG_PASSWORD, null)
                .apply();

        DataStorage ds = DataStorage.getInstance();
        ds.getCardModels().clear();
        ds.getBookings().clear();
        ds.getBuddyList().clear();
        ds.getChatRooms().clear();
        ds.setSelectedCard(null);

        // A failure from BookingNowProcessor is only logged, so navigation to PrehomeActivity
        // still happens.
        try {
            if (BookingNowProcessor.getInstance().isNowProcessing()) {
                BookingNowProcessor.getInstance().stopNowProcessing();
            }
        } catch (Exception e) {
            CPALog.e(LOG_TAG, "Cannot get instance of BookingNowProcessor : " + e.getMessage());
        }

        MixpanelHelper.reset();

        final Intent prehomeIntent = new Intent(activity, PrehomeActivity.class);
        prehomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(prehomeIntent);
    }

    /**
     * Logs out on the server first and clears local state only when that succeeds; on failure the
     * session stays active and the server's message is shown.
     */
    static public void closeSession(final Activity activity) {
        ApiHelper.logoutRequest(new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, BaseInputModel result, String message) {
                if (isSuccess) {

                    // Cached user and car images are dropped so they are not reused after this
                    // user leaves.
                    CPAUtils.invalidateUserImageCache();
                    CPAUtils.invalidateCarImageCache();

                    sessionInfo = null;
                    final InternalStorageHelper instance = InternalStorageHelper.getInstance();
                    instance
                            .getPreferences()
                            .edit()
                            .putString(TAG_PHONE, null)
                            .putString(TAG_PASSWORD, null)
                            .apply();

                    DataStorage.getInstance().clear();

                    if(BookingNowProcessor.getInstance().isNowProcessing()) {
                        BookingNowProcessor.getInstance().stopNowProcessing();
                    }

                    // The logout event is tracked before reset so it is still recorded under the
                    // departing user's identity.
                    MixpanelHelper.trackEvent("logout");
                    MixpanelHelper.reset();

                    final Intent prehomeIntent = new Intent(activity, PrehomeActivity.class);
                    prehomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(prehomeIntent);
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Installs and persists a session without sending any sign-in request, replacing any session
     * already held.
     */
    static public void createSession(@NonNull UserInfo info) {
        if (sessionInfo != null) {
        }

        sessionInfo = info;
        final InternalStorageHelper instance = InternalStorageHelper.getInstance();
        instance
                .getPreferences()
                .edit()
                .putString(TAG_PHONE, sessionInfo.getPhone())
                .putString(TAG_PASSWORD, sessionInfo.getPassword())
                .apply();
    }

    static public boolean startNewSession(Activity startingActivity, UserInfo info) {
        return startNewSession(startingActivity, info, null, null);
    }

    /**
     * Always returns true because the outcome arrives later in the sign-in callback. The
     * credentials are saved before the request, so they remain stored even if sign-in then fails.
     */
    static public boolean startNewSession(final Activity startingActivity, UserInfo info, String action, Bundle bundle) {
        if (sessionInfo != null) {
        }

        sessionInfo = info;

        final InternalStorageHelper instance = InternalStorageHelper.getInstance();
        instance
                .getPreferences()
                .edit()
                .putString(TAG_PHONE, sessionInfo.getPhone())
                .putString(TAG_PASSWORD, sessionInfo.getPassword())
                .apply();

        // send login request and continue
        loginOrContinueRegistration(startingActivity, action, bundle);

        return true;
    }

    static void loginOrContinueRegistration(Activity activity) {
        loginOrContinueRegistration(activity, null, null);
    }

    /**
     * Reads the phone and password straight from sessionInfo, so a session must be installed
     * before calling.
     */
    static void loginOrContinueRegistration(final Activity activity, final String action, final Bundle bundle) {
        ApiHelper.signInRequest(activity,
                sessionInfo.phone,
                sessionInfo.password,
                new TypedCallback<SignInInputModel>() {
                    @Override
                    public void onRequestComplete(boolean isSuccess, SignInInputModel model, String message) {
                        // A session closed while the request was pending makes a successful
                        // response fall through to the failure branches.
                        if (isSuccess && sessionInfo != null) {
                            sessionInfo.setUserId(model.getUserId())
                                    .setType(model.getUserType())
                                    .setFreePoints(model.getFreePoints())
                                    .setAdditionalStatus(model.getAdditionalStatus())
                                    .setUnpaidDriverId(model.getUnpaidDriverId())
                                    .setUnpaidRideId(model.getUnpaidRideId())
                                    .setUnpaidRidePrice(model.getUnpaidRidePrice());

                            // status 223: blocked because the user has no buddies
                            sessionInfo.setIsBlockedCauseNoBuddies(model.getStatus() == 223);

                            // The server's user id becomes both the AppsFlyer customer id and the
                            // Mixpanel identity.
                            AppsFlyerLib.setCustomerUserId(Integer.toString(sessionInfo.getUserId()));
                            MixpanelHelper.identifyUserById(sessionInfo.getUserId());

                            // A non-null user status means registration is unfinished; no token is
                            // stored on this path, so a later continueSession will sign in again.
                            if (model.getUserStatus() != null) {
                                // continue registration
                                Log.i(LOG_TAG, "Continue registration...");
                                ProgressDialogShower.dismiss();
                                sessionInfo
                                        .setFirstName(model.getFirstName())
                                        .setLastName(model.getLastName())
                                        .setEmail(model.getEmail())
                                        .setGender(model.getGender());
                                RegistrationActivity.setInfo(sessionInfo);
                                continueRegistration(activity, model);
                            } else {
                                // just login
                                Log.i(LOG_TAG, "Login...");
                                sessionInfo.setToken(model.getToken());
                                getUserInfoAndStartSession(activity, action, bundle);
                            }
                        } else if (SplashActivity.class.equals(activity.getClass())) {
                            Intent prehomeIntent = new Intent(activity, PrehomeActivity.class);
                            prehomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(prehomeIntent);
                        } else {
                            ProgressDialogShower.dismiss();
                            // A failure to show the toast is only logged so it cannot escape the
                            // callback.
                            try {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                CPALog.d(LOG_TAG, e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    static void continueRegistration(Activity activity, SignInInputModel model) {
        Intent intent;
        // Maps the registration step to its screen; for example "profile_set" with user type 1
        // opens DepartureLocationSelectionActivity with the action "continue_registration".
        // "blocked" and unknown values start nothing, leaving the user on the current screen.
        switch (model.getUserStatus()) {
            case "registered":
                intent = new Intent(activity, SmsVerificationActivity.class);
                activity.startActivity(intent);
                break;
            case "verified":
                intent = new Intent(activity, SignUpActivity.class);
                activity.startActivity(intent);
                break;
            case "profile_set":
                // user type 0 is a driver
                if (model.getUserType() == 0) {
                    intent = new Intent(activity, HomeLocationSelectionActivity.class);
                } else {
                    intent = new Intent(activity, DepartureLocationSelectionActivity.class);
                }
                intent.setAction("continue_registration");
                activity.startActivity(intent);
                break;
            case "blocked":
                break;
            default:
        }
    }

    /**
     * Loads the full profile into sessionInfo and then opens CommunityActivity, forwarding the
     * caller's action as the intent action and its bundle as the "bundle" extra.
     */
    static void getUserInfoAndStartSession(final Activity base, final String action, final Bundle bundle) {
        ApiHelper.getUserInfoRequest(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, GetUserInfoInputModel result, String message) {
                // The progress dialog is dismissed on both outcomes before anything else happens.
                ProgressDialogShower.dismiss();
                if (isSuccess) {
                    fillUserInfo(result);

                    MixpanelHelper.fillCurrentPeople(sessionInfo);

                    Intent prehomeIntent = new Intent(base, CommunityActivity.class);
                    prehomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    prehomeIntent.setAction(action);
                    prehomeIntent.putExtra("bundle", bundle);
                    base.startActivity(prehomeIntent);
                } else {
                    Toast.makeText(base, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Silent refresh: failures leave sessionInfo unchanged and show nothing.
     */
    static public void updateUserInfo() {
        ApiHelper.getUserInfoRequest(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, GetUserInfoInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (isSuccess) {
                    fillUserInfo(result);
                }
            }
        });
    }

    static public void updateUserInfo(@NonNull final Context context) {
        ApiHelper.getUserInfoRequest(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, GetUserInfoInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (isSuccess) {
                    fillUserInfo(result);
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The callback, when given, always runs and runs after fillUserInfo, so on success it already
     * sees the updated sessionInfo.
     */
    static public void updateUserInfo(@Nullable final TypedCallback<GetUserInfoInputModel> callback) {
        ApiHelper.getUserInfoRequest(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, GetUserInfoInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (isSuccess) {
                    fillUserInfo(result);
                }
                if (callback != null) {
                    callback.onRequestComplete(isSuccess, result, message);
                }
            }
        });
    }

    /**
     * Writes the current phone and password of sessionInfo back to preferences, so it must only be
     * called while a session exists.
     */
    static public void updateSession() {
        final InternalStorageHelper instance = InternalStorageHelper.getInstance();
        instance
                .getPreferences()
                .edit()
                .putString(TAG_PHONE, sessionInfo.getPhone())
                .putString(TAG_PASSWORD, sessionInfo.getPassword())
                .apply();
    }

    /**
     * Copies the profile fields into the live session; nothing happens if the session was closed
     * while the request was pending. The morning ride cost is stored both as the price and as the
     * morning cost.
     */
    static private void fillUserInfo(GetUserInfoInputModel model) {
        if (sessionInfo != null) {
            sessionInfo.setFirstName(model.getFirstName())
                    .setLastName(model.getLastName())
                    .setGender(model.getGender())
                    .setImageUrl(model.getAvatarUrl())
                    .setEmail(model.getEmail())
                    .setAbout(model.getAbout())
                    .setInterests(model.getInterests())
                    .setRegDate(model.getRegDate())
                    .setCo2saved(model.getCo2saved())
                    .setRides(model.getRides())
                    .setRating(model.getRating())
                    .setCommunities(model.getCommunities())
                    .setPromoCode(model.getPromo())

                    .setTimeMorning(model.getTimeMorning())
                    .setTimeMorningStart(model.getTimeMorningStart())
                    .setTimeMorningEnd(model.getTimeMorningEnd())

                    .setTimeEvening(model.getTimeEvening())
                    .setTimeEveningStart(model.getTimeEveningStart())
                    .setTimeEveningEnd(model.getTimeEveningEnd())

                    .setWomanOnly(model.getWomanOnly())
                    .setCarWifi(model.getCarWifi())
                    .setNoSmoking(model.getNoSmoking())
                    .setProDriver(model.getProDriver())
                    .setCarPhotoUrl(model.getCarPhotoUrl())

                    .setFirstAddress(model.getHomeAddress())
                    .setFirstLocation(model.getHomeGps())

                    .setSecondAddress(model.getWorkAddress())
                    .setSecondLocation(model.getWorkGps())

                    .setDaysOfWeek(model.getDaysOfWeek())

                    .setPrice(model.getMorningRideCost())
                    .setMorningRideCost(model.getMorningRideCost())
                    .setEveningRideCost(model.getEveningRideCost())

                    .setFreePoints(model.getFreePoints())
                    .setBuddiesStatus(model.getBuddiesStatus())
                    .setCorpCommunityId(model.getCorpCommunityId())
                    .setMorningPolygon(model.getMorningPolygon())
                    .setEveningPolygon(model.getEveningPolygon())
            ;
        }
    }

    /**
     * Replaces the stored card list and selects the last card flagged default; for cards A
     * (default), B, C (default) the selection ends as C. If no card is default, the previous
     * selection is kept.
     */
    static public void updateCreditCardList() {
        final DataStorage ds = DataStorage.getInstance();
        ApiHelper.getUserCreditCardsRequest(new TypedCallback<GetCreditCardsInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, GetCreditCardsInputModel result, String message) {
                if (isSuccess) {
                    ds.setCardModels(result.getCards());
                    for (CardModel c : ds.getCardModels()) {
                        if (c.isDefault())
                            ds.setSelectedCard(c);
                    }
                }
            }
        });
    }

    /**
     * Same card refresh, followed by the callback on every outcome, including failure, when it is
     * not null.
     */
    static public void updateCreditCardList(final TypedCallback<GetCreditCardsInputModel> callback) {
        final DataStorage ds = DataStorage.getInstance();
        ApiHelper.getUserCreditCardsRequest(new TypedCallback<GetCreditCardsInputModel>() {
            @Override
            public void onRequestComplete(boolean isSuccess, GetCreditCardsInputModel result, String message) {
                if (isSuccess) {
                    ds.setCardModels(result.getCards());
                    for (CardModel c : ds.getCardModels()) {
                        if (c.isDefault())
                            ds.setSelectedCard(c);
                    }
                }
                if (callback != null) {
                    callback.onRequestComplete(isSuccess, result, message);
                }
            }
        });
    }

    /**
     * Sends a sign-in request with the stored credentials but leaves sessionInfo untouched; the
     * caller's callback handles the result, and a session must exist.
     */
    static public void tryToRelogin(Context context, TypedCallback<SignInInputModel> callback) {
        ApiHelper.signInRequest(context, sessionInfo.getPhone(), sessionInfo.getPassword(), callback);
    }
}
