/*
 * Opens the UAB payment choices with a short bank title and passes each seat-status update to the
 * hosted page.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.activity.FragmentHostActivity;
import com.torlazo.gobus.ui.fragment.payment.PaymentDashboardUabFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

/**
 * Hosts PaymentDashboardUabFragment and forwards seat-status updates to it.
 */
public class PaymentUabDashboardActivity extends FragmentHostActivity implements SeatExpireNoticeCountDownUtils.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, which has already made the toolbar the action bar.
        getSupportActionBar().setTitle(R.string.bank_uab_short);
    }

    @Override
    protected Fragment createFragment() {
        return new PaymentDashboardUabFragment();
    }

    @Override
    public void onSeatStatusUpdated() {
        PaymentDashboardUabFragment fragment = (PaymentDashboardUabFragment) getHostedFragment();
        // Null if the update comes before the fragment is added.
        if (fragment != null) {
            fragment.onSeatStatusUpdated();
        }
    }
}
