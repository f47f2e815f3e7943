/*
 * Wraps each server call in a static method that builds a BaseOutputModel from a server method
 * name and a parameter object, sends it asynchronously through RestClient.get(), and reports the
 * outcome to a TypedCallback. Most parameters carry the token from getSessionToken; sign-up,
 * activation, the SMS sends, photo upload, promo code and card-skip checks carry none. Server
 * replies mostly pass through processResult, which turns the status code into success, a forced
 * session close, or failure; transport errors go to CPAUtils.getErrorMessage. Sign-in and commute
 * setup first fetch a device token from GCMAuthentificationHelper. The static lastSendedSmsMillis
 * field throttles the three SMS methods together.
 */
package com.melnoren.android.API;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BaseOutputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.CommunityModel;
import com.melnoren.android.API.Model.Input.AddPromoCodeInputModel;
import com.melnoren.android.API.Model.Input.Booking.GetBookingInformationInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.ConfirmRideInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.DriverCheckRideStateInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.DriverGetNowDetailsInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.PassengerGetNowDetailsInputModel;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatMessagesInputModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatRoomInputModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatRoomsInputModel;
import com.melnoren.android.API.Model.Input.GetApiVersionInputModel;
import com.melnoren.android.API.Model.Input.GetBuddyListInputModel;
import com.melnoren.android.API.Model.Input.LoginViaSMSVerifyInputModel;
import com.melnoren.android.API.Model.Input.Registration.SendVerifySMSInputModel;
import com.melnoren.android.API.Model.Input.Registration.SignUpInputModel;
import com.melnoren.android.API.Model.Input.Registration.YallahInpulModel;
import com.melnoren.android.API.Model.Input.SignInInputModel;
import com.melnoren.android.API.Model.Input.SkipCreditCardInputModel;
import com.melnoren.android.API.Model.Input.User.GetAllCommunitysInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Model.Input.User.GetNotificationsCountInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserNotificationsInputModel;
import com.melnoren.android.API.Model.Input.User.UserTransactionsInputModel;
import com.melnoren.android.API.Model.Operation;
import com.melnoren.android.API.Model.Output.AddPromoCodeParameter;
import com.melnoren.android.API.Model.Output.BaseParameter;
import com.melnoren.android.API.Model.Output.Booking.BasicBookingParameter;
import com.melnoren.android.API.Model.Output.Booking.ConfirmRideParameter;
import com.melnoren.android.API.Model.Output.Booking.Now.DriverGetNowDetailsOutputParameter;
import com.melnoren.android.API.Model.Output.Booking.Now.MakeFeedbackParameter;
import com.melnoren.android.API.Model.Output.Booking.Now.PassengerGetNowDetailsOutputParameter;
import com.melnoren.android.API.Model.Output.Booking.PayByCreditCardParameter;
import com.melnoren.android.API.Model.Output.Booking.SendPassengerBookingParameter;
import com.melnoren.android.API.Model.Output.Chat.GetChatMessagesParameter;
import com.melnoren.android.API.Model.Output.Chat.GetChatRoomParameter;
import com.melnoren.android.API.Model.Output.Chat.SendChatMessageParameter;
import com.melnoren.android.API.Model.Output.Chat.SendMessageStatusParameter;
import com.melnoren.android.API.Model.Output.ConfirmNumberParameter;
import com.melnoren.android.API.Model.Output.ModifyBuddyParameter;
import com.melnoren.android.API.Model.Output.Registration.SignUpParameter;
import com.melnoren.android.API.Model.Output.Registration.UploadCarPhotoParameter;
import com.melnoren.android.API.Model.Output.Registration.UploadUserPhotoParameter;
import com.melnoren.android.API.Model.Output.Registration.UserActivateParameter;
import com.melnoren.android.API.Model.Output.Registration.UserDriverCommuteSetUpParameter;
import com.melnoren.android.API.Model.Output.Registration.UserPassengerCommuteSetUpParameter;
import com.melnoren.android.API.Model.Output.Registration.UserReSendVerifySMSParameter;
import com.melnoren.android.API.Model.Output.Registration.UserSendVerifySMSParameter;
import com.melnoren.android.API.Model.Output.Registration.YallahParameter;
import com.melnoren.android.API.Model.Output.SetNotificationReadedParameter;
import com.melnoren.android.API.Model.Output.SignInParameter;
import com.melnoren.android.API.Model.Output.User.AddCreditCardParameter;
import com.melnoren.android.API.Model.Output.User.AddCreditCardParameterByToken;
import com.melnoren.android.API.Model.Output.User.BasicCreditCardParameter;
import com.melnoren.android.API.Model.Output.User.CarOptionsBaseParameter;
import com.melnoren.android.API.Model.Output.User.CarOptionsFemaleParameter;
import com.melnoren.android.API.Model.Output.User.ChangeNumberConfirmParameter;
import com.melnoren.android.API.Model.Output.User.ChangeNumberSendSmsParameter;
import com.melnoren.android.API.Model.Output.User.ChangeUserInfoParameter;
import com.melnoren.android.API.Model.Output.User.DriverChangeCommuteParameter;
import com.melnoren.android.API.Model.Output.User.EntranceToCommunityParameter;
import com.melnoren.android.API.Model.Output.User.GetCommunityPasswordParameter;
import com.melnoren.android.API.Model.Output.User.GetUserInfoParameter;
import com.melnoren.android.API.Model.Output.User.LeaveCommunityParameter;
import com.melnoren.android.API.Model.Output.User.PassengerChangeCommuteParameter;
import com.melnoren.android.API.Model.Output.User.SetPolygonParameter;
import com.melnoren.android.API.Model.Output.User.UserAboutParameter;
import com.melnoren.android.API.Model.Output.User.UserInterestsParameter;
import com.melnoren.android.API.Model.Parameter;
import com.melnoren.android.API.Utils.BitmapEncoder;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.GCM.Helper.GCMAuthentificationHelper;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Model.CPABaseActivity;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Network data receiving
 */

public abstract class ApiHelper implements CPAAPI, CPAAPIConstants {

    final static String SUCCESS = "SUCCESS";
    final static String FAILURE = "FAILURE";

    /**
     * Tag shared by the CPALog and Log calls below, so every request's outcome can be filtered
     * under one name in the log output.
     */
    final static String LOG_TAG = "ApiHelper";
    static DataStorage ds = DataStorage.getInstance();

    /*********
     * HELPERS
     *********/

    static String getSessionToken() {

        // Reads the session on each call rather than caching it, so a request sent after a new
        // login picks up the new token. With no active session the literal "error" is returned and
        // the request still goes out carrying that string; none of the callers check for it.
        UserInfo info = SessionManager.getActiveSessionInfo();

        if (info == null) {
            return "error";

        } else {
            return info.getToken();
        }
    }

    /**
     * Central status dispatcher for server replies. It reads the numeric status of the decoded
     * model and picks one of four outcomes: success with the model, forced session close, success
     * with a logged message, or failure with the server's message and a null result. logOperation
     * only feeds the debug log text. The callback may be null, and each branch checks for that
     * before invoking it.
     */
    static void processResult(String logOperation, @NonNull BaseInputModel inputModel, TypedCallback callback) {

        // The status comes from the server's body, not the HTTP code; a reply that Retrofit
        // decoded without a transport error can still be a failure here.
        switch (inputModel.getStatus()) {
            // There is no break here, so status 223 logs the server message and then falls into
            // the status 0 branch, reaching the callback as a success with the full model.
            case 223:
                CPALog.d(LOG_TAG, inputModel.getMessage());

            case 0:
                CPALog.d(LOG_TAG, "Operation " + logOperation + " SUCCESS");

                // A null check is needed because some callers, such as setNotificationReaded and
                // setPolyline, can be given no callback.
                if (callback != null) {
                    callback.onRequestComplete(true, inputModel, null);
                }
                break;

            // These four statuses share one branch that ends the local session instead of
            // reporting an ordinary failure.
            case 25:
            case 30:
            case 31:
            case 700:
                CPALog.d(LOG_TAG, "Operation " + logOperation + " FAILURE (" + inputModel.getMessage() + ")");

                // getTop returns the activity on top, or null. When one exists the session is
                // force-closed and the server message is shown as a long toast, and the callback
                // is not invoked at all, so a caller waiting on it gets no reply in that case.
                // Only when no activity is on top does the callback get a failure with the fixed
                // text below.
                Activity current = CPABaseActivity.getTop();

                if (current != null) {
                    SessionManager.forceCloseSession(current);
                    Toast.makeText(current, inputModel.getMessage(), Toast.LENGTH_LONG).show();

                } else if (callback != null) {
                    callback.onRequestComplete(false, null, "Unknown error. Please, close application and clear data.");
                }
                break;

            // Status 598 is treated like 0, with the server's message appended to the debug log
            // line. The callback gets the model and no message.
            case 598:
                CPALog.d(LOG_TAG, "Operation " + logOperation + " SUCCESS:" + inputModel.getMessage());

                if (callback != null) {
                    callback.onRequestComplete(true, inputModel, null);
                }
                break;

            // Any status not listed above lands here, including the special codes that some
            // callers intercept before reaching processResult. The result is null, so the callback
            // can only read the server's message string.
            default:
                CPALog.d(LOG_TAG, "Operation " + logOperation + " FAILURE (" + inputModel.getMessage() + ")");

                if (callback != null) {
                    callback.onRequestComplete(false, null, inputModel.getMessage());
                }
        }
    }

    /**
     * Re-runs the password sign-in using the stored phone and password of the active session and
     * the current device token. It does not repeat the original request: on a successful login it
     * hands the original baseInputModel back as a success, and on failure it reports that model's
     * message.
     */
    static void tryToRestartSession(final BaseInputModel baseInputModel, final TypedCallback<BaseInputModel> callback) {

        final UserInfo info = SessionManager.getActiveSessionInfo();

        // With no session or no device token yet ("empty_token" is the value checked for), no
        // login is attempted and the original failure message is passed straight through.
        if (info == null || GCMAuthentificationHelper.getDeviceToken().equals("empty_token")) {
            callback.onRequestComplete(false, null, baseInputModel.getMessage());

        } else {
            // Calls the private signIn directly rather than signInRequest, so it skips fetching a
            // fresh device token and reuses whatever token is already stored.
            signIn(
                    GCMAuthentificationHelper.getDeviceToken(),
                    info.getPhone(),
                    info.getPassword(),
                    new TypedCallback<SignInInputModel>() {

                        @Override
                        public void onRequestComplete(boolean isSuccess, SignInInputModel result, String message) {
                            // The sign-in result itself is dropped; only its success flag decides
                            // which outcome the caller sees.
                            if (isSuccess) {
                                callback.onRequestComplete(true, baseInputModel, null);

                            } else {
                                callback.onRequestComplete(false, null, baseInputModel.getMessage());
                            }
                        }
                    }
            );
        }
    }

    /*********
     * CALLS
     *********/

    //region System calls

    public static void getApiVersionRequest(final TypedCallback<GetApiVersionInputModel> callback) {

        // A bare Parameter is sent, so this call carries no session token and can run before
        // login.
        BaseOutputModel outputModel = new BaseOutputModel("getApiVersion", new Parameter());

        // Retrofit runs the request asynchronously and invokes exactly one of success or failure
        // on the anonymous Callback.
        RestClient.get().getApiVersionRequest(outputModel, new Callback<GetApiVersionInputModel>() {
            @Override
            public void success(GetApiVersionInputModel getApiVersionInputModel, Response response) {

                // The label passed to processResult is only used in the debug log text.
                processResult("Getting api version", getApiVersionInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                // A transport or decoding error skips processResult entirely, so the
                // session-closing statuses cannot trigger from here; CPAUtils.getErrorMessage
                // builds the user-facing text from the RetrofitError.
                Log.e(LOG_TAG, "Getting api version error : " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Sign Up and Login

    public static void signUpRequest(UserInfo userInfo, final TypedCallback<SignUpInputModel> callback) {

        // The whole UserInfo is passed to SignUpParameter, which decides what is sent; no session
        // token is included since the user has none yet.
        SignUpParameter parameter = new SignUpParameter(userInfo);
        BaseOutputModel outputModel = new BaseOutputModel("userSaveInfo", parameter);

        RestClient.get().signUpRequest(outputModel, new Callback<SignUpInputModel>() {
            @Override
            public void success(SignUpInputModel signUpInputModel, Response response) {

                // A sign-up reply goes through the same status handling as any other call, so a
                // 25, 30, 31 or 700 status here also closes the session.
                processResult("Signing up", signUpInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(LOG_TAG, "Sign up error : " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Public entry point for password login. It first asks GCMAuthentificationHelper for a device
     * token and only sends the login once the listener fires, so the server receives the token
     * along with the credentials.
     */
    public static void signInRequest(Context context, final String phone, final String password, final TypedCallback<SignInInputModel> callback) {

        GCMAuthentificationHelper.OnAuthentificationCompleteListener listener = new GCMAuthentificationHelper.OnAuthentificationCompleteListener() {

            @Override
            public void onComplete() {
                // The token is read inside onComplete, after the fetch has finished, rather than
                // before getTokenRequest is called.
                final String deviceToken = GCMAuthentificationHelper.getDeviceToken();
                signIn(deviceToken, phone, password, callback);
            }
        };

        // The login request is sent from the listener, so the callback fires only after the token
        // request completes and signIn then receives a reply; if onComplete never runs, no login
        // is sent.
        GCMAuthentificationHelper.getTokenRequest(context, listener);
    }

    /**
     * Sends the login with an explicit device token. It does not use processResult: it treats
     * statuses 0, 223 and 333 as success and passes the model in every server reply, so callers
     * can read getUserStatus or the message even on failure.
     */
    private static void signIn(String deviceToken, String phone, String password, final TypedCallback<SignInInputModel> callback) {

        // The second argument is the fixed platform string "android".
        SignInParameter parameter = new SignInParameter(deviceToken, "android", phone, password);
        BaseOutputModel outputModel = new BaseOutputModel("userLogin", parameter);

        RestClient.get().signInRequest(outputModel, new Callback<SignInInputModel>() {

            @Override
            public void success(SignInInputModel signInInputModel, Response response) {
                // The three success statuses only differ in what is logged; the caller must read
                // the status from the model to tell them apart.
                if (signInInputModel.getStatus() == 0) {
                    CPALog.d(LOG_TAG, "Login complete.");
                    callback.onRequestComplete(true, signInInputModel, null);

                } else if (signInInputModel.getStatus() == 223) {
                    CPALog.d(LOG_TAG, "Login complete. Not enough buddies " + signInInputModel);
                    callback.onRequestComplete(true, signInInputModel, null);

                } else if (signInInputModel.getStatus() == 333) {
                    // For 333 the log records getUserStatus, the value callers can use to resume
                    // an unfinished registration.
                    CPALog.d(LOG_TAG, "Login complete. Status of registration " + signInInputModel.getUserStatus());
                    callback.onRequestComplete(true, signInInputModel, null);

                } else {
                    CPALog.d(LOG_TAG, "Login failure with message " + signInInputModel.getMessage());
                    // Unlike processResult's failure path, the model is passed on failure as well
                    // as the message, so callers should not assume a non-null result means
                    // success.
                    callback.onRequestComplete(false, signInInputModel, signInInputModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Logs the RetrofitError kind, which separates network, conversion, HTTP and
                // unexpected errors; the callback only receives the mapped message.
                Log.i(LOG_TAG, "Login failure with message " + error.getMessage() + ", king - " + error.getKind());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Account management

    public static void logoutRequest(final TypedCallback<BaseInputModel> callback) {

        // Sends the current session token to end the session on the server; this method does not
        // clear any local session state itself.
        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("userLogout", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                processResult("Logout", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Logout error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Removes the account tied to the current session token; the outcome is reported through
     * processResult like other basic requests.
     */
    public static void deleteAccountRequest(final TypedCallback<BaseInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("removeUser", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                processResult("Rmoving account", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Rmoving account fail. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Requests the profile of the session's own user, identified only by the token.
     */
    public static void getUserInfoRequest(final TypedCallback<GetUserInfoInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getUserInfo", parameter);

        RestClient.get().getUserInfo(outputModel, new Callback<GetUserInfoInputModel>() {
            @Override
            public void success(GetUserInfoInputModel getUserInfoInputModel, Response response) {

                processResult("Getting user info", getUserInfoInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Getting user info fail " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Loads the transaction list of the current user using only the session token.
     */
    public static void getUserTransactionsRequest(final TypedCallback<UserTransactionsInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getUserTransactions", parameter);

        RestClient.get().getUserTransactions(outputModel, new Callback<UserTransactionsInputModel>() {
            @Override
            public void success(UserTransactionsInputModel getUserTransactionsInputModel, Response response) {

                processResult("Get transactions", getUserTransactionsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "User transactions loading error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Overload for another user's profile: GetUserInfoParameter adds userId to the token but calls
     * the same server method name as the parameterless version.
     */
    public static void getUserInfoRequest(final int userId, final TypedCallback<GetUserInfoInputModel> callback) {

        GetUserInfoParameter parameter = new GetUserInfoParameter(getSessionToken(), userId);
        BaseOutputModel outputModel = new BaseOutputModel("getUserInfo", parameter);

        RestClient.get().getUserInfo(outputModel, new Callback<GetUserInfoInputModel>() {
            @Override
            public void success(GetUserInfoInputModel getUserInfoInputModel, Response response) {

                // The userId is folded into the log label so failures for different users can be
                // told apart in the debug log.
                processResult("Getting user info of " + userId, getUserInfoInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "User info did not got. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends the free-text about field with the session token; an empty or null string is passed
     * through unchanged to UserAboutParameter.
     */
    public static void setUserAboutRequest(final String about, final TypedCallback<BaseInputModel> callback) {

        UserAboutParameter parameter = new UserAboutParameter(getSessionToken(), about);
        BaseOutputModel outputModel = new BaseOutputModel("setUserAbout", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Setting user about", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "User about not sent. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * The interests array is flattened into one string by CPAUtils.arrayToString before sending,
     * so the server receives a single field rather than a list.
     */
    public static void setUserInterestsRequest(final String[] interests, final TypedCallback<BaseInputModel> callback) {

        UserInterestsParameter parameter = new UserInterestsParameter(getSessionToken(), CPAUtils.arrayToString(interests));
        BaseOutputModel outputModel = new BaseOutputModel("setUserInterests", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Setting user interests", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "User interests not sent. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Loads all communities, then prunes the list locally before status handling when the user is
     * in a corporate community.
     */
    public static void getAllCommunitiesRequest(final TypedCallback<GetAllCommunitysInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getAllCommunities", parameter);

        RestClient.get().getAllCommunities(outputModel, new Callback<GetAllCommunitysInputModel>() {
            @Override
            public void success(GetAllCommunitysInputModel getAllCommunitysInputModel, Response response) {

                // getActiveSessionInfo is called twice; the first call guards against a null
                // session before isInCorpCommunity is read.
                if (SessionManager.getActiveSessionInfo() != null &&
                        SessionManager.getActiveSessionInfo().isInCorpCommunity()) {

                    // The list is modified in place, so the model the callback receives is already
                    // filtered.
                    List<CommunityModel> communities = getAllCommunitysInputModel.getCommunities();

                    // Iterates from the end so a removal does not shift entries that have not yet
                    // been checked. For a list of three where indexes 2 and 1 are uninvited
                    // corporations, index 2 goes first, then index 1, and index 0 keeps its place;
                    // a forward loop would skip the entry that slides into a removed slot.
                    for (int i = communities.size() - 1; i >= 0; i--) {
                        // Only corporate communities the user was not invited to are dropped;
                        // non-corporate ones and invited corporate ones stay.
                        if (communities.get(i).isCorporation() && !communities.get(i).isInvited()) {
                            communities.remove(i);
                        }
                    }
                }

                // The filtering above runs before the status is checked, so it happens on the
                // decoded model even when processResult will then report a failure.
                processResult("Getting all communities", getAllCommunitysInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Communities loading error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Joins a community by id with a password; the password is sent as given, with no local
     * checks.
     */
    public static void entranceToCommunityRequest(final int communityId, final String password, final TypedCallback<BaseInputModel> callback) {

        EntranceToCommunityParameter parameter = new EntranceToCommunityParameter(getSessionToken(), communityId, password);
        BaseOutputModel outputModel = new BaseOutputModel("entranceToCommunity", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Entrance to community " + communityId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Entrance to community fail. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Asks the server to email the community password to the given address; the reply only carries
     * a status and message.
     */
    public static void getCommunityPasswordRequest(final int communityId, final String email, final TypedCallback<BaseInputModel> callback) {

        GetCommunityPasswordParameter parameter = new GetCommunityPasswordParameter(getSessionToken(), communityId, email);
        BaseOutputModel outputModel = new BaseOutputModel("getCommunityPasswordToEmail", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Getting community password " + communityId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Getting community password fail. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Leaves the community with the given id using the session token; the id also appears in the
     * log label.
     */
    public static void leaveCommunityRequest(final int communityId, final TypedCallback<BaseInputModel> callback) {

        LeaveCommunityParameter parameter = new LeaveCommunityParameter(getSessionToken(), communityId);
        BaseOutputModel model = new BaseOutputModel("leaveCommunity", parameter);

        RestClient.get().basicRequest(model, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Leaving from community " + communityId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Leave community fail. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Time of the last SMS send, shared by sendVerifySmsRequest, resendVerifySmsRequest and
     * sendVerifySmsToNewPhone so one cooldown covers all three. It starts at zero, so the first
     * send is never throttled; failed sends, non-zero statuses and successful verification reset
     * it to zero.
     */
    private static long lastSendedSmsMillis = 0;

    /**
     * Sends a verification SMS for registration unless another SMS of any kind went out in the
     * last 60 seconds. No session token is sent; type is passed through to
     * UserSendVerifySMSParameter.
     */
    public static void sendVerifySmsRequest(String phone, int type, final TypedCallback<SendVerifySMSInputModel> callback) {

        // Elapsed milliseconds since the last send; with the field at zero this is the current
        // epoch time, far above the 60,000 ms limit.
        long interval = System.currentTimeMillis() - lastSendedSmsMillis;

        if (interval < 60 * 1000) {
            // The wait is computed with integer division. If 45,000 ms have passed, (60,000 −
            // 45,000) / 1000 gives 15 seconds; after 500 ms, 59,500 / 1000 gives 59, so the shown
            // wait rounds down.
            callback.onRequestComplete(
                    false,
                    null,
                    CPAUtils.format("Please wait %s seconds to retry SMS sending",
                            (60 * 1000 - interval) / 1000)
            );

        } else {
            // The timestamp is set before the request is sent, so a second tap while the first
            // request is still in flight is already throttled.
            lastSendedSmsMillis = System.currentTimeMillis();

            UserSendVerifySMSParameter parameter = new UserSendVerifySMSParameter(phone, type);
            BaseOutputModel outputModel = new BaseOutputModel("userSendVerifySMS", parameter);

            RestClient.get().sendVerifySmsRequest(outputModel, new Callback<SendVerifySMSInputModel>() {
                @Override
                public void success(SendVerifySMSInputModel sendVerifySMSInputModel, Response response) {

                    // Any non-zero status clears the cooldown so the user can retry at once after
                    // a server-side rejection.
                    if (sendVerifySMSInputModel.getStatus() != 0) {
                        lastSendedSmsMillis = 0;
                    }

                    // Statuses 50 and 9 skip processResult and reach the callback as success with
                    // the model, although the log records them as failures. The cooldown was
                    // already cleared above, since neither status is 0.
                    if (sendVerifySMSInputModel.getStatus() == 50
                            || sendVerifySMSInputModel.getStatus() == 9) {

                        Log.d(LOG_TAG, "Sending verify sms FAILURE, " + sendVerifySMSInputModel.getMessage() + ", return success");
                        callback.onRequestComplete(true, sendVerifySMSInputModel, null);

                    } else {
                        processResult("Sending verify sms", sendVerifySMSInputModel, callback);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    // A transport failure also clears the cooldown, because no SMS can be assumed
                    // to have been sent.
                    lastSendedSmsMillis = 0;

                    Log.i(LOG_TAG, "Sms not sent. " + error.getMessage());
                    callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
                }
            });
        }
    }

    /**
     * Re-sends the SMS for login by phone alone, sharing the same 60-second cooldown and reset
     * rules as the registration send.
     */
    public static void resendVerifySmsRequest(final String phone, final TypedCallback<SendVerifySMSInputModel> callback) {

        long interval = System.currentTimeMillis() - lastSendedSmsMillis;

        if (interval < 60 * 1000) {
            callback.onRequestComplete(
                    false,
                    null,
                    CPAUtils.format("Please wait %s seconds to retry SMS sending",
                            (60 * 1000 - interval) / 1000)
            );

        } else {
            lastSendedSmsMillis = System.currentTimeMillis();

            // Only the phone number is sent; there is no type and no session token.
            BaseOutputModel outputModel = new BaseOutputModel("userReSendVerifySMS", new UserReSendVerifySMSParameter(phone));

            // The reply is decoded with the same model and client method as the first send; only
            // the server method name differs.
            RestClient.get().sendVerifySmsRequest(outputModel, new Callback<SendVerifySMSInputModel>() {
                @Override
                public void success(SendVerifySMSInputModel sendVerifySMSInputModel, Response response) {

                    if (sendVerifySMSInputModel.getStatus() != 0) {
                        lastSendedSmsMillis = 0;
                    }

                    // Here status 40 is the one converted into a success with the model; 50 and 9
                    // go through processResult and fail like any unknown status.
                    if (sendVerifySMSInputModel.getStatus() == 40) {
                        Log.d(LOG_TAG, "Sending verify sms (login) FAILURE, " + sendVerifySMSInputModel.getMessage() + ", return success");
                        callback.onRequestComplete(true, sendVerifySMSInputModel, null);

                    } else {
                        processResult("Sending verify sms (login)", sendVerifySMSInputModel, callback);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    lastSendedSmsMillis = 0;

                    Log.i(LOG_TAG, "Sms not resent. " + error.getMessage());
                    callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
                }
            });
        }
    }

    /**
     * Sends the verification SMS to a new number while logged in, so the session token travels
     * with the phone number. It shares the cooldown with the other SMS methods.
     */
    public static void sendVerifySmsToNewPhone(final String phone, final TypedCallback<SendVerifySMSInputModel> callback) {

        long interval = System.currentTimeMillis() - lastSendedSmsMillis;

        if (interval < 60 * 1000) {
            callback.onRequestComplete(
                    false,
                    null,
                    CPAUtils.format("Please wait %s seconds to retry SMS sending",
                            (60 * 1000 - interval) / 1000)
            );

        } else {
            lastSendedSmsMillis = System.currentTimeMillis();

            BaseOutputModel outputModel = new BaseOutputModel("sendVerifySMSToNewNumber", new ChangeNumberSendSmsParameter(getSessionToken(), phone));

            RestClient.get().sendVerifySmsRequest(outputModel, new Callback<SendVerifySMSInputModel>() {

                @Override
                public void success(SendVerifySMSInputModel sendVerifySMSInputModel, Response response) {

                    if (sendVerifySMSInputModel.getStatus() != 0) {
                        lastSendedSmsMillis = 0;
                    }

                    // No status is special-cased here; every reply goes through processResult, so
                    // the statuses treated as success in the other SMS methods fail in this one.
                    processResult("Sending verify sms (change phone number)", sendVerifySMSInputModel, callback);
                }

                @Override
                public void failure(RetrofitError error) {

                    lastSendedSmsMillis = 0;

                    Log.i(LOG_TAG, "Sms not sent. (phone changing) " + error.getMessage());
                    callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
                }
            });
        }
    }

    /**
     * Activates a registered account with the SMS code. The parameter takes the user id, the id
     * stored by getFacebookId, the phone, the verification code and the password straight from
     * userInfo, without a session token.
     */
    public static void userActivateRequest(UserInfo userInfo, final TypedCallback<BaseInputModel> callback) {

        UserActivateParameter parameter = new UserActivateParameter(
                userInfo.getUserId(),
                userInfo.getFacebookId(),
                userInfo.getPhone(),
                userInfo.getVerificationCode(),
                userInfo.getPassword()
        );
        BaseOutputModel outputModel = new BaseOutputModel("userActivate", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                // A successful activation clears the SMS cooldown so a later flow can send a new
                // code immediately.
                if (baseInputModel.getStatus() == 0) {
                    lastSendedSmsMillis = 0;
                }

                // processResult runs after the cooldown reset, so the caller's callback sees the
                // cleared state.
                processResult("Activate user", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Activate error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Confirms a phone-number change with the code sent by sendVerifySmsToNewPhone; status 0
     * clears the shared SMS cooldown.
     */
    public static void userConfirmNewPhone(String phone, String code, final TypedCallback<BaseInputModel> callback) {

        ChangeNumberConfirmParameter parameter = new ChangeNumberConfirmParameter(getSessionToken(), phone, code);
        BaseOutputModel outputModel = new BaseOutputModel("confirmNewPhone", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                if (baseInputModel.getStatus() == 0) {
                    lastSendedSmsMillis = 0;
                }

                processResult("Confirming new phone number", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Number not changed " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Logs in with the phone and the SMS code instead of a password. It does not use
     * processResult: statuses 0 and 333 succeed and clear the cooldown, and any other status fails
     * with a null result and the server message.
     */
    public static void loginViaSmsRequest(final String phone, String code, final TypedCallback<LoginViaSMSVerifyInputModel> callback) {

        ConfirmNumberParameter parameter = new ConfirmNumberParameter(phone, code);
        BaseOutputModel outputModel = new BaseOutputModel("userLoginViaSMSVerify", parameter);

        RestClient.get().userLoginViaSMSVerify(outputModel, new Callback<LoginViaSMSVerifyInputModel>() {
            @Override
            public void success(LoginViaSMSVerifyInputModel loginViaSMSVerifyInputModel, Response response) {
                if (loginViaSMSVerifyInputModel.getStatus() == 0) {
                    Log.i(LOG_TAG, "Login via sms success");
                    lastSendedSmsMillis = 0;
                    callback.onRequestComplete(true, loginViaSMSVerifyInputModel, null);

                } else if (loginViaSMSVerifyInputModel.getStatus() == 333) {
                    // Status 333 is still a success; callers read the returned model to see that
                    // registration is unfinished.
                    Log.i(LOG_TAG, "Login via sms success. Registration not complete.");
                    lastSendedSmsMillis = 0;
                    callback.onRequestComplete(true, loginViaSMSVerifyInputModel, null);

                } else {
                    Log.i(LOG_TAG, "Login via sms failed " + loginViaSMSVerifyInputModel.getMessage());
                    callback.onRequestComplete(false, null, loginViaSMSVerifyInputModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Login via sms failed " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Uses a raw TypedCallback, so the result reaches the caller untyped. The first name, last
     * name and email are sent together in one request.
     */
    public static void changeUserInfoRequest(final String firstName, final String lastName, final String email, final TypedCallback callback) {

        ChangeUserInfoParameter parameter = new ChangeUserInfoParameter(getSessionToken(), firstName, lastName, email);
        BaseOutputModel outputModel = new BaseOutputModel("editUserData", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Changin user info", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "User info not changed. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    public static void uploadUserPhotoRequest(final int userId, final Bitmap photo, final TypedCallback<BaseInputModel> callback) {

        // The bitmap is resized by CPAUtils.bitmapToCorrectSize and base64-encoded on the calling
        // thread before the request is queued, so a large photo delays the caller.
        String base64photo = BitmapEncoder.encodeBitmapToBase64(CPAUtils.bitmapToCorrectSize(photo));
        // Identified by userId only, with no session token, so this can run during registration
        // before a session exists.
        UploadUserPhotoParameter parameter = new UploadUserPhotoParameter(userId, base64photo);
        BaseOutputModel outputModel = new BaseOutputModel("uploadUserPhoto", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Uploading user photo", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "User photo uploading error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Fetches the info for userId without a session token; the reply goes through the usual status
     * handling.
     */
    public static void getYallahInfoRequest(int userId, final TypedCallback<YallahInpulModel> callback) {

        YallahParameter parameter = new YallahParameter(userId);
        BaseOutputModel outputModel = new BaseOutputModel("yallahInfo", parameter);

        RestClient.get().yallahInfo(outputModel, new Callback<YallahInpulModel>() {
            @Override
            public void success(YallahInpulModel yallahInpulModel, Response response) {

                processResult("Getting yallah info", yallahInpulModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Yallah info getting error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Ensures a device token exists before setting up the driver's commute, because the setup
     * sends it. If the stored token is still "empty_token" it fetches one first; otherwise it
     * sends at once.
     */
    public static void userDriverCommuteSetUpRequest(Context context, final UserInfo info, final TypedCallback<BaseInputModel> callback) {

        if (GCMAuthentificationHelper.getDeviceToken().equals("empty_token")) {
            GCMAuthentificationHelper.OnAuthentificationCompleteListener listener = new GCMAuthentificationHelper.OnAuthentificationCompleteListener() {
                @Override
                public void onComplete() {
                    setUpDriverCommute(info, callback);
                }
            };

            // Only the missing-token case waits for the listener; setUpDriverCommute then reads
            // the new token itself.
            GCMAuthentificationHelper.getTokenRequest(context, listener);

        } else {
            setUpDriverCommute(info, callback);
        }
    }

    /**
     * Sends the driver's commute setup with the current device token. It can be called directly
     * when the token is known to be set.
     */
    static void setUpDriverCommute(UserInfo info, final TypedCallback<BaseInputModel> callback) {

        // A null info gets an immediate failure with a fixed message and no request is sent.
        if (info == null) {
            callback.onRequestComplete(false, null, "Internal app error");
            return;
        }

        // The device token is read at send time, so after a fetch it is the freshly stored value.
        UserDriverCommuteSetUpParameter parameter = new UserDriverCommuteSetUpParameter(info, GCMAuthentificationHelper.getDeviceToken());

        BaseOutputModel outputModel = new BaseOutputModel("userDriverCommuteSetUp", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Set up commute driver", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Driver commute setting up. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Same token-first flow as the driver variant, ending in the passenger setup request.
     */
    public static void userPassengerCommuteSetUpRequest(Context context, final UserInfo info, final TypedCallback<BaseInputModel> callback) {

        if (GCMAuthentificationHelper.getDeviceToken().equals("empty_token")) {
            GCMAuthentificationHelper.OnAuthentificationCompleteListener listener = new GCMAuthentificationHelper.OnAuthentificationCompleteListener() {
                @Override
                public void onComplete() {
                    setUpPassengerCommute(info, callback);
                }
            };

            GCMAuthentificationHelper.getTokenRequest(context, listener);

        } else {
            setUpPassengerCommute(info, callback);
        }
    }

    /**
     * Builds the passenger setup from info and the current device token. Unlike setUpDriverCommute
     * there is no null check, so info is passed to the parameter as is.
     */
    static void setUpPassengerCommute(UserInfo info, final TypedCallback<BaseInputModel> callback) {

        UserPassengerCommuteSetUpParameter parameter = new UserPassengerCommuteSetUpParameter(info, GCMAuthentificationHelper.getDeviceToken());
        BaseOutputModel outputModel = new BaseOutputModel("userPassengerCommuteSetUp", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Set up commute passenger", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                // This failure log reuses the driver text although the request is the passenger
                // setup.
                Log.i(LOG_TAG, "Driver commute setting up. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends the passenger's changed commute: both addresses and locations plus start and end times
     * for the morning and evening windows, each read from info.
     */
    public static void userPassengerChangeCommuteRequest(final UserInfo info, final TypedCallback<BaseInputModel> callback) {

        PassengerChangeCommuteParameter parameter = new PassengerChangeCommuteParameter(
                getSessionToken(),
                info.getFirstAddress(),
                info.getFirstLocation(),
                info.getSecondAddress(),
                info.getSecondLocation(),
                info.getTimeMorningStart(),
                info.getTimeMorningEnd(),
                info.getTimeEveningStart(),
                info.getTimeEveningEnd()
        );
        BaseOutputModel outputModel = new BaseOutputModel("changePassengerCommute", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Updating passenger commute", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Updating passenger commute error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends the driver's changed commute: both addresses and locations, the days of the week, and
     * a single morning and a single evening time rather than windows.
     */
    public static void userDriverChangeCommuteRequest(final UserInfo info, final TypedCallback<BaseInputModel> callback) {

        DriverChangeCommuteParameter parameter = new DriverChangeCommuteParameter(
                getSessionToken(),
                info.getFirstAddress(),
                info.getFirstLocation(),
                info.getSecondAddress(),
                info.getSecondLocation(),
                info.getDaysOfWeek(),
                info.getTimeMorning(),
                info.getTimeEvening()
        );
        BaseOutputModel outputModel = new BaseOutputModel("changeDriverCommute", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Updating driver commute", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Updating driver commute error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Loads the current user's notifications with only the session token.
     */
    public static void getUserNotificationsRequest(final TypedCallback<GetUserNotificationsInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getUserNotifications", parameter);

        RestClient.get().getUserNotifications(outputModel, new Callback<GetUserNotificationsInputModel>() {

            @Override
            public void success(GetUserNotificationsInputModel getUserNotificationsInputModel, Response response) {

                processResult("Getting notifications", getUserNotificationsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Notifications loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Asks only for the notification count, a lighter call than loading the full list.
     */
    public static void getCountAllUserNotificationsRequest(final TypedCallback<GetNotificationsCountInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getCountAllUserNotifications", parameter);

        RestClient.get().getCountAllUserNotifications(outputModel, new Callback<GetNotificationsCountInputModel>() {

            @Override
            public void success(GetNotificationsCountInputModel getNotificationsCountInputModel, Response response) {

                processResult("Getting notifications count", getNotificationsCountInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Notifications count loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Marks one notification as read by its string id. The callback may be null: processResult
     * checks for that on success, and the failure handler checks it explicitly.
     */
    public static void setNotificationReaded(String id, final TypedCallback<BaseInputModel> callback) {

        SetNotificationReadedParameter parameter = new SetNotificationReadedParameter(getSessionToken(), id);
        BaseOutputModel outputModel = new BaseOutputModel("notifyRead", parameter);

        RestClient.get().setNotificationReaded(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Set notification readed", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Set notification readed failure. " + error.getMessage());
                if (callback != null) {
                    callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
                }
            }
        });
    }

    /**
     * Loads the current user's chat rooms with only the session token.
     */
    public static void getChatRoomsRequest(final TypedCallback<GetChatRoomsInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getChatRooms", parameter);

        RestClient.get().getChatRooms(outputModel, new Callback<GetChatRoomsInputModel>() {

            @Override
            public void success(GetChatRoomsInputModel getChatRoomsInputModel, Response response) {

                processResult("Getting chat rooms", getChatRoomsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Chat rooms loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Loads the single room shared with userId; the same GetChatRoomParameter is used to create a
     * room below.
     */
    public static void getChatRoomRequest(final int userId, final TypedCallback<GetChatRoomInputModel> callback) {

        GetChatRoomParameter parameter = new GetChatRoomParameter(getSessionToken(), userId);
        BaseOutputModel outputModel = new BaseOutputModel("getOneChatRoom", parameter);

        RestClient.get().getOneChatRoom(outputModel, new Callback<GetChatRoomInputModel>() {

            @Override
            public void success(GetChatRoomInputModel getChatRoomInputModel, Response response) {

                processResult("Getting chat room with " + userId, getChatRoomInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Chat room loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Creates a room with userId, sending the same parameter shape as the lookup but a different
     * server method name; the reply carries only status and message.
     */
    public static void createChatRoomRequest(final int userId, final TypedCallback<BaseInputModel> callback) {

        GetChatRoomParameter parameter = new GetChatRoomParameter(getSessionToken(), userId);
        BaseOutputModel outputModel = new BaseOutputModel("createChatRoom", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Creating chat room with " + userId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Chat room not created. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * nextDate and oldDate are boxed Longs, so either can be null and is handed to
     * GetChatMessagesParameter as is; the constructor takes them before userId, in a different
     * order from this method's arguments.
     */
    public static void getChatMessagesRequest(final int userId, Long nextDate, Long oldDate, final TypedCallback<GetChatMessagesInputModel> callback) {

        GetChatMessagesParameter parameter = new GetChatMessagesParameter(getSessionToken(), nextDate, oldDate, userId);
        BaseOutputModel outputModel = new BaseOutputModel("getChatMessages", parameter);

        RestClient.get().getChatMessages(outputModel, new Callback<GetChatMessagesInputModel>() {

            @Override
            public void success(GetChatMessagesInputModel getChatMessagesInputModel, Response response) {

                processResult("Getting chat messages with " + userId, getChatMessagesInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Chat messages loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends the message text to userId; the constructor takes message before userId.
     */
    public static void sendChatMessageRequest(final String message, final int userId, final TypedCallback<BaseInputModel> callback) {

        SendChatMessageParameter parameter = new SendChatMessageParameter(getSessionToken(), message, userId);
        BaseOutputModel outputModel = new BaseOutputModel("sendChatMessage", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Sending chat message to " + userId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Chat message not sent. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Reports a status for one message by id; the reply carries only status and message.
     */
    public static void sendMessageStatusRequest(final int messageId, final TypedCallback<BaseInputModel> callback) {

        SendMessageStatusParameter parameter = new SendMessageStatusParameter(getSessionToken(), messageId);
        BaseOutputModel outputModel = new BaseOutputModel("sendMessageStatus", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Sending chat message status", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Message status not sent. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Like the user photo upload the bitmap is resized and encoded on the calling thread, but this
     * one also sends the session token along with userId.
     */
    public static void uploadCarPhotoRequest(final int userId, Bitmap bitmap, final TypedCallback<BaseInputModel> callback) {

        final String base64bitmap = BitmapEncoder.encodeBitmapToBase64(CPAUtils.bitmapToCorrectSize(bitmap));
        UploadCarPhotoParameter parameter = new UploadCarPhotoParameter(getSessionToken(), userId, base64bitmap);
        BaseOutputModel outputModel = new BaseOutputModel("uploadCarPhoto", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Uploading car photo", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Car photo not uploaded. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion Account management

    //region Ride methods

    public static void getDriverBookingRequest(final TypedCallback<GetBookingInformationInputModel> callback) {

        // Loads the driver's bookings, then hands a successful result to the model's own sortAsync
        // with the caller's callback.
        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("driverGetBookingInformation", parameter);

        RestClient.get().bookingRequest(outputModel, new Callback<GetBookingInformationInputModel>() {

            @Override
            public void success(final GetBookingInformationInputModel getBookingInformationInputModel, Response response) {

                // processResult is given an inner callback instead of the caller's, so the success
                // path goes to sorting and only failures are reported here directly.
                processResult("Getting driver bookings", getBookingInformationInputModel, new TypedCallback<GetBookingInformationInputModel>() {

                    @Override
                    public void onRequestComplete(boolean isSuccess, GetBookingInformationInputModel result, String message) {

                        if (isSuccess) {
                            // sortAsync receives 0 here and 1 in the passenger variant, and is
                            // handed the caller's callback so the caller is answered from there;
                            // the outer model is used rather than the inner result, though they
                            // are the same object.
                            getBookingInformationInputModel.sortAsync(0, callback);

                        } else {
                            // On failure the message comes from the model, so it is the server's
                            // message. If processResult instead took its session-closing branch
                            // with an activity on top, it does not call this inner callback and
                            // the caller hears nothing.
                            callback.onRequestComplete(false, null, getBookingInformationInputModel.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Driver booking loaded error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Passenger counterpart of the booking load; the only differences are the server method name
     * and the value 1 passed to sortAsync.
     */
    public static void getPassengerBookingRequest(final TypedCallback<GetBookingInformationInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("passengerGetBookingInformation", parameter);

        RestClient.get().bookingRequest(outputModel, new Callback<GetBookingInformationInputModel>() {

            @Override
            public void success(final GetBookingInformationInputModel getBookingInformationInputModel, Response response) {

                processResult("Getting passenger bookings", getBookingInformationInputModel, new TypedCallback<GetBookingInformationInputModel>() {

                    @Override
                    public void onRequestComplete(boolean isSuccess, GetBookingInformationInputModel result, String message) {

                        if (isSuccess) {
                            getBookingInformationInputModel.sortAsync(1, callback);

                        } else {
                            callback.onRequestComplete(false, null, getBookingInformationInputModel.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Passenger booking loaded error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends a passenger booking with a type string and an integer date; both go to
     * SendPassengerBookingParameter unchanged.
     */
    public static void sendPassengerBookingRequest(String type, int date, final TypedCallback<SendPassengerBookingInputModel> callback) {

        SendPassengerBookingParameter parameter = new SendPassengerBookingParameter(getSessionToken(), type, date);
        BaseOutputModel outputModel = new BaseOutputModel("passengerSendBookingRequest", parameter);

        RestClient.get().passengerSendBookingRequest(outputModel, new Callback<SendPassengerBookingInputModel>() {

            @Override
            public void success(SendPassengerBookingInputModel sendPassengerBookingInputModel, Response response) {

                processResult("Sending passenger booking request", sendPassengerBookingInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Passenger booking not sent. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Cancels one booking by id as the passenger; bookingId is captured by the callback for the
     * log label.
     */
    public static void cancelPassengerBookingRequest(int bookingId, final TypedCallback<BaseInputModel> callback) {

        BasicBookingParameter parameter = new BasicBookingParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("passengerCancelBooking", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Cancelling passenger booking " + bookingId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Passenger booking  not cancelled. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Accepts a ride as the driver, recording the booking as approved before the reply so other
     * code sees it at once, and undoing that if the server refuses or the request fails.
     */
    public static void driverAcceptRideRequest(int bookingId, final TypedCallback<BaseInputModel> callback) {

        BasicBookingParameter parameter = new BasicBookingParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("driverAcceptRideRequest", parameter);

        // The id is added before sending; calling this twice for the same booking adds it twice,
        // and each rollback removes only one copy.
        BookingInfo.getApprovedBookings().add(bookingId);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                // The caller's callback runs before the approved list is corrected, so during that
                // call a rejected booking is still in the list.
                processResult("Accepting booking " + bookingId, baseInputModel, callback);

                if (baseInputModel.getStatus() != 0) {
                    // The cast picks List.remove(Object) over remove(int index). For a list
                    // holding 12 and 5, removing booking 5 without the cast would remove the
                    // element at index 5 (or throw), not the value 5.
                    BookingInfo.getApprovedBookings().remove((Object) bookingId);

                } else {
                    // The acceptance is tracked through three analytics helpers, and only when the
                    // status is 0; statuses that processResult also counts as success, such as 223
                    // or 598, roll the booking back and are not tracked.
                    MixpanelHelper.trackEvent("driver_req_accept");
                    SimpleAnalyticHelper.trackEvent("driver_req_accept");
                    SimpleAnalyticHelper.trackFacebookEvent("driver_req_accept");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure rolls back the optimistic add before the caller is told.
                BookingInfo.getApprovedBookings().remove((Object) bookingId);
                Log.i(LOG_TAG, "Booking not accepted. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Declines a ride request by booking id; unlike accept it leaves the approved list unchanged.
     */
    public static void driverDeclineRideRequest(int bookingId, final TypedCallback<BaseInputModel> callback) {

        BasicBookingParameter parameter = new BasicBookingParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("driverDeclineRideRequest", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Declining booking " + bookingId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Booking not declined. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Cancels an accepted ride as the driver by booking id; the approved list is not updated here.
     */
    public static void driverCancelRideRequest(int bookingId, final TypedCallback<BaseInputModel> callback) {

        BasicBookingParameter parameter = new BasicBookingParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("driverCancelRideRequest", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Cancelling ride " + bookingId, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Booking not cancelled. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Now mode

    public static void driverGetNowDetailsRequest(final int id, String gps, final TypedCallback<DriverGetNowDetailsInputModel> callback) {

        // Requests the driver's now details for id, sending the gps string with the session token.
        DriverGetNowDetailsOutputParameter parameter = new DriverGetNowDetailsOutputParameter(getSessionToken(), id, gps);
        BaseOutputModel outputModel = new BaseOutputModel("driverGetNowDetails", parameter);

        RestClient.get().driverNowRequest(outputModel, new Callback<DriverGetNowDetailsInputModel>() {

            @Override
            public void success(DriverGetNowDetailsInputModel driverGetNowDetailsInputModel, Response response) {

                processResult("Getting now details (driver) with " + id, driverGetNowDetailsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Getting driver now details failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Same parameter and reply type as driverGetNowDetailsRequest; only the server method name
     * differs.
     */
    public static void driverUpdateNowDetailsRequest(final int id, String gps, final TypedCallback<DriverGetNowDetailsInputModel> callback) {

        DriverGetNowDetailsOutputParameter parameter = new DriverGetNowDetailsOutputParameter(getSessionToken(), id, gps);
        BaseOutputModel outputModel = new BaseOutputModel("driverUpdateNowDetails", parameter);

        RestClient.get().driverNowRequest(outputModel, new Callback<DriverGetNowDetailsInputModel>() {

            @Override
            public void success(DriverGetNowDetailsInputModel driverGetNowDetailsInputModel, Response response) {

                processResult("Updating now details (driver) with " + id, driverGetNowDetailsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Updating driver now details failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Passenger counterpart of the now-details fetch, with the gps string sent alongside id.
     */
    public static void passengerGetNowDetailsRequest(final int id, String gps, final TypedCallback<PassengerGetNowDetailsInputModel> callback) {

        PassengerGetNowDetailsOutputParameter parameter = new PassengerGetNowDetailsOutputParameter(getSessionToken(), id, gps);
        BaseOutputModel outputModel = new BaseOutputModel("passengerGetNowDetails", parameter);

        RestClient.get().passengerNowRequest(outputModel, new Callback<PassengerGetNowDetailsInputModel>() {

            @Override
            public void success(PassengerGetNowDetailsInputModel passengerGetNowDetailsInputModel, Response response) {

                processResult("Getting now details (passenger) with " + id, passengerGetNowDetailsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Getting passenger now details failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Same as passengerGetNowDetailsRequest except for the server method name.
     */
    public static void passengerUpdateNowDetailsRequest(final int id, String gps, final TypedCallback<PassengerGetNowDetailsInputModel> callback) {

        PassengerGetNowDetailsOutputParameter parameter = new PassengerGetNowDetailsOutputParameter(getSessionToken(), id, gps);
        BaseOutputModel outputModel = new BaseOutputModel("passengerUpdateNowDetails", parameter);

        RestClient.get().passengerNowRequest(outputModel, new Callback<PassengerGetNowDetailsInputModel>() {

            @Override
            public void success(PassengerGetNowDetailsInputModel passengerGetNowDetailsInputModel, Response response) {

                processResult("Updating now details (passenger) with " + id, passengerGetNowDetailsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Updating passenger now details failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Marks the ride complete from the passenger side; the reply model is specific to ride
     * confirmation.
     */
    public static void passengerConfirmRideRequest(int bookingId, final TypedCallback<ConfirmRideInputModel> callback) {

        ConfirmRideParameter parameter = new ConfirmRideParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("passengerConfirmRideComplete", parameter);

        RestClient.get().rideConfirmRequest(outputModel, new Callback<ConfirmRideInputModel>() {
            @Override
            public void success(ConfirmRideInputModel confirmRideInputModel, Response response) {

                // Status 78 bypasses processResult and fails with a fixed message instead of the
                // server's text.
                if (confirmRideInputModel.getStatus() == 78) {
                    callback.onRequestComplete(false, null, "This ride cannot be finished");

                } else {
                    processResult("Confirm ride (passenger)", confirmRideInputModel, callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.e(LOG_TAG, "Confirm ride (Passenger) FAILURE " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Driver side of ride completion, with the same status 78 special case as the passenger side.
     */
    public static void driverConfirmRideRequest(int bookingId, final TypedCallback<ConfirmRideInputModel> callback) {

        ConfirmRideParameter parameter = new ConfirmRideParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("driverConfirmRideComplete", parameter);

        RestClient.get().rideConfirmRequest(outputModel, new Callback<ConfirmRideInputModel>() {
            @Override
            public void success(ConfirmRideInputModel confirmRideInputModel, Response response) {

                if (confirmRideInputModel.getStatus() == 78) {
                    callback.onRequestComplete(false, null, "This ride cannot be finished");

                } else {
                    processResult("Confirm ride (Driver)", confirmRideInputModel, callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Confirm ride (Driver) failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Marks a booking's ride as not having happened, reusing ConfirmRideParameter for the token
     * and id.
     */
    public static void closeRideCauseNotHappened(int bookingId, final TypedCallback<BaseInputModel> callback) {

        ConfirmRideParameter parameter = new ConfirmRideParameter(getSessionToken(), bookingId);
        BaseOutputModel outputModel = new BaseOutputModel("markRideNotHappened", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Close ride cause not happened", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d(LOG_TAG, "Close ride cause not happened FAILURE : " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Rate ride

    public static void passengerMakeFeedbackRequest(int rideId, int feedback, String comment, final TypedCallback<BaseInputModel> callback) {

        // Sends the passenger's rating and comment for a ride; the feedback value and comment go
        // to MakeFeedbackParameter unchanged.
        MakeFeedbackParameter parameter = new MakeFeedbackParameter(getSessionToken(), rideId, feedback, comment);

        BaseOutputModel outputModel = new BaseOutputModel("passengerMakeFeedback", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                // Status 90 is reported as success but with a null result and the server message
                // filled in, the reverse of the usual success shape; callers must not read the
                // result here.
                if (baseInputModel.getStatus() == 90) {
                    CPALog.d(LOG_TAG, "Making feedback (passenger) FAILURE (ride was cancelled), but return success");
                    callback.onRequestComplete(true, null, baseInputModel.getMessage());

                } else {
                    processResult("Making feedback (passenger)", baseInputModel, callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d(LOG_TAG, "Making feedback (passenger) FAILURE : " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Driver side of feedback, with the same status 90 handling that turns a failure into success
     * with a null result.
     */
    public static void driverMakeFeedbackRequest(int rideId, int feedback, String comment, final TypedCallback<BaseInputModel> callback) {

        MakeFeedbackParameter parameter = new MakeFeedbackParameter(getSessionToken(), rideId, feedback, comment);

        BaseOutputModel outputModel = new BaseOutputModel("driverMakeFeedback", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                if (baseInputModel.getStatus() == 90) {
                    CPALog.d(LOG_TAG, "Making feedback (driver) FAILURE (ride was cancelled), but return success");
                    callback.onRequestComplete(true, null, baseInputModel.getMessage());

                } else {
                    processResult("Making feedback (driver)", baseInputModel, callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d(LOG_TAG, "Making feedback (driver) FAILURE : " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Check ride state

    //region (Driver)
    public static void getDriverStateRequest(int bookingId, final TypedCallback<DriverCheckRideStateInputModel> callback) {

        // Asks for the drive state of one booking, using the same token-and-id parameter as the
        // booking actions.
        BasicBookingParameter parameter = new BasicBookingParameter(getSessionToken(), bookingId);

        BaseOutputModel outputModel = new BaseOutputModel("driverCheckDriveState", parameter);

        RestClient.get().getDriveStateRequest(outputModel, new Callback<DriverCheckRideStateInputModel>() {

            @Override
            public void success(DriverCheckRideStateInputModel driverCheckRideStateInputModel, Response response) {

                processResult("Check drive state", driverCheckRideStateInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d(LOG_TAG, "Check drive stateFAILURE : " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //endregion

    //region Buddy list

    public static void getPassengerBuddyListRequest(final TypedCallback<GetBuddyListInputModel> callback) {

        // Loads the passenger's buddy list with only the session token.
        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getPassengerBuddyList", parameter);

        RestClient.get().getBuddyList(outputModel, new Callback<GetBuddyListInputModel>() {

            @Override
            public void success(GetBuddyListInputModel getBuddyListInputModel, Response response) {

                processResult("Getting passenger buddylist", getBuddyListInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Passenger buddy list loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Same reply model and client method as the passenger list; only the server method name
     * differs.
     */
    public static void getDriverBuddyListRequest(final TypedCallback<GetBuddyListInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("getDriverBuddyList", parameter);

        RestClient.get().getBuddyList(outputModel, new Callback<GetBuddyListInputModel>() {

            @Override
            public void success(GetBuddyListInputModel getBuddyListInputModel, Response response) {

                processResult("Getting driver buddylist", getBuddyListInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Driver buddy list loading failure. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Overload with the woman-only flag. The arguments are reordered for
     * CarOptionsFemaleParameter, which takes carWifi, noSmoking, then womanOnly; swapping booleans
     * here would not be caught by the compiler.
     */
    public static void setCarOptionsRequest(boolean womanOnly, boolean carWifi, boolean noSmoking, final TypedCallback<BaseInputModel> callback) {

        CarOptionsFemaleParameter parameter = new CarOptionsFemaleParameter(getSessionToken(), carWifi, noSmoking, womanOnly);
        BaseOutputModel outputModel = new BaseOutputModel("setCarOptions", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Setting car options (female)", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Car options not set. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Overload without the woman-only flag; it sends to the same server method name with
     * CarOptionsBaseParameter.
     */
    public static void setCarOptionsRequest(boolean carWifi, boolean noSmoking, final TypedCallback<BaseInputModel> callback) {

        CarOptionsBaseParameter parameter = new CarOptionsBaseParameter(getSessionToken(), carWifi, noSmoking);
        BaseOutputModel outputModel = new BaseOutputModel("setCarOptions", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Setting car options (male)", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Car options not set. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends a batch of buddy operations in one request; the array is printed with
     * Arrays.deepToString into the log label.
     */
    public static void modifyDriverBuddyRequest(Operation[] operations, final TypedCallback<BaseInputModel> callback) {

        ModifyBuddyParameter parameter = new ModifyBuddyParameter(getSessionToken(), operations);
        BaseOutputModel outputModel = new BaseOutputModel("modifyDriverBuddy", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Modifying driver buddy " + Arrays.deepToString(operations), baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i(LOG_TAG, "Driver buddy modifed. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Passenger counterpart of the buddy batch; the operations array is sent unchanged.
     */
    public static void modifyPassengerBuddyRequest(Operation[] operations, final TypedCallback<BaseInputModel> callback) {

        ModifyBuddyParameter parameter = new ModifyBuddyParameter(getSessionToken(), operations);
        BaseOutputModel outputModel = new BaseOutputModel("modifyPassengerBuddy", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {

                processResult("Modifying passenger buddy " + Arrays.deepToString(operations), baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {

                // This failure log reuses the driver text although the request modifies the
                // passenger's buddies.
                Log.i(LOG_TAG, "Driver buddy not modifed. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Paying

    public static void payByCreditCardRequest(int cardId, int amount, final TypedCallback<BaseInputModel> callback) {

        // Pays the integer amount with the card id under the session token; the amount is passed
        // through unconverted.
        PayByCreditCardParameter parameter = new PayByCreditCardParameter(getSessionToken(), cardId, amount);
        BaseOutputModel outputModel = new BaseOutputModel("payByCreditCard", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                processResult("Paying by credit card", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Paying by credit card error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Loads the user's cards with only the session token.
     */
    public static void getUserCreditCardsRequest(final TypedCallback<GetCreditCardsInputModel> callback) {

        BaseOutputModel outputModel = new BaseOutputModel("getUserCreditCards", new BaseParameter(getSessionToken()));

        RestClient.get().getCreditCards(outputModel, new Callback<GetCreditCardsInputModel>() {
            @Override
            public void success(GetCreditCardsInputModel getCreditCardsInputModel, Response response) {
                processResult("Getting user credit cards", getCreditCardsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Getting user credit cards error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Adds a card by userId without a session token, with onRegistration passed through to the
     * parameter. Only the last four characters of number are sent, along with the expiration and
     * card token.
     */
    public static void addCreditCardRequest(
            int userId,
            String number,
            String expiration,
            String cardToken,
            boolean onRegistration,
            final TypedCallback<GetCreditCardsInputModel> callback) {

        // Math.max keeps the start index from going negative. For "1234567890123456" the start is
        // 12 and "3456" is sent; for "123" the start is 0 and the whole string is kept. A null
        // number throws NullPointerException before any request.
        String lastFourDigits = number.substring(Math.max(0, number.length() - 4), number.length());
        AddCreditCardParameter parameter = new AddCreditCardParameter(userId, lastFourDigits, expiration, cardToken, onRegistration);
        BaseOutputModel outputModel = new BaseOutputModel("addCreditCard", parameter);

        RestClient.get().addCreditCard(outputModel, new Callback<GetCreditCardsInputModel>() {

            @Override
            public void success(GetCreditCardsInputModel getCreditCardsInputModel, Response response) {
                processResult("Adding credit card", getCreditCardsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Adding credit cards error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Overload for a logged-in user: it sends the session token instead of a userId, with the same
     * last-four trimming.
     */
    public static void addCreditCardRequest(String number, String expiration, String cardToken, boolean onRegistration, final TypedCallback<GetCreditCardsInputModel> callback) {

        String lastFourDigits = number.substring(Math.max(0, number.length() - 4), number.length());
        AddCreditCardParameterByToken parameter = new AddCreditCardParameterByToken(getSessionToken(), lastFourDigits, expiration, cardToken, onRegistration);
        BaseOutputModel outputModel = new BaseOutputModel("addCreditCard", parameter);

        RestClient.get().addCreditCard(outputModel, new Callback<GetCreditCardsInputModel>() {

            @Override
            public void success(GetCreditCardsInputModel getCreditCardsInputModel, Response response) {
                processResult("Adding credit card", getCreditCardsInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Adding credit cards error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Removes one card by id; the reply carries only status and message.
     */
    public static void removeCreditCardRequest(int cardId, final TypedCallback<BaseInputModel> callback) {

        BasicCreditCardParameter parameter = new BasicCreditCardParameter(getSessionToken(), cardId);
        BaseOutputModel outputModel = new BaseOutputModel("removeCreditCard", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {

            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                processResult("Removing credit card", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Removing credit cards error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Marks one card as the default by id, using the same parameter as removal.
     */
    public static void setDefaultCreditCardRequest(int cardId, final TypedCallback<BaseInputModel> callback) {

        BasicCreditCardParameter parameter = new BasicCreditCardParameter(getSessionToken(), cardId);
        BaseOutputModel outputModel = new BaseOutputModel("setDefaultCreditCard", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                processResult("Setting default credit card", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Setting default credit card error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Asks for a driver cash-out with only the session token; no amount is sent.
     */
    public static void driverCashOutRequest(final TypedCallback<BaseInputModel> callback) {

        BaseParameter parameter = new BaseParameter(getSessionToken());
        BaseOutputModel outputModel = new BaseOutputModel("driverWantsCashout", parameter);

        RestClient.get().basicRequest(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                processResult("Driver cash out", baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Driver cash out error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Adds a promo code for userId without a session token; the constructor takes the code before
     * the id.
     */
    public static void addPromoCodeRequest(final int userId, String promoCode, final TypedCallback<AddPromoCodeInputModel> callback) {

        AddPromoCodeParameter parameter = new AddPromoCodeParameter(promoCode, userId);
        BaseOutputModel outputModel = new BaseOutputModel("addPromoCode", parameter);

        RestClient.get().addPromoCode(outputModel, new Callback<AddPromoCodeInputModel>() {
            @Override
            public void success(AddPromoCodeInputModel addPromoCodeInputModel, Response response) {
                processResult("Add promo code", addPromoCodeInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Add promo code error. " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Sends a bare Parameter, so the check carries no token or user id.
     */
    public static void checkCanSkipCreditCard(final TypedCallback<SkipCreditCardInputModel> callback) {

        BaseOutputModel outputModel = new BaseOutputModel("skipCreditCard", new Parameter());

        RestClient.get().checkSkipCreditCard(outputModel, new Callback<SkipCreditCardInputModel>() {
            @Override
            public void success(SkipCreditCardInputModel skipCreditCardInputModel, Response response) {
                processResult("Check can skip credit card", skipCreditCardInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Check can skip credit card failure " + error.getMessage());
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });
    }

    //endregion

    //region Route polyline

    public static void setPolyline(final int driverId, final int passengerId, final int rideType, String polyline, final TypedCallback<BaseInputModel> callback) {

        // Stores a route string for a driver and passenger pair and ride type, sent to the server
        // method named for polygons.
        BaseOutputModel outputModel = new BaseOutputModel("setPolygonForPair", new SetPolygonParameter(getSessionToken(), driverId, passengerId, rideType, polyline));

        RestClient.get().setPolygonForPair(outputModel, new Callback<BaseInputModel>() {
            @Override
            public void success(BaseInputModel baseInputModel, Response response) {
                // All three ids go into the log label so a failure can be traced to one pair and
                // ride type.
                processResult("Setting route polyline between D:" + driverId + " P:" + passengerId + " to " + rideType, baseInputModel, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(LOG_TAG, "Cannot set route polyline between D:" + driverId + " P:" + passengerId + " to " + rideType + ". " + error.getMessage());

                // The callback is optional here, so the failure path checks for null as
                // processResult does on success.
                if (callback != null) {
                    callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
                }
            }
        });
    }

    //endregion
}
