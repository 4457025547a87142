package com.torlazo.gobus.ui.activity.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.payment.PaymentCommonFragment;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

/**
 * Hosts a PaymentCommonFragment in R.id.container and forwards seat-status updates to it.
 */
public class PaymentCommonActivity extends AppCompatActivity implements Constants,SeatExpireNoticeCountDownUtils.Callback{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it would lose its state. The promotion code is cleared then too,
        // so a code entered for an earlier payment does not carry into this one.
        if (savedInstanceState == null) {
            PrefUtils.resetPromotionCode(this);
            Bank bank = (Bank) getIntent().getSerializableExtra("bank");
            PaymentMethod paymentMethod = (PaymentMethod) getIntent().getSerializableExtra("payment_method");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container,PaymentCommonFragment.newInstance(bank,paymentMethod))
                    .commit();
        }
    }

    @Override
    public void onSeatStatusUpdated() {
        // The cast assumes the container only ever holds a PaymentCommonFragment; a null result is
        // tolerated, for example before the transaction commits.
        PaymentCommonFragment fragment = (PaymentCommonFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (fragment!=null) {
            fragment.onSeatStatusUpdated();
        }
    }
}
