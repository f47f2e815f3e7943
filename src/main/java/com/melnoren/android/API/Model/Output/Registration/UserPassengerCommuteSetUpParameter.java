/*
 * Builds a passenger commute payload from a UserInfo: the user id, home and work addresses with
 * coordinate strings, start and end of the morning and evening windows, and device data. It
 * differs from the driver variant by sending four int window bounds instead of two long times, and
 * it sends no days.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Session.UserInfo;
import com.google.gson.annotations.SerializedName;

public class UserPassengerCommuteSetUpParameter extends Parameter
{
	public UserPassengerCommuteSetUpParameter ( UserInfo info , String devideId )
	{
		userId = info.getUserId();
		homeAddress = info.getFirstAddress();
        // An empty home address is replaced by "Unknown address" so the key never carries an empty
        // string; a null address throws instead.
        if ( homeAddress.isEmpty() ) 
        {
        	homeAddress = "Unknown address";
        }
		// getFirstLocation() must be non-null. A location of 10.0 and 20.123 gives
		// "10.000000,20.123000" under the requested pattern.
		homeGPS = CPAUtils.format ( "%.6f,%.6f" , info.getFirstLocation().latitude , info.getFirstLocation().longitude );
		workAddress = info.getSecondAddress();
        if ( workAddress.isEmpty() ) 
        {
        	workAddress = "Unknown address";
        }
		workGPS = CPAUtils.format ( "%.6f,%.6f" , info.getSecondLocation().latitude , info.getSecondLocation().longitude );
		// The four window values are copied as given; nothing here checks that a start comes
		// before its end.
		timeMorningStart = info.getTimeMorningStart();
		timeMorningEnd = info.getTimeMorningEnd();
		timeEveningStart = info.getTimeEveningStart();
		timeEveningEnd = info.getTimeEveningEnd();
		regDeviceUid = devideId;
		// The device type is always "android".
		regDeviceType = "android";
	}
	
	@SerializedName ( "userId" )
	int userId;
	
	@SerializedName ( "homeAddress" )
	String homeAddress;

	@SerializedName ( "homeGPS" )
	String homeGPS;
	
	@SerializedName ( "workAddress" )
	String workAddress;
	
	@SerializedName ( "workGPS" )
	String workGPS;
	
	@SerializedName ( "timeMorningStart" )
	int timeMorningStart;

	@SerializedName ( "timeMorningEnd" )
	int timeMorningEnd;
	
	@SerializedName ( "timeEveningStart" )
	int timeEveningStart;

	@SerializedName ( "timeEveningEnd" )
	int timeEveningEnd;
	
	@SerializedName ( "regDeviceUid" )
	String regDeviceUid;
	
	@SerializedName ( "regDeviceType" )
	String regDeviceType;
	
}
