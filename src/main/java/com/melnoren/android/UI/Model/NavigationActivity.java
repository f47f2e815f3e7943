/*
 * Base activity that puts a MenuHelper side menu over each content view it sets and serves as that
 * menu's item-click listener. Each setContentView call releases the previous menu before building
 * a new one over the fresh content, so only one menu is live at a time. Subclasses that override
 * onNavigationItemClick call through here, so an open menu slides shut before they switch screens.
 */
package com.melnoren.android.UI.Model;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.melnoren.android.UI.Interfaces.OnNavigationMenuItemClick;
import com.melnoren.android.UI.Widget.MenuHelper;
import com.melnoren.android.UI.Widget.TextInCircle;

/**
 * Base of the screens with the side menu (home and buddy list). Subclasses fill the menu, set the
 * action-bar buttons in customizeActionBar and open each item's screen in onNavigationItemClick.
 */
public class NavigationActivity extends CPABaseActivity implements OnNavigationMenuItemClick {

    protected MenuHelper menuHelper;
    protected ImageButton notificatinButton;
    protected TextInCircle notificationsCountTextView;
    /**
     * Menu item id of the current screen, handed to MenuHelper.createNavigationAdapter.
     */
    protected int selectedItem;

    /**
     * The menu is laid over the content, so it is built once the content exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // delete drops the old menu's adapter and listener and detaches it before the new one is
        // built.
        if (menuHelper != null)
            menuHelper.delete();
        menuHelper = new MenuHelper(this, this);
    }

    /**
     * Closes the menu; the subclass then opens the item's screen.
     */
    @Override
    public void onNavigationItemClick(int position, AdapterView<?> parent, View view) {
        // Because the menu is showing at this point, toggle(true) hides it with the slide
        // animation.
        if (menuHelper != null && menuHelper.isMenuShowing())
            menuHelper.toggle(true);
    }
}
