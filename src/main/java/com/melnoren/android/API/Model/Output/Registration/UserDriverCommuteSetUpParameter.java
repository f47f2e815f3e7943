/*
 * Builds a driver commute payload from a UserInfo: days, two addresses with fallback text, two
 * coordinate strings, morning and evening times, the user id and device data. The constructor
 * fills every field in one pass, so the info must be complete before the payload is built.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Session.UserInfo;
import com.google.gson.annotations.SerializedName;

public class UserDriverCommuteSetUpParameter extends Parameter
{
	public UserDriverCommuteSetUpParameter ( UserInfo info , String devideId )
	{
		daysOfWeek = info.getDaysOfWeek();
        homeAddress = info.getFirstAddress();
        // An empty address becomes "Unknown address"; a null address would throw here instead.
        if ( homeAddress.isEmpty() ) 
        {
        	homeAddress = "Unknown address";
        }
		// The pattern asks for latitude, then longitude, each with six decimals and joined by a
		// comma, so 1.5 and -2.25 give "1.500000,-2.250000". getFirstLocation() must not be null.
		homeGPS = CPAUtils.format ( "%.6f,%.6f" , info.getFirstLocation().latitude , info.getFirstLocation().longitude );
		workAddress = info.getSecondAddress();
        if ( workAddress.isEmpty() ) 
        {
        	workAddress = "Unknown address";
        }


        workGPS = CPAUtils.format ( "%.6f,%.6f" , info.getSecondLocation().latitude , info.getSecondLocation().longitude );
		timeMorning = info.getTimeMorning();
		timeEvening = info.getTimeEvening();
		userId = info.getUserId();
		regDeviceUid = devideId;
		// The device type is fixed to "android"; the device id comes from the caller unchanged.
		regDeviceType = "android";
	}
	
	@SerializedName ( "daysOfWeek" )
	String daysOfWeek;
	
	@SerializedName ( "homeAddress" )
	String homeAddress;

	@SerializedName ( "homeGPS" )
	String homeGPS;
	
	@SerializedName ( "workAddress" )
	String workAddress;
	
	@SerializedName ( "workGPS" )
	String workGPS;
	
	@SerializedName ( "timeMorning" )
	long timeMorning;

	@SerializedName ( "timeEvening" )
	long timeEvening;

	@SerializedName ( "userId" )
	int userId;
	
	@SerializedName ( "regDeviceUid" )
	String regDeviceUid;
	
	@SerializedName ( "regDeviceType" )
	String regDeviceType;
}
