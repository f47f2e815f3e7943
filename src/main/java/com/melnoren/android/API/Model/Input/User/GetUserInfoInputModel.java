/*
 * Maps a user profile response onto fields that Gson fills by each @SerializedName key. Most
 * getters return their field unchanged, but a few convert on the way out. The home and work GPS
 * strings pass through CPAUtils.getLocation to become LatLng values. The favorite, morning and
 * evening flags are stored as ints and read as booleans that are true only for exactly 1. Their
 * setters write back 1 or 0, so a later read matches the value that was set. Primitive fields read
 * 0 or false when their key is absent, except corpCommunityId, whose initializer gives -1.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CommunityModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserInfoInputModel extends BaseInputModel {

    @SerializedName("firstName")
    String firstName;
    @SerializedName("lastName")
    String lastName;
    @SerializedName("avatarUrl")
    String avatarUrl;
    /**
     * Gson's boolean adapter takes JSON true or false, or a string such as "true"; a bare number
     * such as 1 here fails the parse.
     */
    @SerializedName("gender")
    boolean gender;
    @SerializedName("email")
    String email;
    @SerializedName("about")
    String about;
    @SerializedName("interests")
    String interests;
    /**
     * Held as a long, so values beyond the int limit of about 2.1 billion fit without overflow.
     */
    @SerializedName("regDate")
    long regDate;
    @SerializedName("co2saved")
    float co2saved;
    @SerializedName("rides")
    int rides;
    /**
     * Null when the response lacks the key; getCommunities returns this list reference as stored.
     */
    @SerializedName("communities")
    List<CommunityModel> communities;
    @SerializedName("rating")
    int rating;
    @SerializedName("promo")
    String promo;

    @SerializedName("timeMorningStart")
    int timeMorningStart;
    @SerializedName("timeMorningEnd")
    int timeMorningEnd;
    @SerializedName("timeEveningStart")
    int timeEveningStart;
    @SerializedName("timeEveningEnd")
    int timeEveningEnd;
    @SerializedName("timeMorning")
    int timeMorning;
    @SerializedName("timeEvening")
    int timeEvening;
    @SerializedName("carPhotoUrl")
    String carPhotoUrl;
    @SerializedName("carWifi")
    int carWifi;
    @SerializedName("womanOnly")
    int womanOnly;
    @SerializedName("noSmoking")
    int noSmoking;
    @SerializedName("proDriver")
    int proDriver;
    @SerializedName("homeAddress")
    String homeAddress;
    /**
     * Kept as the raw string; getHomeGps parses it again on each call and no LatLng is cached.
     */
    @SerializedName("homeGps")
    String homeGps;
    @SerializedName("workAddress")
    String workAddress;
    @SerializedName("workGps")
    String workGps;
    @SerializedName("daysOfWeek")
    String daysOfWeek;
    @SerializedName("freePoints")
    int freePoints;
    @SerializedName("morningRideCost")
    int morningRideCost;
    @SerializedName("eveningRideCost")
    int eveningRideCost;
    /**
     * Stored as an int to match the wire value; isFavorite and setFavorite translate to and from
     * boolean.
     */
    @SerializedName("isFavorite")
    int isFavorite;
    @SerializedName("eveningEnable")
    int eveningEnable;
    @SerializedName("morningEnable")
    int morningEnable;
    @SerializedName("unreadMessages")
    int unreadMessages;
    @SerializedName("buddiesStatus")
    int buddiesStatus;
    /**
     * The -1 survives a missing key because Gson builds this class through its implicit
     * no-argument constructor, which runs the initializer; a present key overwrites it.
     */
    @SerializedName("corpCommunityId")
    int corpCommunityId = -1;

    /**
     * These polygon values are returned as raw strings by their getters, unlike homeGps and
     * workGps, which are parsed into LatLng.
     */
    @SerializedName("morningPolygon")
    String morningPolygon;
    @SerializedName("eveningPolygon")
    String eveningPolygon;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns the boolean exactly as Gson parsed it.
     */
    public boolean getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getAbout() {
        return about;
    }

    public String getInterests() {
        return interests;
    }

    public long getRegDate() {
        return regDate;
    }

    public float getCo2saved() {
        return co2saved;
    }

    public int getRides() {
        return rides;
    }

    public List<CommunityModel> getCommunities() {
        return communities;
    }

    public int getRating() {
        return rating;
    }

    public String getPromo() {
        return promo;
    }

    public int getTimeMorningStart() {
        return timeMorningStart;
    }

    public int getTimeMorningEnd() {
        return timeMorningEnd;
    }

    public int getTimeEveningStart() {
        return timeEveningStart;
    }

    public int getTimeEveningEnd() {
        return timeEveningEnd;
    }

    public int getTimeMorning() {
        return timeMorning;
    }

    public int getTimeEvening() {
        return timeEvening;
    }

    public String getCarPhotoUrl() {
        return carPhotoUrl;
    }

    public int getCarWifi() {
        return carWifi;
    }

    public int getWomanOnly() {
        return womanOnly;
    }

    public int getNoSmoking() {
        return noSmoking;
    }

    public int getProDriver() {
        return proDriver;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    /**
     * Parses homeGps through CPAUtils.getLocation on every call, so repeated calls repeat the
     * parse.
     */
    public LatLng getHomeGps() {
        return CPAUtils.getLocation(homeGps);
    }

    public String getWorkAddress() {
        return workAddress;
    }

    /**
     * Same conversion as getHomeGps, applied to the stored workGps string.
     */
    public LatLng getWorkGps() {
        return CPAUtils.getLocation(workGps);
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public int getFreePoints() {
        return freePoints;
    }

    public int getMorningRideCost() {
        return morningRideCost;
    }

    public int getEveningRideCost() {
        return eveningRideCost;
    }

    /**
     * True only for exactly 1; values such as 0, 2 or -1 all read as false.
     */
    public boolean isFavorite() {
        return isFavorite == 1;
    }

    /**
     * Same rule as isFavorite: only 1 counts as enabled.
     */
    public boolean isMorningEnabled() {
        return morningEnable == 1;
    }

    public boolean isEveningEnabled() {
        return eveningEnable == 1;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public int getBuddiesStatus() {
        return buddiesStatus;
    }

    /**
     * Writes 1 for true and 0 for false, the two values isFavorite maps back to the same boolean.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite ? 1 : 0;
    }

    /**
     * The parameter shadows the field, so this.morningEnable is needed to assign the field rather
     * than the argument.
     */
    public void setMorningEnable(boolean morningEnable) {
        this.morningEnable = morningEnable ? 1 : 0;
    }

    /**
     * Stores 1 or 0 so isEveningEnabled reports the boolean just set.
     */
    public void setEveningEnable(boolean eveningEnable) {
        this.eveningEnable = eveningEnable ? 1 : 0;
    }

    public int getCorpCommunityId() {
        return corpCommunityId;
    }

    /**
     * Passing -1 restores the value the object holds when the response lacks "corpCommunityId".
     */
    public void setCorpCommunityId(int corpCommunityId) {
        this.corpCommunityId = corpCommunityId;
    }

    public String getMorningPolygon() {
        return morningPolygon;
    }

    public String getEveningPolygon() {
        return eveningPolygon;
    }
}
