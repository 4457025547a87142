/*
 * Opens the list of the user's tickets in a single-fragment screen.
 */
package com.torlazo.gobus.ui.activity;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.fragment.TicketListFragment;

/**
 * Hosts TicketListFragment, the user's tickets.
 */
public class TicketListActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new TicketListFragment();
    }
}
