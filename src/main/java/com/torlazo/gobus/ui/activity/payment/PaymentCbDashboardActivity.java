/*
 * Shows the CB payment choices and opens PaymentCommonActivity with the bank and the chosen
 * method. While the screen is in the foreground a seat-expiry countdown runs: onResume starts a
 * new one, onPause stops it, and a seat-status update replaces it with a fresh one.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.torlazo.gobus.R;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

/**
 * CB bank dashboard: over the counter and mobile banking, each opening PaymentCommonActivity.
 * Keeps the seat countdown running like the other dashboards. PaymentAgdDashboardActivity
 * reuses it, putting its own screen in setUpScreen() and its own onClick.
 */
public class PaymentCbDashboardActivity extends AppCompatActivity
        implements View.OnClickListener, SeatExpireNoticeCountDownUtils.Callback {
    private SeatExpireNoticeCountDownUtils mCountDownUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Virtual call, so a subclass's setUpScreen() chooses the layout, the title and the
        // buttons to listen on.
        setUpScreen();
    }

    protected void setUpScreen() {
        setUpScreen(R.layout.activity_payment_cb_dashboard, R.string.bank_cb);
        findViewById(R.id.payment_methods_cb_over_the_counter).setOnClickListener(this);
        findViewById(R.id.payment_methods_cb_mobile_banking).setOnClickListener(this);
    }

    /**
     * The toolbar is optional; without it there is no Up arrow and no title.
     */
    protected void setUpScreen(int layoutId, int titleId) {
        setContentView(layoutId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(titleId);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view except the mobile-banking button counts as over the counter.
        Constants.PaymentMethod paymentMethod = v.getId() == R.id.payment_methods_cb_mobile_banking
                ? Constants.PaymentMethod.MOBILE_BANKING
                : Constants.PaymentMethod.OTC;
        Intent intent = new Intent(this, PaymentCommonActivity.class)
                .putExtra("bank", Constants.Bank.CB)
                .putExtra("payment_method", paymentMethod);
        startActivity(intent);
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
    protected void onResume() {
        super.onResume();
        // A new countdown object on each resume, so the one stopped in onPause is never restarted.
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(this);
        mCountDownUtils.startCountDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause always follows onResume, so the field is set by this point.
        mCountDownUtils.stopCountDown();
    }

    @Override
    public void onSeatStatusUpdated() {
        // Stops the old countdown before replacing it, so two never run at once.
        mCountDownUtils.stopCountDown();
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(this);
        mCountDownUtils.startCountDown();
    }
}
