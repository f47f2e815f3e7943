/*
 * String constants for analytics: event names, grouped by signup, login, passenger and driver
 * flows, plus the credentials that SimpleAnalyticHelper and MixpanelHelper pass to AppsFlyer and
 * Mixpanel at initialization. The event names are plain strings with no checking or enum behind
 * them. Whatever value a constant holds is the exact name the analytics service records.
 */
package com.melnoren.android.Analytics;

public class AnalyticConstants {

    //user actions
    //signup
    public static final String SIGNUP_FB = "signup_fb";
    /**
     * Signup funnel steps from phone entry through SMS validation to completion. Each completion
     * event comes in variants split by passenger, driver or unsplit.
     */
    public static final String SIGNUP_PHONE = "signup_phone";
    public static final String SIGNUP_SMS = "signup_sms";
    public static final String SIGNUP_SMS_VAL = "signup_sms_val";
    public static final String SIGNUP_DONE_PAX = "signup_done_pax";
    public static final String SIGNUP_DONE_DRIVER = "signup_done_driver";
    public static final String SIGNUP_DONE = "signup_done";
    public static final String SIGNUP_ACCOUNT_DETAILS = "signup_account_details";
    public static final String TUTORIAL = "tutorial";
    public static final String TUTORIAL_END = "tutorial_end";
    public static final String SHARE_PROMO = "share_promo";
    public static final String SIGNUP_WITH_PROMO = "signup_with_promo";
    public static final String CREDIT_CARD = "credit_card";
    public static final String CREDIT_CARD_SKIP = "credit_card_skip";
    /**
     * Read by SimpleAnalyticHelper.initialize as the AppsFlyer key.
     */
    public static final String APPSFLYER_API_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Read by MixpanelHelper.initialize to obtain the Mixpanel instance. A different token sends
     * every event and profile to another project.
     */
    public static final String MIXPANEL_API_TOKEN = "YOUR_MIXPANEL_TOKEN";
    public static final String CREDIT_CARD_VALIDATED = "credit_card_validated";

    //login
    public static final String LOGIN_IN = "login_with_sms";
    public static final String LOGOUT = "logout";
    //passenger
    public static final String PAX_CANCEL_BOOKING = "pax_cancel_booking";

    /**
     * Passenger-side booking lifecycle and payment events, all prefixed "pax_".
     */
    public static final String PAX_EXPIRED_BOOKING = "pax_expired_booking";
    public static final String PAX_BOOKING_REQ = "pax_booking_req";
    public static final String PAX_CANCEL_REQ = "pax_cancel_req";
    public static final String PAX_TIMINGS = "pax_timings";
    public static final String PAX_TUTORIAL = "pax_tutorial";
    public static final String PAX_CHANGED_CRDIT_CARD = "pax_changed_crdit_card";
    public static final String PAX_PAY_CASH = "pax_pay_cash";
    //driver
    public static final String DRIVER_REQ = "driver_req";
    /**
     * Driver-side request handling, with accept and deny as separate events, and trip completion.
     */
    public static final String DRIVER_REQ_ACCEPT = "driver_req_accept";
    public static final String DRIVER_REQ_DENY = "driver_req_deny";
    public static final String DRIVER_DROP_OFF_AND_PAY = "driver_drop_off_and_pay";
    public static final String DRIVER_OPEN_GPS = "driver_open_gps";

    /**
     * These values keep their mixed-case spelling exactly as written, which is the form the
     * service will record.
     */
    public static final String APP_CHAT_NO_RIDES = "app_Chat_no_rides";
    public static final String APP_TIMOUT_PAY = "app_Timout_Pay";



    /**
     * Generic in-app actions that are not tied to one user role. The booking-cancel and feedback
     * events still carry the role in their value.
     */
    public static final String APP_OPEN = "open_app";
    public static final String CALL = "call";
    public static final String CHECK_BUDDY_LIST = "check_buddy_list";
    public static final String HELP = "help";
    public static final String OPEN_PROFILE = "open_profile";
    public static final String PASSENGER_CLOSE_BOOKING_NOW = "pax_booking_cancel_now";
    public static final String DRIVER_BOOKING_CANCEL_NOW = "driver_booking_cancel_now";
    public static final String DRIVER_BOOKING_CANCEL = "driver_booking_cancel";
    public static final String PAX_ENTER_FEEDBACK = "pax_enter_feedback";
    public static final String DRIVER_ENTER_FEEDBACK = "driver_enter_feedback";
    public static final String DRIVER_TIMINGS = "driver_timings";
    public static final String DRIVER_TUTORIAL = "driver_tutorial";

    //share passenger or driver
    public static final String HOME_LOCATION = "home_location";
    public static final String OFFICE_LOCATION = "office_location";
    public static final String CHANGE_MY_COMMUTE = "change_my_commute";
    public static final String DROP_OFF_AND_PAY = "drop_off_and_pay";

    public static final String OPEN_EN_ROUTE = "open_en_route";
    public static final String CAR_PIC_UPLOADED = "car_pic_uploaded";
}
