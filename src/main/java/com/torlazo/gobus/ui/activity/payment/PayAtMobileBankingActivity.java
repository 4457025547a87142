/*
 * Opens the mobile-banking payment page for one bank passed in the intent.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.support.v4.app.Fragment;

import com.torlazo.gobus.ui.activity.FragmentHostActivity;
import com.torlazo.gobus.ui.fragment.payment.PayAtMobileBankingFragment;
import com.torlazo.gobus.utils.Constants;

/**
 * Hosts PayAtMobileBankingFragment for the bank in the "bank" extra.
 */
public class PayAtMobileBankingActivity extends FragmentHostActivity implements Constants {
    @Override
    protected Fragment createFragment() {
        // Bank is reached through the Constants interface; getSerializableExtra gives null when no
        // "bank" extra was sent.
        Bank bank = (Bank) getIntent().getSerializableExtra("bank");
        return PayAtMobileBankingFragment.newInstance(bank);
    }
}
