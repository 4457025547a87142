package com.torlazo.gobus.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.TicketDetailsFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

/**
 * Hosts TicketDetailsFragment for the trip in the "TripID" extra. The fragment handles Up
 * itself; Back goes to its onHomePressed() too, so selected seats are released first.
 */
public class TicketDetailsActivity extends AppCompatActivity implements SeatExpireNoticeCountDownUtils.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TicketDetailsFragment.newInstance(getIntent().getStringExtra("TripID")))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        TicketDetailsFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onHomePressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSeatStatusUpdated() {
        TicketDetailsFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onSeatStatusUpdated();
        }
    }

    private TicketDetailsFragment getFragment() {
        return (TicketDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
