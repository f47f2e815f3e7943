/*
 * Gson-mapped reply holding the buddy list; the getter returns the parsed list itself, which is
 * null when the JSON has no buddyList.
 */
package com.melnoren.android.API.Model.Input;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BuddyModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBuddyListInputModel extends BaseInputModel {
    @SerializedName("buddyList")
    List<BuddyModel> buddyList;

    public List<BuddyModel> getBuddyList() {
        return buddyList;
    }
}
