/*
 * Copies the sign-up fields out of a UserInfo into a flat payload with no token; the password is
 * included only when one is set.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.melnoren.android.Session.UserInfo;
import com.google.gson.annotations.SerializedName;

public class SignUpParameter extends Parameter
{
    public SignUpParameter (UserInfo userInfo)
    {
        userId = userInfo.getUserId();
        type = userInfo.getType();
        phone = userInfo.getPhone();
        firstName = userInfo.getFirstName();
        lastName = userInfo.getLastName();
        email = userInfo.getEmail();
        gender = userInfo.getGender();
        // getPassword() must not return null, or isEmpty throws. When the password is empty the
        // field stays null, and with default Gson settings the "password" key is left out.
        if ( !userInfo.getPassword().isEmpty() )
        {
            password = userInfo.getPassword();
        }
    }

    @SerializedName ( "password" ) String password;
    @SerializedName ( "userId" ) int userId;
    @SerializedName ( "type" ) int type;
    @SerializedName ( "phone" ) String phone;
    @SerializedName ( "firstName" ) String firstName;
    @SerializedName ( "lastName" ) String lastName;
    @SerializedName ( "email" ) String email;
    /**
     * gender is a boolean, so it is written as JSON true or false.
     */
    @SerializedName ( "gender" ) boolean gender;


}
