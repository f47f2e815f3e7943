/*
 * Payment-confirmation payload that extends the token base rather than the token-and-id class, so
 * the booking number is sent as "rideId" instead of "id".
 */
package com.melnoren.android.API.Model.Output.Booking.Now;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class PassengerConfirmRideOutputParameter extends BaseParameter {

	public PassengerConfirmRideOutputParameter ( String token , String paymentType , int cardId , int driverId , int bookingId , int freePoints , int realMoney , int ridePrice )
	{
		super ( token );
		this.paymentType = paymentType;
		this.cardId = cardId;
		this.driverId = driverId;
		// The bookingId argument is stored here, so it is serialized under the "rideId" key.
		rideId = bookingId;
		this.freePoints = freePoints;
		this.realMoney = realMoney;
		this.ridePrice = ridePrice;
	}
	
	@SerializedName ( "paymentType" )
	String paymentType;
	
	@SerializedName ( "cardId" )
	int cardId;
	
	@SerializedName ( "driverId" )
	int driverId;
	
	@SerializedName ( "rideId" )
	int rideId;
	
	/**
	 * freePoints, realMoney and ridePrice are passed through unchanged; no sum or check ties them
	 * together.
	 */
	@SerializedName ( "freePoints" )
	int freePoints;
	
	@SerializedName ( "realMoney" )
	int realMoney;

	@SerializedName ( "ridePrice" )
	int ridePrice;
}
