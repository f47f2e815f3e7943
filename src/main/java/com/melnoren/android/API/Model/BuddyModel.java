/*
 * A buddy profile parsed from JSON: identity, car and avatar images, ride schedules, preferences
 * and communities. Flags arrive as numbers and are exposed as booleans true only at 1; the four
 * editable ones are stored as bytes and rewritten as 1 or 0 by their setters. Interests and the
 * home and work locations are kept as text and converted by CPAUtils on every getter call.
 */
package com.melnoren.android.API.Model;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuddyModel implements CPAAPIConstants {
    @SerializedName("userId")
    int userId;
    @SerializedName("name")
    String name;
    @SerializedName("avatar")
    String avatar;
    @SerializedName("carPhoto")
    String carPhoto;
    /**
     * Byte flags follow the same rule as the int flags below: exactly 1 is true, and any other
     * value, including 0 from a missing key, is false.
     */
    @SerializedName("enabled")
    byte enabled;
    @SerializedName("morningEnabled")
    byte morningEnabled;
    @SerializedName("eveningEnabled")
    byte eveningEnabled;
    @SerializedName("favorite")
    byte favorite;
    @SerializedName("rating")
    int rating;
    @SerializedName("joined")
    long joined;
    @SerializedName("rides")
    int rides;
    @SerializedName("co2saved")
    float co2saved;
    @SerializedName("about")
    String about;
    /**
     * Morning and evening windows are kept as separate start and end integers and returned
     * unchanged.
     */
    @SerializedName("morningTimeStart")
    int morningTimeStart;
    @SerializedName("morningTimeEnd")
    int morningTimeEnd;
    @SerializedName("eveningTimeStart")
    int eveningTimeStart;
    @SerializedName("eveningTimeEnd")
    int eveningTimeEnd;
    @SerializedName("isNew")
    int isNew;
    @SerializedName("interests")
    String interests;
    @SerializedName("unreadMessages")
    int unreadMessages;
    @SerializedName("homeAddress")
    String homeAddress;
    @SerializedName("homeGps")
    String homeGps;
    @SerializedName("workAddress")
    String workAddress;
    @SerializedName("workGps")
    String workGps;
    @SerializedName("carWifi")
    int carWifi;
    @SerializedName("noSmoking")
    int noSmoking;
    @SerializedName("womanOnly")
    int womanOnly;
    @SerializedName("proDriver")
    int proDriver;

    /**
     * With no SerializedName, Gson maps this field from the key "communities", its own name.
     */
    List<CommunityModel> communities;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    public boolean isMorningEnabled() {
        return morningEnabled == 1;
    }

    public boolean isEveningEnabled() {
        return eveningEnabled == 1;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public int getRating() {
        return rating;
    }

    public long getJoined() {
        return joined;
    }

    public int getRides() {
        return rides;
    }

    public float getCo2saved() {
        return co2saved;
    }

    public String getAbout() {
        return about;
    }

    public int getMorningTimeStart() {
        return morningTimeStart;
    }

    public int getMorningTimeEnd() {
        return morningTimeEnd;
    }

    public int getEveningTimeStart() {
        return eveningTimeStart;
    }

    public int getEveningTimeEnd() {
        return eveningTimeEnd;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public String[] getInterests() {
        // The split is done by CPAUtils.stringToArray on each call; the model keeps only the
        // original text.
        return CPAUtils.stringToArray(interests);
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }


    /**
     * Writes 1 or 0 so isMorningEnabled returns the same value that was set.
     */
    public void setMorningEnabled(boolean morningEnabled) {
        if (morningEnabled)
            this.morningEnabled = 1;
        else
            this.morningEnabled = 0;
    }

    public void setEveningEnabled(boolean eveningEnabled) {
        if (eveningEnabled)
            this.eveningEnabled = 1;
        else
            this.eveningEnabled = 0;
    }

    public void setFavorite(boolean favorite) {
        if (favorite)
            this.favorite = 1;
        else
            this.favorite = 0;
    }

    /**
     * Sets the overall enabled flag, independent of the morning and evening flags.
     */
    public void setEnabled(boolean active) {
        if (active)
            this.enabled = 1;
        else
            this.enabled = 0;
    }

    public LatLng getHomeGps() {
        // Parses the stored text through CPAUtils.getLocation each time it is called; no LatLng is
        // kept on the model.
        return CPAUtils.getLocation(homeGps);
    }

    public LatLng getWorkGps() {
        return CPAUtils.getLocation(workGps);
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    /**
     * Preference flags are read-only here and true only when the stored value is exactly 1.
     */
    public boolean hasCarWifi() {
        return carWifi == 1;
    }

    public boolean hasNoSmoking() {
        return noSmoking == 1;
    }

    public boolean isWomanOnly() {
        return womanOnly == 1;
    }

    public boolean isProDriver() {
        return proDriver == 1;
    }

    public List<CommunityModel> getCommunities() {
        // Returns the list held by the model, not a copy.
        return communities;
    }
}
