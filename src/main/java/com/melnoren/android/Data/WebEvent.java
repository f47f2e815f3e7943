/*
 * String constants naming the app-open, login-page and login events.
 */
package com.melnoren.android.Data;

public class WebEvent {
    public static final String APP_OPEN = "App_open";
    public static final String APP_LOGINPAGE = "App_loginpage";
    public static final String APP_LOGININ = "App_loginin";
}
