package com.torlazo.gobus.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.fragment.TicketDetailsFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

/**
 * Hosts TicketDetailsFragment for the trip in the "TripID" extra. The fragment handles Up
 * itself; Back goes to its onHomePressed() too, so selected seats are released first.
 */
public class TicketDetailsActivity extends FragmentHostActivity implements SeatExpireNoticeCountDownUtils.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes as given from the caller's "TITLE" extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
    }

    @Override
    protected Fragment createFragment() {
        // A missing "TripID" passes null on to the fragment.
        return TicketDetailsFragment.newInstance(getIntent().getStringExtra("TripID"));
    }

    @Override
    public void onBackPressed() {
        TicketDetailsFragment fragment = (TicketDetailsFragment) getHostedFragment();
        if (fragment != null) {
            fragment.onHomePressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSeatStatusUpdated() {
        // Dropped if the fragment is not attached yet, as during creation.
        TicketDetailsFragment fragment = (TicketDetailsFragment) getHostedFragment();
        if (fragment != null) {
            fragment.onSeatStatusUpdated();
        }
    }
}
