package com.torlazo.gobus.ui.activity.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.payment.PaymentDashboardUabFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

/**
 * Hosts PaymentDashboardUabFragment and forwards seat-status updates to it.
 */
public class PaymentUabDashboardActivity extends AppCompatActivity implements SeatExpireNoticeCountDownUtils.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bank_uab_short);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PaymentDashboardUabFragment())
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
        PaymentDashboardUabFragment fragment = (PaymentDashboardUabFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onSeatStatusUpdated();
        }
    }
}
