/*
 * Opens the ODD payment page in a screen with no extras.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.activity.FragmentHostActivity;
import com.torlazo.gobus.ui.fragment.payment.PayAtOddFragment;

/**
 * Hosts PayAtOddFragment, which takes no arguments.
 */
public class PayAtOddActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new PayAtOddFragment();
    }
}
