/*
 * Field names used in Graph API requests and responses, plus a profile picture URL pattern.
 */
package com.melnoren.android.API.Facebook;

public interface FacebookConstants {
    public static final String USER_ID_TAG = "id";

    public static final String FIRST_NAME_TAG = "first_name";
    public static final String LAST_NAME_TAG = "last_name";
    public static final String EMAIL_TAG = "email";
    public static final String GENDER_TAG = "gender";
    public static final String PHONE_TAG = "phone_number";
    public static final String IMAGE_TAG = "picture";

    /**
     * Takes a numeric user id through %d and asks for a 200 by 200 picture.
     */
    static final String REQUEST_GET_PROFILE_IMAGE_FORMAT = "http://graph.facebook.com/%d/picture?height=200&width=200";
}
