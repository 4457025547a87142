package com.torlazo.gobus.ui.activity.payment;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.activity.FragmentHostActivity;
import com.torlazo.gobus.ui.fragment.payment.PayAtTmmFragment;

/**
 * Hosts PayAtTmmFragment for the True Money reference in the "tmm_ref_no" extra.
 */
public class PayAtTmmActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        // A missing "tmm_ref_no" passes null on to the fragment.
        return PayAtTmmFragment.newInstance(getIntent().getStringExtra("tmm_ref_no"));
    }
}
