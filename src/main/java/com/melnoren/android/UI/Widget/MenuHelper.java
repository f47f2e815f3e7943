/*
 * Builds the menu as a full-screen FrameLayout added to the activity's content frame and kept
 * hidden until shown. Its first child is the panel, which slides in by animating translationX from
 * minus its layout width to zero, while this layout's half-transparent background dims the screen
 * behind it. The showing flag is the one state that toggle and the hide animation read, and delete
 * detaches everything. createNavigationAdapter is a static helper that builds the rows for a user
 * type without needing an instance.
 */
package com.melnoren.android.UI.Widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.User.UserProfileActivity;
import com.melnoren.android.UI.Adapter.NavigationMenuAdapter;
import com.melnoren.android.UI.Interfaces.OnNavigationMenuItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of the navigation screens: a panel (avatar, first name, item list) that slides in
 * from the left over the screen's content, with a dimmed backdrop that closes it when tapped.
 * findViewById searches only the menu, so the header and list ids don't clash with the screen's.
 */
public class MenuHelper extends FrameLayout {
    /**
     * Length in milliseconds of both the slide in and the slide out.
     */
    private static final int ANIMATION_DURATION = 250;

    View menuView;
    ListView menuListView;
    OnNavigationMenuItemClick itemClickListener;
    /**
     * This is set at the start of show and hide, not when the animation ends. toggle and
     * isMenuShowing therefore report the target state while an animation is running.
     */
    boolean showing = false;

    /**
     * Lays the menu over the activity's content; call it after setContentView. Item clicks go to
     * the listener with the clicked row, whose id is the menu item id.
     */
    public MenuHelper(final Activity activity, OnNavigationMenuItemClick listener) {
        super(activity);
        this.itemClickListener = listener;
        inflate(activity, R.layout.menu_helper_layout, this);
        // The layout's first child is the sliding panel, and its layout width is also the distance
        // it slides.
        menuView = getChildAt(0);
        // The panel takes its own touches; a tap on the backdrop closes the menu.
        menuView.setClickable(true);
        // Half-transparent black over the whole screen, seen only while the menu is visible.
        setBackgroundColor(0x80000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu(true);
            }
        });
        // A tap on the header (avatar and name) opens the user's own profile.
        ((View) findViewById(R.id.avatarImageView).getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the menu at once, before the profile screen starts.
                hideMenu(false);
                activity.startActivity(new Intent(activity, UserProfileActivity.class));
            }
        });
        menuListView = (ListView) findViewById(R.id.menuListView);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the click is forwarded; closing the menu is left to the listener, as
                // NavigationActivity's handler does.
                if (itemClickListener != null)
                    itemClickListener.onNavigationItemClick(position, parent, view);
            }
        });
        // The menu starts gone, so adding it to the content frame changes nothing on screen until
        // showMenu runs.
        setVisibility(GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle(boolean animate) {
        if (showing)
            hideMenu(animate);
        else
            showMenu(animate);
    }

    public void showMenu(boolean animate) {
        showing = true;
        setVisibility(VISIBLE);
        // Raises the menu above views added to the content frame after it.
        bringToFront();
        menuView.animate().cancel();
        // The panel restarts from fully off-screen every time, even if a hide was partway through.
        // With animate false it still runs a zero-length animation.
        menuView.setTranslationX(-menuView.getLayoutParams().width);
        menuView.animate().translationX(0).setDuration(animate ? ANIMATION_DURATION : 0).start();
    }

    void hideMenu(boolean animate) {
        showing = false;
        // Cancelling stops a running slide-in, and the slide-out continues from wherever the panel
        // is.
        menuView.animate().cancel();
        if (animate) {
            menuView.animate().translationX(-menuView.getLayoutParams().width).setDuration(ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // This check keeps the menu visible if showMenu ran after this
                            // slide-out began.
                            if (!showing)
                                setVisibility(GONE);
                        }
                    }).start();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Takes the menu off the screen and lets go of its list and listener (onDestroy).
     */
    public void delete() {
        // After this, the list has no rows and item clicks reach no listener.
        showing = false;
        menuView.animate().cancel();
        menuListView.setOnItemClickListener(null);
        menuListView.setAdapter(null);
        itemClickListener = null;
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * The menu rows for a user type (0 driver, 1 passenger). Ids: 0 schedule, 1 buddy list,
     * 2 credits and 3 car (drivers), 4 free credit (drivers), 5 help, 6 payment options and
     * 7 free credit (passengers), 8 logout. Corporate-community users pay nothing, so their menu has
     * no credits, payment or free-credit rows.
     */
    public static ListAdapter createNavigationAdapter(Activity parent, int userType, int selectedItem, boolean inCorpCommunity) {
        // Each entry is {icon, name, id}, and entries are added in row order.
        List<int[]> items = new ArrayList<>();
        items.add(new int[]{R.drawable.menu_icon_schedule, R.string.menu_helper_item_schedule, 0});
        items.add(new int[]{R.drawable.menu_icon_buddies, R.string.menu_helper_item_buddies, 1});
        // A type 0 driver gets schedule, buddies, credits, car, free credit, help and logout. In a
        // corporate community the rows are schedule, buddies, car, help and logout.
        if (userType == 0) {
            if (!inCorpCommunity)
                items.add(new int[]{R.drawable.menu_icon_credits, R.string.menu_helper_item_credits, 2});
            items.add(new int[]{R.drawable.menu_icon_car, R.string.menu_helper_item_car, 3});
            if (!inCorpCommunity)
                items.add(new int[]{R.drawable.menu_icon_free_credit, R.string.menu_helper_item_free_credit, 4});
        } else if (userType == 1 && !inCorpCommunity) {
            // A non-corporate passenger gets six rows. A corporate passenger, or any other type,
            // gets only schedule, buddies, help and logout.
            items.add(new int[]{R.drawable.menu_icon_payment, R.string.menu_helper_item_payment, 6});
            items.add(new int[]{R.drawable.menu_icon_free_credit, R.string.menu_helper_item_free_credit, 7});
        }
        // Help and logout always come last, so ids 5 and 8 follow the type-specific rows.
        items.add(new int[]{R.drawable.menu_icon_help, R.string.menu_helper_item_help, 5});
        items.add(new int[]{R.drawable.menu_icon_logout, R.string.menu_helper_item_logout, 8});

        // Splits the entries into three parallel arrays, where index i of each array describes row
        // i.
        int[] icons = new int[items.size()];
        int[] names = new int[items.size()];
        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            icons[i] = items.get(i)[0];
            names[i] = items.get(i)[1];
            ids[i] = items.get(i)[2];
        }
        return new NavigationMenuAdapter(parent, icons, names, ids, selectedItem);
    }
}
