/*
 * Holds one user's profile in memory: identity and contact details, two addresses with map points,
 * morning and evening time settings, car options, prices and ride statistics, one unpaid ride, and
 * community membership. Each field has a getter and setter pair, and every setter except
 * setUnpaidRidePrice returns this, so an instance can be filled in one chained expression. The
 * class does no validation and keeps no derived state; only the car flag getters, getInterests and
 * isInCorpCommunity do more than return a field. The fields are package-private, so other classes
 * in this package can read and write them without the setters.
 */
package com.melnoren.android.Session;

import com.melnoren.android.API.Model.CommunityModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * No constructor is declared, so a new instance has null strings, lists and locations and zero
 * numbers. The exceptions are the fields given initializers: corpCommunityId starts at -1, gender
 * at true, isBlockedCauseNoBuddies at false, and password starts non-null.
 */
public class UserInfo {
    /**
     * The two polygon fields hold text exactly as given; nothing in this class parses or checks
     * it.
     */
    String token, firstName, lastName, email, phone, imageUrl, daysOfWeek, firstAddress, secondAddress, additionalStatus, eveningPolygon;
    String morningPolygon;
    int type, newBuddies, buddiesStatus;
    /**
     * The initializer binds only to corpCommunityId, so timeMorning and timeEvening still start at
     * 0. The -1 is the value isInCorpCommunity treats as no corporate community.
     */
    int timeMorning, timeEvening, corpCommunityId = -1;
    int timeMorningStart, timeMorningEnd, timeEveningStart, timeEveningEnd;
    float co2saved;
    /**
     * These three describe one unpaid ride but are set one at a time; nothing ties them together,
     * and each reads 0 until it is set.
     */
    int unpaidRideId, unpaidDriverId, unpaidRidePrice;
    /**
     * Reads 0 until setFacebookId is called, so 0 is what a user without one reports.
     */
    long facebookId;
    long regDate;
    /**
     * These locations are separate from the address strings: setting an address leaves the
     * matching LatLng unchanged, and both locations start null.
     */
    LatLng firstLocation, secondLocation;
    int userId;
    String password = "qqqqqq";
    boolean isBlockedCauseNoBuddies = false;
    /**
     * Starts true, so an instance that never calls setGender reports true.
     */
    boolean gender = true;
    // Car
    String carPhotoUrl;
    /**
     * These car flags are stored as ints. Their getters report true only for exactly 1, so 0, 2
     * or -1 all read as false.
     */
    int noSmoking;
    int proDriver;
    int womanOnly;
    int carWifi;
    /**
     * Has no link to morningRideCost or eveningRideCost; setting one leaves the others unchanged.
     */
    int price;
    int eveningRideCost;
    int morningRideCost;
    int rating;
    int rides;
    int freePoints;
    String verificationCode;
    // Profile
    String about;
    /**
     * Stored as one string; getInterests converts it on each read, while setInterests stores the
     * string unchanged.
     */
    String interests;
    // Communities
    List<CommunityModel> communities;

    /**
     * Exposed as getPromoCode and setPromoCode rather than under the field's own name.
     */
    String promo;

    public String getToken() {
        return token;
    }

    public UserInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getPromoCode() {
        return promo;
    }

    public UserInfo setPromoCode(String promoCode) {
        this.promo = promoCode;
        return this;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public UserInfo setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return this;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public UserInfo setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
        return this;
    }

    /**
     * Returns the same field as getGender, so the two can be used interchangeably.
     */
    public boolean isGender() {
        return gender;
    }

    public String getFirstAddress() {
        return firstAddress;
    }

    public UserInfo setFirstAddress(String address) {
        this.firstAddress = address;
        return this;
    }

    public int getTimeEvening() {
        return timeEvening;
    }

    public UserInfo setTimeEvening(int timeEvening) {
        this.timeEvening = timeEvening;
        return this;
    }

    public int getTimeEveningEnd() {
        return timeEveningEnd;
    }

    public UserInfo setTimeEveningEnd(int timeEveningEnd) {
        this.timeEveningEnd = timeEveningEnd;
        return this;
    }

    public int getTimeMorning() {
        return timeMorning;
    }

    public UserInfo setTimeMorning(int timeMorning) {
        this.timeMorning = timeMorning;
        return this;
    }

    public int getTimeMorningEnd() {
        return timeMorningEnd;
    }

    public UserInfo setTimeMorningEnd(int timeMorningEnd) {
        this.timeMorningEnd = timeMorningEnd;
        return this;
    }

    public String getSecondAddress() {
        return secondAddress;
    }

    public UserInfo setSecondAddress(String secondAddress) {
        this.secondAddress = secondAddress;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public UserInfo setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public LatLng getSecondLocation() {
        return secondLocation;
    }

    public UserInfo setSecondLocation(LatLng secondLocation) {
        this.secondLocation = secondLocation;
        return this;
    }

    public LatLng getFirstLocation() {
        return firstLocation;
    }

    public UserInfo setFirstLocation(LatLng firstLocation) {
        this.firstLocation = firstLocation;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public UserInfo setPassword(String password) {
        this.password = password;
        return this;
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

    public String getPhone() {
        return phone;
    }

    public boolean getGender() {
        return gender;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The type is stored unchecked; nothing in this class maps its values to meanings.
     */
    public UserInfo setType(int type) {
        this.type = type;
        return this;
    }

    public UserInfo setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public UserInfo setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public UserInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public UserInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserInfo setGender(boolean gender) {
        this.gender = gender;
        return this;
    }

    public UserInfo setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public UserInfo setFacebookId(long facebookId) {
        this.facebookId = facebookId;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public int getRating() {
        return rating;
    }

    public int getRides() {
        return rides;
    }

    public UserInfo setCo2saved(float co2saved) {
        this.co2saved = co2saved;
        return this;
    }

    public float getCo2saved() {
        return this.co2saved;
    }

    public UserInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    public UserInfo setRating(int rating) {
        this.rating = rating;
        return this;
    }

    public UserInfo setRides(int rides) {
        this.rides = rides;
        return this;
    }

    public long getRegDate() {
        return regDate;
    }

    /**
     * Stored as given; nothing here converts it or checks its unit.
     */
    public UserInfo setRegDate(long regDate) {
        this.regDate = regDate;
        return this;
    }

    public String getAbout() {
        return about;
    }

    public UserInfo setAbout(String about) {
        this.about = about;
        return this;
    }

    /**
     * Calls CPAUtils.stringToArray on the stored string each time, so the result always reflects
     * the latest setInterests call; if interests was never set, null is what gets passed in.
     */
    public String[] getInterests() {
        return CPAUtils.stringToArray(interests);
    }

    public UserInfo setInterests(String interests) {
        this.interests = interests;
        return this;
    }

    public List<CommunityModel> getCommunities() {
        return communities;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes the caller makes to that
     * list show through getCommunities.
     */
    public UserInfo setCommunities(List<CommunityModel> communities) {
        this.communities = communities;
        return this;
    }

    public int getTimeMorningStart() {
        return timeMorningStart;
    }

    public UserInfo setTimeMorningStart(int timeMorningStart) {
        this.timeMorningStart = timeMorningStart;
        return this;
    }

    public int getTimeEveningStart() {
        return timeEveningStart;
    }

    public UserInfo setTimeEveningStart(int timeEveningStart) {
        this.timeEveningStart = timeEveningStart;
        return this;
    }

    public int getNewBuddies() {
        return newBuddies;
    }

    public UserInfo setNewBuddies(int newBuddies) {
        this.newBuddies = newBuddies;
        return this;
    }

    public boolean isCarWifi() {
        return (carWifi == 1);
    }

    /**
     * Stores the int unchecked. The same int-in, boolean-out split applies to the womanOnly,
     * noSmoking and proDriver setters below.
     */
    public UserInfo setCarWifi(int hasWiFi) {
        this.carWifi = hasWiFi;
        return this;
    }

    public boolean isWomanOnly() {
        return (womanOnly == 1);
    }

    public UserInfo setWomanOnly(int womanOnly) {
        this.womanOnly = womanOnly;
        return this;
    }

    public boolean isNoSmoking() {
        return (noSmoking == 1);
    }

    public UserInfo setNoSmoking(int noSmoking) {
        this.noSmoking = noSmoking;
        return this;
    }

    public boolean isProDriver() {
        return (proDriver == 1);
    }

    public UserInfo setProDriver(int proDriver) {
        this.proDriver = proDriver;
        return this;
    }

    public String getCarPhotoUrl() {
        return carPhotoUrl;
    }

    public UserInfo setCarPhotoUrl(String carPhotoUrl) {
        this.carPhotoUrl = carPhotoUrl;
        return this;
    }

    public boolean isBlockedCauseNoBuddies() {
        return isBlockedCauseNoBuddies;
    }

    public UserInfo setIsBlockedCauseNoBuddies(boolean isBlocked) {
        this.isBlockedCauseNoBuddies = isBlocked;
        return this;
    }

    public int getFreePoints() {
        return freePoints;
    }

    public UserInfo setFreePoints(int freePoints) {
        this.freePoints = freePoints;
        return this;
    }

    public String getAdditionalStatus() {
        return additionalStatus;
    }

    public UserInfo setAdditionalStatus(String additionalStatus) {
        this.additionalStatus = additionalStatus;
        return this;
    }

    public int getUnpaidRideId() {
        return unpaidRideId;
    }

    public UserInfo setUnpaidRideId(int unpaidRideId) {
        this.unpaidRideId = unpaidRideId;
        return this;
    }

    public int getUnpaidDriverId() {
        return unpaidDriverId;
    }

    public UserInfo setUnpaidDriverId(int unpaidDriverId) {
        this.unpaidDriverId = unpaidDriverId;
        return this;
    }

    public int getUnpaidRidePrice() {
        return unpaidRidePrice;
    }

    /**
     * Unlike the other setters it returns void, so it cannot sit in the middle of a setter chain;
     * call it as a separate statement.
     */
    public void setUnpaidRidePrice(int unpaidRidePrice) {
        this.unpaidRidePrice = unpaidRidePrice;
    }

    public int getEveningRideCost() {
        return this.eveningRideCost;
    }

    public UserInfo setEveningRideCost(int price) {
        this.eveningRideCost = price;
        return this;
    }

    public int getMorningRideCost() {
        return this.morningRideCost;
    }

    public UserInfo setMorningRideCost(int price) {
        this.morningRideCost = price;
        return this;
    }

    public int getBuddiesStatus() {
        return buddiesStatus;
    }

    public UserInfo setBuddiesStatus(int buddiesStatus) {
        this.buddiesStatus = buddiesStatus;
        return this;
    }

    public int getCorpCommunityId() {
        return corpCommunityId;
    }

    /**
     * Passing -1 marks the user as outside any corporate community; any other id, 0 included,
     * makes isInCorpCommunity return true.
     */
    public UserInfo setCorpCommunityId(int communityId) {
        this.corpCommunityId = communityId;
        return this;
    }

    /**
     * Example: a new instance holds -1 and returns false. After setCorpCommunityId(7) it returns
     * true, and setting -1 again brings it back to false.
     */
    public boolean isInCorpCommunity() {
        return (corpCommunityId != -1);
    }

    public String getEveningPolygon() {
        return eveningPolygon;
    }

    /**
     * The morning and evening polygons are separate strings; setting one leaves the other
     * unchanged.
     */
    public UserInfo setEveningPolygon(String polygon) {
        this.eveningPolygon = polygon;
        return this;
    }

    public String getMorningPolygon() {
        return morningPolygon;
    }

    public UserInfo setMorningPolygon(String polygon) {
        this.morningPolygon = polygon;
        return this;
    }


}
