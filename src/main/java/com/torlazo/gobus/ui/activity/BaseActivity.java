/*
 * Gives each top-level screen a toolbar and a left navigation drawer with three entries.
 * Subclasses set their content view in onCreate; onPostCreate then finds the drawer, links it to
 * the toolbar, fills the list and marks the current screen. Tapping another entry starts that
 * screen's activity, and Back closes an open drawer before leaving.
 */
package com.torlazo.gobus.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlazo.gobus.R;

/**
 * Base for the top-level screens: the action bar toolbar and a navigation drawer listing search,
 * my tickets and past trips. The layout must hold R.id.drawer_layout, R.id.navdrawer and
 * R.id.toolbar_actionbar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * These indexes must match the order of NAVDRAWER_TITLES, because the list position is used as
     * the item number.
     */
    protected static final int NAVDRAWER_ITEM_SEARCH = 0;
    protected static final int NAVDRAWER_ITEM_MY_TICKETS = 1;
    protected static final int NAVDRAWER_ITEM_PAST_TRIPS = 2;

    private static final String[] NAVDRAWER_TITLES = {"Search", "My Tickets", "Past Trips"};

    private Toolbar mActionBarToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /** Index of this screen in the drawer. */
    protected abstract int getSelfNavDrawerItem();

    /** Whether the drawer opens when the screen first starts. */
    protected abstract boolean getIsOpenDrawer();

    /**
     * Looks the toolbar up once and makes it the action bar; later calls return the cached view,
     * and a layout without the toolbar yields null each time.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set up after the subclass's onCreate, which sets the content view and the action bar.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Screens whose layout has no drawer get neither toggle nor list, and the Back and
        // configuration handlers then skip the drawer.
        if (mDrawerLayout == null) {
            return;
        }
        // No content description strings exist; 0 keeps the toolbar's default.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getActionBarToolbar(), 0, 0);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Sets the toggle icon to match whether the drawer is open, which is only known after the
        // views are restored.
        mDrawerToggle.syncState();

        ListView drawerList = (ListView) findViewById(R.id.navdrawer);
        drawerList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_activated_1, NAVDRAWER_TITLES));
        // Highlights the current screen's entry; simple_list_item_activated_1 is the row layout
        // that shows the checked state.
        drawerList.setItemChecked(getSelfNavDrawerItem(), true);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Tapping the current screen's own entry only closes the drawer instead of opening
                // a second copy of the screen.
                if (position != getSelfNavDrawerItem()) {
                    goToNavDrawerItem(position);
                }
            }
        });

        // A null state means a first start, so the drawer is not reopened after rotation or
        // recreation.
        if (savedInstanceState == null && getIsOpenDrawer()) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Position 0 and any unknown position fall to the default and open SearchActivity.
     */
    private void goToNavDrawerItem(int item) {
        Class<?> target;
        switch (item) {
            case NAVDRAWER_ITEM_MY_TICKETS:
                target = TicketListActivity.class;
                break;
            case NAVDRAWER_ITEM_PAST_TRIPS:
                target = TransactionListActivity.class;
                break;
            default:
                target = SearchActivity.class;
                break;
        }
        startActivity(new Intent(this, target));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Lets the toggle redraw its icon for the new configuration; the toggle is null when
            // the layout has no drawer.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
