/*
 * Opens the over-the-counter payment page for one bank passed in the intent.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.activity.FragmentHostActivity;
import com.torlazo.gobus.ui.fragment.payment.PayAtOtcFragment;
import com.torlazo.gobus.utils.Constants;

/**
 * Hosts PayAtOtcFragment for the bank in the "bank" extra.
 */
public class PayAtOtcActivity extends FragmentHostActivity implements Constants {
    @Override
    protected Fragment createFragment() {
        // Bank comes through the Constants interface; a missing "bank" extra gives null.
        Bank bank = (Bank) getIntent().getSerializableExtra("bank");
        return PayAtOtcFragment.newInstance(bank);
    }
}
