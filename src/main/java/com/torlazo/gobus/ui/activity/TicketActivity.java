package com.torlazo.gobus.ui.activity;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.fragment.TicketFragment;

/**
 * Hosts TicketFragment for the booking in the "booking_id" extra.
 */
public class TicketActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        // A missing "booking_id" passes null on to the fragment.
        return TicketFragment.newInstance(getIntent().getStringExtra("booking_id"));
    }
}
