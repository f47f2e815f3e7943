/*
 * Gson-mapped sign-in reply with the user's id, type, status, token, profile fields, free points
 * and any unpaid ride. The getters return the parsed values as they are, except getGender, which
 * turns the int into a boolean.
 */
package com.melnoren.android.API.Model.Input;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class SignInInputModel extends BaseInputModel {
    /**
     * Gson runs the implicit no-arg constructor, so userId and userType keep -1 when the JSON
     * omits them, which tells a missing value apart from 0.
     */
    @SerializedName("userId")
    int userId = -1;
    @SerializedName("userType")
    int userType = -1;
    @SerializedName("userStatus")
    String userStatus;
    @SerializedName("token")
    String token;
    @SerializedName("firstName")
    String firstName;
    @SerializedName("lastName")
    String lastName;
    @SerializedName("email")
    String email;
    @SerializedName("gender")
    int gender;
    @SerializedName("freePoints")
    int freePoints;
    @SerializedName("additionalStatus")
    String additionalStatus;

    // For checking if user has unpaid rides
    @SerializedName("unpaidRideId")
    int unpaidRideId;
    /**
     * Without an initializer, these unpaid fields read 0 when the JSON leaves them out.
     */
    @SerializedName("unpaidDriverId")
    int unpaidDriverId;
    @SerializedName("unpaidRidePrice")
    int unpaidRidePrice;

    public int getUserType() {
        return userType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Only 1 gives true; any other gender value, a missing one included, gives false.
     */
    public boolean getGender() {
        return gender == 1;
    }

    public int getFreePoints() {
        return freePoints;
    }

    public String getAdditionalStatus() {
        return additionalStatus;
    }

    public int getUnpaidRideId() {
        return unpaidRideId;
    }

    public int getUnpaidDriverId() {
        return unpaidDriverId;
    }

    public int getUnpaidRidePrice() {
        return unpaidRidePrice;
    }
}
