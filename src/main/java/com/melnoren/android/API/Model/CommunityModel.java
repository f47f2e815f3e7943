/*
 * A community entry with name, image, member count and three flags, each true only when its stored
 * value is exactly 1.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class CommunityModel {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    @SerializedName("image")
    String image;
    @SerializedName("inv")
    int inv;
    @SerializedName("corporation")
    int corporation;
    @SerializedName("emailDomain")
    String emailDomain;
    /**
     * The JSON key "public" is a Java keyword, so it maps to the field isPublic.
     */
    @SerializedName("public")
    int isPublic;
    @SerializedName("members")
    int members;

    public String getName() {
        return name;
    }

    public int getMembers() {
        return members;
    }

    /**
     * The only setter; the member count can change locally while the other fields keep their
     * parsed values.
     */
    public void setMembers(int members) {
        this.members = members;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public boolean isInvited() {
        return inv == 1;
    }

    public boolean isPublic() {
        return isPublic == 1;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public boolean isCorporation() {
        return corporation == 1;
    }
}
