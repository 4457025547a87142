/*
 * Shows the over-the-counter payment screen for the bank passed in the fragment arguments and
 * counts down to the offline payment deadline. newInstance stores the Bank in the arguments, and
 * onCreate reads it back. onViewCreated then fills the title, logo, instructions, booking id and
 * formatted total from three SharedPreferences files, and copies the booking into the local
 * booking provider. The deadline is the stored booking time plus the offset from Constants. The
 * remaining milliseconds feed a MyCountDownTimer that rewrites the expiry label once per second.
 * onDestroyView cancels that timer, so it relies on onViewCreated having created it.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlazo.gobus.R;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.PrefUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Constants to reach OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT and
 * OFFLINE_PAYMENT_EXPIRE_TIME without a class prefix.
 */
public class PayAtOtcFragment extends Fragment implements Constants {

    /**
     * Argument key under which newInstance stores the Bank and onCreate reads it back.
     */
    public static final String ARG_BANK = "bank";
    public static final String ARG_PAYMENT_METHOD="payment_method";

    private static final String ARG_BOOKING_ID="booking_id";
    ImageView iv_bank_logo;
    TextView txt_instruction,txt_booking_id, txt_ticket_total_prices;
    TextView txt_time_duration;

    private Bank mBank;

    /**
     * Set to "new" in onViewCreated before saveTicketInBackground writes it to the paymentStatus
     * column.
     */
    String mPaymentStatus;
    /**
     * Booking time in epoch milliseconds from TripInfo; the default is 0 when the key is absent.
     */
    private long booking_date;
    long milliseconds;
    /**
     * endTime is the deadline in epoch milliseconds; diff is the length handed to the countdown
     * timer.
     */
    long endTime,diff;
    int nStart = 0;
    int nEnd = 250;
    private CountDownTimer countDownTimer;
    /**
     * Tick period in milliseconds, so onTick fires about once per second.
     */
    private final long interval = 1000;

    /**
     * Filled from the login prefs only when a user is logged in; saveTicketInBackground replaces
     * user_name and user_nrc with the first stored passenger's values.
     */
    private String user_name, user_obj_id, user_nrc;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences mSharedPreferencesTripInfo;
    /**
     * The "ticketinfo" prefs, which hold the price, seat names, ticket id set, trip id and pick-up
     * point.
     */
    private SharedPreferences mSharedPreferencesTikcetInfo;
    String mstr_booking_id, mstr_total_prices;
    private String mstr_payment_id;
    String mPaymentMethodName;


    public PayAtOtcFragment() {
        // Required empty public constructor
    }

    /**
     * Assumes the fragment was built through newInstance; without arguments getArguments() returns
     * null and this line throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBank = (Bank) getArguments().getSerializable(ARG_BANK);
    }

    /**
     * The Bank goes into the arguments Bundle as a Serializable, so the framework hands it back to
     * onCreate when it recreates the fragment.
     */
    public static final PayAtOtcFragment newInstance(Bank bank) {
        PayAtOtcFragment f = new PayAtOtcFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_BANK, bank);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pay_at_otc_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_bank_logo = (ImageView) view.findViewById(R.id.iv_pay_at_otc_bank_logo);
        txt_instruction = (TextView) view.findViewById(R.id.txt_pay_at_otc_instruction);
        txt_booking_id = (TextView) view.findViewById(R.id.txt_pay_at_otc_booking_id);
        txt_ticket_total_prices = (TextView) view.findViewById(R.id.txt_pay_at_otc_total_ticket_prices);
        txt_time_duration  = (TextView) view.findViewById(R.id.txt_pay_at_otc_time_duration);

        // Needs mBank from onCreate and a host that is an AppCompatActivity with a support action
        // bar.
        setTitle();

        //getting the name, object id and NRC of the logged-in user from the shared preferences
        mSharedPreferences = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        // When nobody is logged in, the three user fields stay null here, and userId is stored as
        // null.
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            user_name = mSharedPreferences.getString("username", null);
            user_obj_id = mSharedPreferences.getString("objectId", null);
            user_nrc = mSharedPreferences.getString("nrc", null);
        }

        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mSharedPreferencesTikcetInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        // If booking_date was never stored, 0 makes the deadline the epoch plus the offset, which
        // is far in the past, so the expired branch below is taken.
        booking_date = mSharedPreferencesTripInfo.getLong("booking_date", 0);

        mstr_booking_id = mSharedPreferencesTripInfo.getString("booking_id", null);
        mstr_total_prices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);
        // ticket_prices must be present and numeric text; for example, "15000" becomes 15000.0,
        // while null or non-numeric text makes parseDouble throw.
        Double totalPrice = Double.parseDouble(mstr_total_prices);

        mstr_payment_id = mSharedPreferencesTripInfo.getString("payment_id", null);
        // For Bank.KBZ this yields "KBZ-OTC"; it must be set before saveTicketInBackground, which
        // writes it as paymentType.
        mPaymentMethodName = getPaymentMethodName();
        mPaymentStatus = "new";


        txt_booking_id.setText(mstr_booking_id);
        // Locale.US fixes the grouping separator regardless of the device locale; for example,
        // 15000.0 is shown as "15,000 ks".
        txt_ticket_total_prices.setText(NumberFormat.getNumberInstance(Locale.US).format(totalPrice).toString()+" ks");

        // Runs each time the view is created; the booking table ignores a second row with the
        // same bookingId, so a recreated view keeps the one stored first.
        saveTicketInBackground();

        // Runs after setTitle because both switch on the same mBank, which onCreate has already
        // read.
        updateUI();

        // Shows a placeholder in the expiry notice until the first timer tick supplies real time.
        if(isAdded()) {
            updatePaymentExpireText("-");
        }

        // Getting Booking Date( Return mSecond Format Date) from shared prefs
        Log.e("PayOTC Booking Date", "=long= "+booking_date);
        Date bookingDate = new Date(booking_date);
        Log.e("PayOTC Booking Date", "=date= "+bookingDate);

        //One hour should be added to booking date to get the final date
        Calendar calendar = Calendar.getInstance();
        // The deadline is the booking moment plus the Constants offset, applied through
        // Calendar.add in the Constants unit.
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

            // Once past the deadline, the timer still runs for one second so that onFinish fires.
            // The placeholder written a few lines below replaces this message, so the expiry text
            // comes back only when the timer finishes.
            if (milliseconds > endTime) {
                txt_time_duration.setText("Time's up! Your Ticket is expired.");
                diff = 1000;
            }
            else {
                // For example, a deadline of 12:00:00 with a current time of 11:15:30 gives
                // 2,670,000 ms.
                diff = endTime - milliseconds;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Counts down diff milliseconds, ticking every interval; the timer is kept in a field so
        // onDestroyView can cancel it.
        countDownTimer = new MyCountDownTimer(diff, interval);
        countDownTimer.start();//start counting down
        if(isAdded()) {
            updatePaymentExpireText("-");
        }
    }

    /**
     * Inserts the given time into the string-resource template; getResources needs the fragment
     * attached, which is why the callers check isAdded.
     */
    private void updatePaymentExpireText(String time) {
        String text = String.format(getResources().getString(R.string.lbl_offline_payment_expire_time_notice), time);
        txt_time_duration.setText(text);
    }

    /**
     * Takes whole seconds and splits them into days plus HH:MM:SS. For example, 90061 gives 1 day,
     * 25-24=1 hour, 1501-1440-60=1 minute and 1 second, which is "1 day 01:01:01", while 3725
     * gives "01:02:05".
     */
    public String timeCalculate(double ttime) {
        long days = Math.round(ttime) / 86400;
        long hours = Math.round(ttime) / 3600 - days * 24;
        long minutes = Math.round(ttime) / 60 - days * 24 * 60 - hours * 60;
        long seconds = Math.round(ttime) % 60;

        String daysT = "";

        if(days == 1)
            daysT = String.format("%d day ", days);
        if(days > 1)
            daysT = String.format("%d days ", days);

        String restT = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        return daysT + restT;
    }

    /**
     * Builds "Pay At " plus the bank's short name plus "(Over the Counter)" with no space before
     * the parenthesis; a Bank constant outside the five cases gives "Pay At (Over the Counter)".
     */
    private void setTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("Pay At ");
        switch (mBank) {
            case KBZ:
                builder.append(getResources().getString(R.string.bank_kbz));
                break;
            case AGD:
                builder.append(getResources().getString(R.string.bank_agd));
                break;
            case UAB:
                builder.append(getResources().getString(R.string.bank_uab_short));
                break;
            case CB:
                builder.append(getResources().getString(R.string.bank_cb));
                break;
            case AYA:
                builder.append(getResources().getString(R.string.bank_aya));
                break;

        }
        builder.append("(Over the Counter)");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(builder.toString());
    }

    /**
     * Picks the logo and instruction text per bank; a constant outside these cases leaves the
     * layout's defaults in place.
     */
    private void updateUI() {
        switch (mBank) {
            case KBZ:
                iv_bank_logo.setImageResource(R.drawable.ic_kbz_bank);
                txt_instruction.setText(getResources().getString(R.string.otc_payment_kbz_new));
                break;
            case AGD:
                iv_bank_logo.setImageResource(R.drawable.ic_agd_bank);
                txt_instruction.setText(getResources().getString(R.string.otc_payment_agd_new));
                break;
            case UAB:
                iv_bank_logo.setImageResource(R.drawable.ic_uab_bank);
                txt_instruction.setText(getResources().getString(R.string.otc_payment_uab_new));
                break;
            case CB:
                iv_bank_logo.setImageResource(R.drawable.ic_cb_bank);
                txt_instruction.setText(getResources().getString(R.string.otc_payment_cb_new));
                break;
            case AYA:
                iv_bank_logo.setImageResource(R.drawable.ic_aya_bank);
                txt_instruction.setText(getResources().getString(R.string.otc_payment_aya_new));
                break;

        }

        // Runs after the instruction text is set, because Linkify only scans the text currently in
        // the view; it makes phone numbers in the instructions tappable.
        Linkify.addLinks(txt_instruction, Linkify.PHONE_NUMBERS);

    }

    /**
     * Produces the paymentType label "<bank>-OTC"; an unmatched bank gives just "-OTC".
     */
    private String getPaymentMethodName() {
        String info = "";
        switch (mBank) {

            case KBZ:
                info="KBZ";
                break;
            case AGD:
                info="AGD";
                break;
            case UAB:
                info="UAB";
                break;
            case CB:
                info="CB";
                break;
            case AYA:
                info="AYA";
                break;

        }

        info = info+ "-OTC";

        return info;
    }

    /**
     * Runs the provider query and insert synchronously on the calling thread. It copies the
     * current trip, ticket and user data into one row of the booking provider, but only when the
     * dummy booking detail table has at least one row.
     */
    private void saveTicketInBackground() {

        Cursor bdCursor = getActivity().getContentResolver().query(
                GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, null, null,
                "_id ASC");

        // Only the row with the lowest _id is read; an empty or null cursor means nothing is
        // inserted.
        if (bdCursor != null && bdCursor.moveToFirst()) {
            user_name = bdCursor.getString(bdCursor.getColumnIndex("passengerName"));
            user_nrc = bdCursor.getString(bdCursor.getColumnIndex("passengerNrc"));

            ContentValues mContentValues = new ContentValues();
            if (PrefUtils.hasUserLoggedIn(getActivity())) mContentValues.put("bookingId", mSharedPreferencesTripInfo.getString("booking_id", null));
            mContentValues.put("bookingId", mSharedPreferencesTripInfo.getString("booking_id", null));
            mContentValues.put("booking_date", mSharedPreferencesTripInfo.getLong("booking_date", 0));
            mContentValues.put("tripId", mSharedPreferencesTikcetInfo.getString("trip_id", null));
            // Stored as the set's toString form, such as "[a, b]"; the element order follows the
            // set's iteration order.
            mContentValues.put("ticketId", mSharedPreferencesTikcetInfo.getStringSet("ticket_id_set", null).toString());
            mContentValues.put("arrivalDate", mSharedPreferencesTripInfo.getString("arrival_date", null));
            mContentValues.put("arrivalTime", mSharedPreferencesTripInfo.getString("arrivaltime", null));
            mContentValues.put("depatureDate", mSharedPreferencesTripInfo.getString("departure_date", null));
            mContentValues.put("depatureTime", mSharedPreferencesTripInfo.getString("deptime", null));
            mContentValues.put("pick_up_point", mSharedPreferencesTikcetInfo.getString("pick_up_point", null));
            mContentValues.put("pick_up_time", mSharedPreferencesTikcetInfo.getString("pick_up_point_boarding_time",null));
            mContentValues.put("busClassName", mSharedPreferencesTripInfo.getString("bus_class", null));
            mContentValues.put("busCompanyName", mSharedPreferencesTripInfo.getString("bus_company", null));
            mContentValues.put("busCompanyImgName", mSharedPreferencesTripInfo.getString("bus_company_img_url", null));
            mContentValues.put("fromCity", mSharedPreferencesTripInfo.getString("from", null));
            mContentValues.put("toCity", mSharedPreferencesTripInfo.getString("to", null));
            mContentValues.put("fromPicketPoint", mSharedPreferencesTripInfo.getString("from_terminal", null));
            mContentValues.put("toPicketpoint", mSharedPreferencesTripInfo.getString("to_terminal", null));
            // Relies on onViewCreated having set mPaymentStatus and mPaymentMethodName before this
            // call.
            mContentValues.put("paymentStatus", mPaymentStatus);
            mContentValues.put("paymentType", mPaymentMethodName);
            mContentValues.put("totalPrice", mSharedPreferencesTikcetInfo.getString("ticket_prices", null));
            mContentValues.put("totalSeatName", mSharedPreferencesTikcetInfo.getString("ticket_names", null));
            mContentValues.put("userId", user_obj_id);
            mContentValues.put("userName", user_name);
            mContentValues.put("userNRC", user_nrc);
            mContentValues.put("busCompanyId", mSharedPreferencesTripInfo.getString("bus_company_id", null));


            Log.e("saveTicketBooking : ", "= = =  : " + mContentValues.toString());
            getActivity().getContentResolver().insert(GoBusProviderData.BookingProvider.CONTENT_URI, mContentValues);
        }
        // Closes the cursor whether or not a row was found.
        if (bdCursor != null) {
            bdCursor.close();
        }

    }

    /**
     * Stops the ticks so they no longer update this view after it is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
    }

    /**
     * An inner class, so it can reach txt_time_duration, timeCalculate and isAdded of the
     * enclosing fragment.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Uses a literal instead of a resource, so it needs no isAdded check.
            txt_time_duration.setText("Time's up! Your Ticket is expired.");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops partial seconds; for example, 2,670,000 ms becomes 2670 s,
            // which is "00:44:30", and 2,669,990 ms becomes 2669 s, which is "00:44:29".
            String time = timeCalculate((millisUntilFinished / 1000)); // seconds
            // getResources inside updatePaymentExpireText needs the fragment attached.
            if(isAdded()) {
                updatePaymentExpireText(time);
            }


        }
    }

}
