/*
 * Opens the list of the user's past trips in a single-fragment screen.
 */
package com.torlazo.gobus.ui.activity;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.fragment.TransactionListFragment;

/**
 * Hosts TransactionListFragment, the user's past trips.
 */
public class TransactionListActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new TransactionListFragment();
    }
}
