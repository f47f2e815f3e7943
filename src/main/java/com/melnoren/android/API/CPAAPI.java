/*
 * Declares the asynchronous HTTP calls the app makes to its backend, as a Retrofit 1 interface
 * from which Retrofit builds an implementation at runtime. Each call sends a BaseOutputModel as a
 * JSON body by POST to the same path, and hands the parsed reply to a Callback typed for the
 * expected response model. Because path and headers are identical for every method, whatever
 * selects the server-side operation has to travel inside the body; the method chosen only decides
 * how the reply is parsed. A caller fills the body, invokes a method, and gets the result or a
 * failure later through the callback.
 */
package com.melnoren.android.API;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BaseOutputModel;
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

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Every method returns void and takes a Callback last, which makes Retrofit run the request off
 * the calling thread and report through Callback.success or Callback.failure; on Android the
 * callback runs on the main thread by default unless the RestAdapter is given another callback
 * executor.
 */
public interface CPAAPI {

    /**
     * The Content-Type header labels the body as JSON for the server, while the converter
     * configured on the RestAdapter does the actual serialization of the BaseOutputModel and the
     * parsing of the reply.
     */
    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void signInRequest(@Body BaseOutputModel baseOutputModel, Callback<SignInInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getAllCommunities(@Body BaseOutputModel baseOutputModel, Callback<GetAllCommunitysInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void signUpRequest(@Body BaseOutputModel baseOutputModel, Callback<SignUpInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void sendVerifySmsRequest(@Body BaseOutputModel baseOutputModel, Callback<SendVerifySMSInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void passengerSendBookingRequest(@Body BaseOutputModel baseOutputModel, Callback<SendPassengerBookingInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getUserInfo(@Body BaseOutputModel baseOutputModel, Callback<GetUserInfoInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getUserNotifications(@Body BaseOutputModel baseOutputModel, Callback<GetUserNotificationsInputModel> cb);


    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getCountAllUserNotifications(@Body BaseOutputModel baseOutputModel, Callback<GetNotificationsCountInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getUserTransactions(@Body BaseOutputModel baseOutputModel, Callback<UserTransactionsInputModel> cb);


    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void checkSkipCreditCard(@Body BaseOutputModel baseOutputModel, Callback<SkipCreditCardInputModel> cb);

    /**
     * Shares its response type with getCreditCards, so the reply to adding a card is parsed into
     * the same model as the reply to listing cards.
     */
    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void addCreditCard(@Body BaseOutputModel baseOutputModel, Callback<GetCreditCardsInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getCreditCards(@Body BaseOutputModel baseOutputModel, Callback<GetCreditCardsInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getApiVersionRequest(@Body BaseOutputModel baseOutputModel, Callback<GetApiVersionInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void userLoginViaSMSVerify(@Body BaseOutputModel baseOutputModel, Callback<LoginViaSMSVerifyInputModel> cb);


    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void bookingRequest(@Body BaseOutputModel baseOutputModel, Callback<GetBookingInformationInputModel> cb);

    /**
     * Parses the reply only as BaseInputModel, the type also used by setNotificationReaded and
     * setPolygonForPair, so a caller of these calls gets access only to what BaseInputModel maps
     * and nothing specific to the operation.
     */
    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void basicRequest(@Body BaseOutputModel baseOutputModel, Callback<BaseInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getChatMessages(@Body BaseOutputModel baseOutputModel, Callback<GetChatMessagesInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getChatRooms(@Body BaseOutputModel baseOutputModel, Callback<GetChatRoomsInputModel> cb);

    /**
     * Uses the single-room model GetChatRoomInputModel where getChatRooms uses the plural one;
     * both take the same body type, so only the body contents tell the server which of the two is
     * meant.
     */
    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getOneChatRoom(@Body BaseOutputModel baseOutputModel, Callback<GetChatRoomInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getBuddyList(@Body BaseOutputModel baseOutputModel, Callback<GetBuddyListInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void rideConfirmRequest(@Body BaseOutputModel baseOutputModel, Callback<ConfirmRideInputModel> cb);

    /**
     * driverNowRequest, passengerNowRequest and getDriveStateRequest differ here only in the
     * response model they parse into; the body decides what the server actually returns.
     */
    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void driverNowRequest(@Body BaseOutputModel base, Callback<DriverGetNowDetailsInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void passengerNowRequest(@Body BaseOutputModel base, Callback<PassengerGetNowDetailsInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void getDriveStateRequest(@Body BaseOutputModel base, Callback<DriverCheckRideStateInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void yallahInfo(@Body BaseOutputModel yallahRequest, Callback<YallahInpulModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void addPromoCode(@Body BaseOutputModel base, Callback<AddPromoCodeInputModel> cb);

    /**
     * Like setPolygonForPair, this call carries no reply model of its own and reports back only
     * through BaseInputModel.
     */
    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void setNotificationReaded(@Body BaseOutputModel base, Callback<BaseInputModel> cb);

    @Headers("Content-Type: application/json")
    @POST("/index.php")
    void setPolygonForPair(@Body BaseOutputModel base, Callback<BaseInputModel> cb);
}
