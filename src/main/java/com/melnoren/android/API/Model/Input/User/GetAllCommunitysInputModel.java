/*
 * Holds the community list that Gson fills from the "communities" key; getCommunities returns that
 * list reference, or null if the key was missing.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CommunityModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllCommunitysInputModel extends BaseInputModel {

    @SerializedName("communities")
    List<CommunityModel> communities;

    public List<CommunityModel> getCommunities() {
        return communities;
    }
}
