/*
 * Builds the rows of a navigation menu from three parallel int arrays holding drawable ids, string
 * ids and item ids, where a row takes the entry at its position from each array. Each row's view
 * id is set to its item id, and getView then reads the active session's user info to decorate
 * certain ids: a count badge on id 1 when there are new buddies, and a green name on id 4 or 7
 * depending on the user type. Recycled rows are first returned to the default colour and a hidden
 * badge before any decoration is applied.
 */
package com.melnoren.android.UI.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;

public class NavigationMenuAdapter extends BaseAdapter
{
    /**
     * The three arrays are read by position in parallel, and itemIds is indexed without a length
     * check, so it must be at least as long as the count getCount returns.
     */
    int[] imageResIds, nameResIds, itemIds;
    LayoutInflater inflater;
    Activity parent;
    ImageView imageView;
    TextView nameTextView, newTextView;
    int selectedItem;

    public NavigationMenuAdapter(Activity parent, int[] imageResIds, int[] nameResIds, int[] itemIds, int selectedItem)
    {
        this.parent = parent;
        this.imageResIds = imageResIds;
        this.nameResIds = nameResIds;
        this.itemIds = itemIds;
        this.selectedItem = selectedItem;
        inflater = parent.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
        // The count is the shorter of the image and name arrays; for example, 8 images and 7 names
        // give 7 rows. itemIds does not limit it.
        return imageResIds.length >= nameResIds.length ? nameResIds.length : imageResIds.length;
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.navigation_menu_item, null);
        }
        // The switch below keys on this id, so decorations follow the item id rather than the row
        // position.
        view.setId(itemIds[position]);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(imageResIds[position]);
        nameTextView = (TextView) view.findViewById(R.id.menuItemTextView);
        nameTextView.setText(nameResIds[position]);
        // Reset on every call because a recycled row may still have another item's colour.
        nameTextView.setTextColor(parent.getResources().getColor(R.color.cpa_dark_text));
        newTextView = (TextView) view.findViewById(R.id.menuItemNewTextView);
        // The badge is hidden by default and shown only for id 1 with a positive count, so a
        // recycled row never keeps an earlier badge.
        newTextView.setVisibility(View.INVISIBLE);

        // With no active session, no decoration applies and the row keeps the defaults set above.
        UserInfo info = SessionManager.getActiveSessionInfo();
        if (info != null)
        {
            // the view id is the menu item id passed in itemIds
            switch (view.getId())
            {
                case 1:
                    int count = info.getNewBuddies();
                    if (count > 0)
                    {
                        newTextView.setVisibility(View.VISIBLE);
                        // The label format receives the count; a count of 3 fills the format with
                        // 3.
                        newTextView.setText(String.format(parent.getString(R.string.cpa_menu_new_label_text_format), count));
                    }
                    break;

                case 4:
                    // Type 0 turns id 4 green and type 1 turns id 7 green. Any other combination
                    // leaves the default dark colour.
                    if (info.getType() == 0)
                    {
                        nameTextView.setTextColor(parent.getResources().getColor(R.color.cpa_yallah_green));
                    }
                    break;

                case 7:
                    if (info.getType() == 1)
                    {
                        nameTextView.setTextColor(parent.getResources().getColor(R.color.cpa_yallah_green));
                    }
                    break;
            }
        }

        if (position == getCount() - 1)
        {
        }
        return view;
    }
}
