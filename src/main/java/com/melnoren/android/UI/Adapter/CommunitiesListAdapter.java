/*
 * Lists communities with an image, a name and a member count. Unless the adapter is built in
 * view-only mode, each row also has a join or leave button whose label and selected state follow
 * the community's isInvited flag. Button clicks are forwarded, together with that row's community,
 * to the OnButtonClickListener. On each getView, initializeView stores the row's subviews in
 * fields, which are then filled.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.Model.CommunityModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;

import java.util.List;

public class CommunitiesListAdapter extends BaseAdapter {

    List<CommunityModel> communities;
    Context context;
    LayoutInflater inflater;
    OnButtonClickListener listener;
    /**
     * Only the four-argument constructor sets this; the three-argument one leaves it false, so the
     * button is shown.
     */
    boolean isViewOnly = false;

    public CommunitiesListAdapter(Context context, List<CommunityModel> communities, OnButtonClickListener listener) {
        this.communities = communities;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    public CommunitiesListAdapter(Context context, List<CommunityModel> communities, boolean isViewOnly, OnButtonClickListener listener) {
        this.communities = communities;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.isViewOnly = isViewOnly;
    }


    @Override
    public int getCount() {
        return communities.size();
    }

    @Override
    public Object getItem(int i) {
        return communities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * These fields point at the subviews of the row currently being bound.
     */
    ImageView imageView;
    TextView nameTextView;
    TextView membersTextView;
    TextView button;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null)
            view = inflater.inflate(R.layout.community_list_item, null);

        // Declared final so that the click listener below captures this row's community.
        final CommunityModel community = communities.get(i);
        initializeView(view);
        CPAUtils.downloadImageAsync(community.getImage(), imageView);
        nameTextView.setText(community.getName());
        // The resource format string receives the member count as its single argument.
        membersTextView.setText(String.format(context.getString(R.string.cpa_communities_members_text_format), community.getMembers()));
        // INVISIBLE keeps the button's space, so view-only rows line up with interactive ones.
        if (isViewOnly)button.setVisibility(View.INVISIBLE);
        else {
            button.setVisibility(View.VISIBLE);
            // A community not yet invited shows the join text in the selected state; an invited
            // one shows the leave text unselected.
            if (!community.isInvited()){
                button.setText(R.string.cpa_join_community_button_text);
                button.setSelected(true);
            }
            else {
                button.setText(R.string.cpa_leave_community_button_text);
                button.setSelected(false);
            }
            // A new listener is set on every bind, replacing the one from a recycled row, so a
            // click reports the community currently shown.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener, clicks are ignored.
                    if (listener != null) listener.onButtonClick(view,community);
                }
            });
        }
        return view;
    }

    void initializeView(View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        membersTextView = (TextView) view.findViewById(R.id.membersTextView);
        button = (TextView) view.findViewById(R.id.button);
    }


    public interface OnButtonClickListener {
        void onButtonClick(View sender, CommunityModel communityModel);
    }
}
