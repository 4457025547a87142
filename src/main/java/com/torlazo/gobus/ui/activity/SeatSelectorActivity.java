package com.torlazo.gobus.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.ui.adapter.BusSeatAdapter;
import com.torlazo.gobus.ui.fragment.SeatSelectorFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Hosts SeatSelectorFragment with the intent extras as its arguments, and returns the chosen
 * seats and their total price as the result. The fragment handles Up itself; Back goes to its
 * onHomePressed() too.
 */
public class SeatSelectorActivity extends FragmentHostActivity
        implements SeatSelectorFragment.Callback, BusSeatAdapter.Callback {
    @Override
    protected Fragment createFragment() {
        // The extras seat_price, available_seats, seat_list_for_show and column_count are
        // the fragment's argument keys.
        SeatSelectorFragment fragment = new SeatSelectorFragment();
        // Passes the whole extras bundle as the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onSelectSeatFinished(List<Seat> mListSeat, String totalPrice) {
        // The caller reads these two keys. The cast requires a Serializable list such as
        // ArrayList, or it throws ClassCastException.
        Intent data = new Intent()
                .putExtra("selected_seat_list", (Serializable) mListSeat)
                .putExtra("selected_seat_price", totalPrice);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSeatClick(int position) {
        // Every seat tap refreshes the fragment's selected-seat summary.
        SeatSelectorFragment fragment = (SeatSelectorFragment) getHostedFragment();
        if (fragment != null) {
            fragment.updateSelectedSeatInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment decides whether to finish. Default Back runs only when no fragment is
        // attached.
        SeatSelectorFragment fragment = (SeatSelectorFragment) getHostedFragment();
        if (fragment != null) {
            fragment.onHomePressed();
        } else {
            super.onBackPressed();
        }
    }
}
