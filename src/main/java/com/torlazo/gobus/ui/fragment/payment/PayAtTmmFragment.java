/*
 * Shows the TMM payment screen, with the reference number from the arguments, the formatted total
 * and a countdown to the offline payment deadline, after copying the booking into the local
 * booking provider. newInstance stores the reference number, and onCreate reads it back.
 * onViewCreated reads the user, trip and ticket prefs, saves the booking with an extra tmmRefId
 * column, and starts a MyCountDownTimer that refreshes the expiry label every second.
 * updatePaymentTable is separate: when online, it loads the Parse Payment whose id came from
 * TripInfo "payment_id" and saves a new type and note, so it needs onViewCreated to have set
 * mPaymentId. onDestroyView cancels the timer created in onViewCreated.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.PrefUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Constants to reach the offline payment expiry unit and amount directly.
 */
public class PayAtTmmFragment extends Fragment implements Constants {

    public static final String ARG_BANK = "bank";
    /**
     * Argument key under which newInstance stores the reference number and onCreate reads it back.
     */
    public static final String EXTRA_TMM_REF_NO = "tmm_ref_no";

    private ImageView mLogoImageView;
    private TextView mInstructionTextView, mTrueMoneyIdTextView, mAmountTextView, mExpireTimeTextView;

    /**
     * Shown in the reference-number view and saved in the tmmRefId column.
     */
    private String mTmmRefNo;
    private String mPaymentStatus;
    private long mBookingDate;
    private String mBookingId;
    long milliseconds;
    long endTime, diff;
    private String mTotalPrices;
    /**
     * Object id of the Parse Payment that updatePaymentTable loads; null until onViewCreated reads
     * it.
     */
    private String mPaymentId;
    /**
     * Fixed label written to the paymentType column of the saved booking.
     */
    private String mPaymentMethodName;
    private CountDownTimer countDownTimer;
    /**
     * Tick period in milliseconds for the countdown.
     */
    private final long interval = 1000;

    private String user_name, user_obj_id, user_nrc;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences mSharedPreferencesTripInfo;
    private SharedPreferences mSharedPreferencesTicketInfo;


    public PayAtTmmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance; without arguments getArguments() is null and this
        // line throws.
        mTmmRefNo = getArguments().getString(EXTRA_TMM_REF_NO);
    }

    public static final PayAtTmmFragment newInstance(String tmmRefNo) {
        PayAtTmmFragment f = new PayAtTmmFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TMM_REF_NO, tmmRefNo);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_at_tmm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLogoImageView = (ImageView) view.findViewById(R.id.offline_payment_logo);
        mInstructionTextView = (TextView) view.findViewById(R.id.offline_payment_instruction);
        mTrueMoneyIdTextView = (TextView) view.findViewById(R.id.offline_payment_true_money_id);
        mAmountTextView = (TextView) view.findViewById(R.id.offline_payment_amount);
        mExpireTimeTextView = (TextView) view.findViewById(R.id.offline_payment_expire_time);

        mSharedPreferences = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        // When nobody is logged in, the user fields stay null, and userId is saved as null.
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            user_name = mSharedPreferences.getString("username", null);
            user_obj_id = mSharedPreferences.getString("objectId", null);
            user_nrc = mSharedPreferences.getString("nrc", null);
        }
        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mSharedPreferencesTicketInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        // A missing booking_date gives 0, which puts the deadline near the epoch and sends the
        // flow into the expired branch.
        mBookingDate = mSharedPreferencesTripInfo.getLong("booking_date", 0);
        mBookingId = mSharedPreferencesTripInfo.getString("booking_id", null);
        mTotalPrices = mSharedPreferencesTicketInfo.getString("ticket_prices", null);
        // ticket_prices must be numeric text; for example, "15000" becomes 15000.0, while null or
        // non-numeric text makes parseDouble throw.
        Double totalPrice = Double.parseDouble(mTotalPrices);

        mPaymentId = mSharedPreferencesTripInfo.getString("payment_id", null);
        mPaymentMethodName = "True Money";
        // Set before saveTicketInBackground, which writes this value and mPaymentMethodName into
        // the row.
        mPaymentStatus = "new";

        mTrueMoneyIdTextView.setText(mTmmRefNo);
        // Locale.US grouping makes 15000.0 show as "15,000 ks" on every device.
        mAmountTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(totalPrice).toString() + " ks");

        // Runs each time the view is created; the booking table ignores a second row with the
        // same bookingId.
        saveTicketInBackground();
        updateUI();

        // Placeholder until the first tick; getResources requires the fragment to be attached.
        if (isAdded()) {
            updatePaymentExpireText("-");
        }

        // Getting Booking Date( Return mSecond Format Date) from shared prefs
        Date bookingDate = new Date(mBookingDate);
        //One hour should be added to booking date to get the final date

        Calendar calendar = Calendar.getInstance();
        // The deadline is the booking moment plus the Constants offset, added with Calendar.add in
        // the Constants unit.
        calendar.setTime(bookingDate);
        calendar.add(OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, OFFLINE_PAYMENT_EXPIRE_TIME);  // number of hours to add
        Date ToDate = calendar.getTime();

        // Current Time ( mSecond)

        milliseconds = System.currentTimeMillis();
        Log.e("Current Date Long ", "===" + milliseconds);


        try {

            // Final ToDate (mSecond)
            endTime = ToDate.getTime();
            Log.e("End Time long ", "===" + endTime);

            // Past the deadline, a one-second timer still runs so that onFinish fires. The
            // placeholder set after the timer starts replaces this message until then.
            if (milliseconds > endTime) {

                mExpireTimeTextView.setText("Time's up! Your Ticket is expired.");
                diff = 1000;


            } else {
                // For example, a deadline of 12:00:00 with a current time of 11:59:00 gives 60,000
                // ms, which shows "00:00:59" on the first tick.
                diff = endTime - milliseconds;

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Kept in a field so onDestroyView can cancel it.
        countDownTimer = new MyCountDownTimer(diff, interval);
        countDownTimer.start();//start countdown
        if (isAdded()) {
            updatePaymentExpireText("-");
        }
    }

    /**
     * Asynchronous: the callbacks run later, and failures are only logged. When offline, it shows
     * a toast and does nothing else, so a later call is needed to apply the change.
     */
    public void updatePaymentTable(final String paymentType) {
        if (NetworkManager.isOnline(getActivity().getApplicationContext())) {
            ParseQuery<Payment> query = Payment.getQuery();
            // Fetches by the id read from TripInfo in onViewCreated.
            query.getInBackground(mPaymentId, new GetCallback<Payment>() {
                @Override
                public void done(Payment payment, ParseException e) {
                    if (e == null) {
                        // Only the type and note change; saveInBackground then sends the object
                        // back.
                        payment.setPaymentType(paymentType);
                        payment.setNote("Pay with True Money");
                        payment.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.e("Payment Update ", "Success");
                                } else {

                                    Log.e("Payment Update ", "Error" + e.toString());
                                }
                            }
                        }); // saveInBackground
                    } else {
                        Log.e("Payment Query ", "Error" + e.toString());

                    }
                }
            });
        } else {
            // Uses the application context, but getActivity() must still be non-null here.
            Toast.makeText(getActivity().getApplicationContext(), "Please Open Internet NetworkManager!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the time into the resource template; the callers check isAdded first because
     * getResources needs an attached fragment.
     */
    private void updatePaymentExpireText(String time) {
        String text = String.format(getResources().getString(R.string.lbl_offline_payment_expire_time_notice), time);
        mExpireTimeTextView.setText(text);
    }

    /**
     * Splits whole seconds into days plus HH:MM:SS. For example, 172800 gives 2 days, 48-48=0
     * hours and 0 minutes, which is "2 days 00:00:00", and 59 gives "00:00:59".
     */
    public String timeCalculate(double ttime) {
        long days = Math.round(ttime) / 86400;
        long hours = Math.round(ttime) / 3600 - days * 24;
        long minutes = Math.round(ttime) / 60 - days * 24 * 60 - hours * 60;
        long seconds = Math.round(ttime) % 60;

        String daysT = "";
        if (days == 1)
            daysT = String.format("%d day ", days);
        if (days > 1)
            daysT = String.format("%d days ", days);

        String restT = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return daysT + restT;
    }

    /**
     * Only turns phone numbers in the layout's instruction text into tappable links; there is no
     * per-bank logo or text here.
     */
    private void updateUI() {
        Linkify.addLinks(mInstructionTextView, Linkify.PHONE_NUMBERS);

    }

    /**
     * Runs the provider query and insert on the calling thread. It writes one booking row built
     * from prefs, the reference number and the first passenger row, and writes nothing when the
     * dummy booking detail table is empty.
     */
    private void saveTicketInBackground() {

        Cursor bdCursor = getActivity().getContentResolver().query(
                GoBusProviderData. DummyBookingDetailProvider.CONTENT_URI, null, null, null,
                "_id ASC");

        if (bdCursor != null && bdCursor.moveToFirst()) {
            // The first stored passenger's name and NRC replace the logged-in user's values read
            // earlier.
            user_name = bdCursor.getString(bdCursor.getColumnIndex("passengerName"));
            user_nrc = bdCursor.getString(bdCursor.getColumnIndex("passengerNrc"));

            ContentValues mContentValues = new ContentValues();
            if (PrefUtils.hasUserLoggedIn(getActivity()))
                mContentValues.put("bookingId", mSharedPreferencesTripInfo.getString("booking_id", null));
            // Carries the reference number into the local booking row.
            mContentValues.put("tmmRefId", mTmmRefNo);
            mContentValues.put("bookingId", mSharedPreferencesTripInfo.getString("booking_id", null));
            mContentValues.put("booking_date", mSharedPreferencesTripInfo.getLong("booking_date", 0));
            mContentValues.put("tripId", mSharedPreferencesTicketInfo.getString("trip_id", null));
            // Stored as the set's toString form, such as "[a, b]"; the element order follows the
            // set's iteration order.
            mContentValues.put("ticketId", mSharedPreferencesTicketInfo.getStringSet("ticket_id_set", null).toString());
            mContentValues.put("arrivalDate", mSharedPreferencesTripInfo.getString("arrival_date", null));
            mContentValues.put("arrivalTime", mSharedPreferencesTripInfo.getString("arrivaltime", null));
            mContentValues.put("depatureDate", mSharedPreferencesTripInfo.getString("departure_date", null));
            mContentValues.put("depatureTime", mSharedPreferencesTripInfo.getString("deptime", null));
            mContentValues.put("pick_up_point", mSharedPreferencesTicketInfo.getString("pick_up_point", null));
            mContentValues.put("pick_up_time", mSharedPreferencesTicketInfo.getString("pick_up_point_boarding_time", null));
            mContentValues.put("busClassName", mSharedPreferencesTripInfo.getString("bus_class", null));
            mContentValues.put("busCompanyName", mSharedPreferencesTripInfo.getString("bus_company", null));
            mContentValues.put("busCompanyImgName", mSharedPreferencesTripInfo.getString("bus_company_img_url", null));
            mContentValues.put("fromCity", mSharedPreferencesTripInfo.getString("from", null));
            mContentValues.put("toCity", mSharedPreferencesTripInfo.getString("to", null));
            mContentValues.put("fromPicketPoint", mSharedPreferencesTripInfo.getString("from_terminal", null));
            mContentValues.put("toPicketpoint", mSharedPreferencesTripInfo.getString("to_terminal", null));
            mContentValues.put("paymentStatus", mPaymentStatus);
            mContentValues.put("paymentType", mPaymentMethodName);
            mContentValues.put("totalPrice", mSharedPreferencesTicketInfo.getString("ticket_prices", null));
            mContentValues.put("totalSeatName", mSharedPreferencesTicketInfo.getString("ticket_names", null));
            mContentValues.put("userId", user_obj_id);
            mContentValues.put("userName", user_name);
            mContentValues.put("userNRC", user_nrc);
            mContentValues.put("busCompanyId", mSharedPreferencesTripInfo.getString("bus_company_id", null));


            Log.e("saveTicketBooking : ", "= = =  : " + mContentValues.toString());
            getActivity().getContentResolver().insert(GoBusProviderData.BookingProvider.CONTENT_URI, mContentValues);
        }
        // Closes the cursor on both the found and not-found paths.
        if (bdCursor != null) {
            bdCursor.close();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks from writing to the destroyed view.
        countDownTimer.cancel();
    }


    /**
     * An inner class, so it reaches mExpireTimeTextView, timeCalculate and isAdded of the
     * fragment.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // A literal string needs no resources, so no attachment check is made here.
            mExpireTimeTextView.setText("Time's up! Your Ticket is expired.");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 3,599,500 ms becomes 3599 s, which shows
            // "00:59:59".
            String time = timeCalculate((millisUntilFinished / 1000)); // seconds
            // getResources inside updatePaymentExpireText needs the fragment attached.
            if (isAdded()) {
                updatePaymentExpireText(time);
            }
        }


    }
}
