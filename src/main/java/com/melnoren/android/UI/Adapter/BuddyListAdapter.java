/*
 * Shows a list of BuddyModel rows, building either a passenger or a driver item view for each one
 * depending on the userType given at construction. Each item view receives the
 * OnBuddyClickListener, so row actions reach the caller. Only the first row gets extra top
 * padding.
 */
package com.melnoren.android.UI.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.R;
import com.melnoren.android.UI.Widget.BuddyListDriverItemView;
import com.melnoren.android.UI.Widget.BuddyListPassengerItemView;

import java.util.ArrayList;
import java.util.List;

public class BuddyListAdapter extends BaseAdapter {
    List<BuddyModel> buddys = new ArrayList<>();
    LayoutInflater mInflater = null;
    Activity parent;
    OnBuddyClickListener onBuddyClickListener;
    int userType;



    /**
     * The list is kept by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public BuddyListAdapter(List<BuddyModel> buddys, Activity parent, int userType, OnBuddyClickListener onBuddyClickListener) {
        this.buddys = buddys;
        this.parent = parent;
        this.onBuddyClickListener = onBuddyClickListener;
        mInflater = LayoutInflater.from(parent);
        this.userType = userType;

    }

    @Override
    public int getCount() {
        return buddys.size();
    }

    @Override
    public Object getItem(int i) {
        return buddys.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Both item view types receive this listener; one callback covers the enable action and the
     * other covers a tap on the buddy.
     */
    public interface OnBuddyClickListener {
        void onBuddyEnableClick(BuddyModel model);
        void onBuddyClick(BuddyModel model);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        // 1 is the passenger user type
        if (userType == 1)
            itemView = new BuddyListPassengerItemView(parent, buddys.get(i), onBuddyClickListener);
        else
            itemView = new BuddyListDriverItemView(parent, buddys.get(i), onBuddyClickListener);


        // A new view is built on every call, so only position 0 carries the
        // cpa_buddylist_list_padding top offset, and no other row can inherit it.
        if (i==0){
            itemView.setPadding(0, parent.getResources().getDimensionPixelOffset(R.dimen.cpa_buddylist_list_padding),0,0);
        }
        return itemView;
    }
}
