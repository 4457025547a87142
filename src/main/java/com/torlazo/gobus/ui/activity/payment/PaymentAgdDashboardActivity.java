package com.torlazo.gobus.ui.activity.payment;

import android.content.Intent;
import android.view.View;

import com.torlazo.gobus.R;
import com.torlazo.gobus.utils.Constants;

/**
 * AGD bank dashboard: over the counter only, opening PaymentCommonActivity. Keeps the seat
 * countdown running like the other dashboards.
 */
public class PaymentAgdDashboardActivity extends PaymentCbDashboardActivity {
    @Override
    protected void setUpScreen() {
        // Called from the base onCreate in place of the CB screen.
        setUpScreen(R.layout.activity_payment_agd_dashboard, R.string.bank_agd);
        findViewById(R.id.payment_methods_agd_over_the_counter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does not check which view was clicked, so every listened view opens over-the-counter
        // payment.
        Intent intent = new Intent(this, PaymentCommonActivity.class)
                .putExtra("bank", Constants.Bank.AGD)
                .putExtra("payment_method", Constants.PaymentMethod.OTC);
        startActivity(intent);
    }
}
