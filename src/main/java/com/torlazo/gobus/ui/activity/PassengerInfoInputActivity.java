/*
 * Opens the passenger form for the seats chosen earlier, read from the "seat_count" and
 * "seat_list" extras, and passes each seat-status update from the countdown to that form.
 */
package com.torlazo.gobus.ui.activity;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.ui.fragment.PassengerInfoInputFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

import java.util.List;

/**
 * Hosts PassengerInfoInputFragment for the "seat_count" and "seat_list" extras and forwards
 * seat-status updates to it.
 */
public class PassengerInfoInputActivity extends FragmentHostActivity implements SeatExpireNoticeCountDownUtils.Callback {
    @Override
    protected Fragment createFragment() {
        // Gives 0 when the extra is missing.
        int seatCount = getIntent().getIntExtra("seat_count", 0);
        List<Seat> seatList = (List<Seat>) getIntent().getSerializableExtra("seat_list");
        return PassengerInfoInputFragment.newInstance(seatCount, seatList);
    }

    @Override
    public void onSeatStatusUpdated() {
        PassengerInfoInputFragment fragment = (PassengerInfoInputFragment) getHostedFragment();
        // The fragment can be null if an update arrives before it is added to the container.
        if (fragment != null) {
            fragment.onSeatStatusUpdated();
        }
    }
}
