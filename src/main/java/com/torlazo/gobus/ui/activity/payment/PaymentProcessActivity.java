/*
 * Charges a card for the current booking and shows the result. The method comes from the intent,
 * the booking id from the "TripInfo" preferences, and the amount from the "ticketinfo"
 * preferences, in US cents for VISA/Master and in ks otherwise. The charge is made only on a first
 * start; the result is saved in the instance state and read back on recreation, so a rotation
 * shows the same result without charging again.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.example.cardgateway.CardGateway;
import com.torlazo.gobus.R;
import com.torlazo.gobus.utils.Constants;

/**
 * Takes the card payment (VISA_MASTER or MPU, extra "extra.payment_methods") for the booking the
 * payment screen saved, through the card gateway, and shows the gateway's answer. The charge is
 * made once; recreation shows the saved answer.
 */
public class PaymentProcessActivity extends AppCompatActivity implements Constants {
    /**
     * Bundle key for the charge result kept across recreation.
     */
    private static final String STATE_PAID = "state_paid";

    private boolean mPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_process);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Any method other than VISA_MASTER, including a missing extra, takes the ks branch.
        PaymentMethod paymentMethod = (PaymentMethod) getIntent().getSerializableExtra("extra.payment_methods");
        String bookingId = getSharedPreferences("TripInfo", MODE_PRIVATE).getString("booking_id", null);
        SharedPreferences prefsTicketInfo = getSharedPreferences("ticketinfo", MODE_PRIVATE);
        // VISA/Master is charged in US cents, MPU in ks.
        String amount;
        String amountText;
        if (paymentMethod == PaymentMethod.VISA_MASTER) {
            amount = prefsTicketInfo.getString("ticket_dollar_prices", null);
            amountText = amount + " US cents";
        } else {
            amount = prefsTicketInfo.getString("ticket_prices", null);
            amountText = amount + " ks";
        }

        // Only a first start charges; a recreated activity reads the saved result.
        if (savedInstanceState == null) {
            mPaid = CardGateway.charge(bookingId, amount, String.valueOf(paymentMethod));
        } else {
            mPaid = savedInstanceState.getBoolean(STATE_PAID);
        }

        ((TextView) findViewById(R.id.payment_process_booking_id)).setText("Booking ID: " + bookingId);
        ((TextView) findViewById(R.id.payment_process_amount)).setText("Amount: " + amountText);
        ((TextView) findViewById(R.id.payment_process_status)).setText(mPaid ? "Paid" : "Not paid");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the result so recreation does not charge the card a second time.
        outState.putBoolean(STATE_PAID, mPaid);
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
