package com.torlazo.gobus.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.ui.fragment.PassengerInfoInputFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

import java.util.List;

/**
 * Hosts PassengerInfoInputFragment for the "seat_count" and "seat_list" extras and forwards
 * seat-status updates to it.
 */
public class PassengerInfoInputActivity extends AppCompatActivity implements SeatExpireNoticeCountDownUtils.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            int seatCount = getIntent().getIntExtra("seat_count", 0);
            List<Seat> seatList = (List<Seat>) getIntent().getSerializableExtra("seat_list");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PassengerInfoInputFragment.newInstance(seatCount, seatList))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSeatStatusUpdated() {
        PassengerInfoInputFragment fragment = (PassengerInfoInputFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onSeatStatusUpdated();
        }
    }
}
