package com.torlazo.gobus.ui.activity.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.payment.PayAtOtcFragment;
import com.torlazo.gobus.utils.Constants;

/**
 * Hosts PayAtOtcFragment for the bank in the "bank" extra.
 */
public class PayAtOtcActivity extends AppCompatActivity implements Constants {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            Bank bank = (Bank) getIntent().getSerializableExtra("bank");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PayAtOtcFragment.newInstance(bank))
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
}
