/*
 * Shows the payment screen for paying a bus booking through a chosen bank's mobile banking
 * service, and records the booking in a local content provider. newInstance stores the bank in the
 * arguments. onViewCreated then reads the login profile, the trip and ticket preference files and
 * the first undeleted passenger row. It fills in the booking ID, amount, name and phone, inserts a
 * booking row with status "new", and starts a one-second countdown to the payment deadline. The
 * countdown shares its timing fields with onViewCreated, and each tick renders the remaining time
 * through timeCalculate into the expiry notice.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlazo.gobus.R;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Constants so the expiry unit and length constants are used unqualified, and handles
 * its own copy-button clicks.
 */
public class PayAtMobileBankingFragment extends Fragment implements Constants, View.OnClickListener {
    public static final String ARG_BANK = "bank";
    private static final String ARG_BOOKING_ID = "booking_id";
    /**
     * Set once from the arguments in onViewCreated; setTitle, updateUI and getPaymentMethodName
     * all switch on it, so it must be read before any of them run.
     */
    private Constants.Bank mBank;
    TextView txt_instruction, txt_booking_id, txt_amount, txt_customer_name,
            txt_mobile_number, txt_time_duration;
    ImageView iv_bank_logo, iv_copy_booking_id;
    private FrameLayout mCopyBookingIdFrameLayout;
    String mstr_booking_id;
    String mstr_total_prices;
    private String mstr_payment_id;
    private long booking_date;
    private String mPaymentStatus;
    private SharedPreferences mSharedPreferences, mSharedPreferencesTripInfo,
            mSharedPreferencesTikcetInfo;
    private String user_name, user_obj_id, user_nrc, user_ph;

    /**
     * A public no-argument constructor lets the framework re-create the fragment after a
     * configuration change or process restart; the bank then comes back from the saved arguments.
     */
    public PayAtMobileBankingFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the bank as a serializable argument rather than a field so it survives re-creation;
     * onViewCreated reads it back with the same key.
     */
    public static final PayAtMobileBankingFragment newInstance(Constants.Bank bank) {
        PayAtMobileBankingFragment fragment = new PayAtMobileBankingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BANK, bank);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_pay_at_mobile_banking, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_bank_logo = (ImageView) view.findViewById(R.id.iv_pay_at_mobile_banking_bank_logo);
        txt_instruction = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_instruction);
        txt_booking_id = (TextView) view.findViewById(R.id.txt_mobile_banking_booking_id);
        iv_copy_booking_id = (ImageView) view.findViewById(R.id.iv_copy_booking_id);
        txt_amount = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_amount_to_pay);
        txt_customer_name = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_customer_name);
        txt_mobile_number = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_mobile_number);
        txt_time_duration = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_time_duration);
        // The three preference files hold the login profile, the selected trip and the selected
        // tickets.
        mSharedPreferences = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mSharedPreferencesTikcetInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        mCopyBookingIdFrameLayout = (FrameLayout) view.findViewById(R.id.copy_booking_id_frame_layout);
        mCopyBookingIdFrameLayout.setOnClickListener(this);

        // Profile values are only filled in for a logged-in user; otherwise these fields stay null
        // until the provider rows below supply them.
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            user_name = mSharedPreferences.getString("username", null);
            user_obj_id = mSharedPreferences.getString("objectId", null);
            user_nrc = mSharedPreferences.getString("nrc", null);
            user_ph = mSharedPreferences.getString("ph", null);
        }
        String selection = "deleted = ?";
        String[] selectionArgs = new String[]{"0"};
        // The first undeleted passenger row, oldest _id first, takes priority over the profile for
        // the displayed name and phone.
        Cursor cursor = getActivity().getContentResolver().query(
                GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                "_id ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user_name = cursor.getString(cursor.getColumnIndex
                        ("passengerName"));
                user_ph = cursor.getString(cursor.getColumnIndex
                        ("phoneNumber"));
            }
        }

        // The bank must be read before setTitle and updateUI, because a switch on a null enum
        // value throws.
        mBank = (Constants.Bank) getArguments().getSerializable(ARG_BANK);
        setTitle();
        mstr_booking_id = mSharedPreferencesTripInfo.getString("booking_id", null);
        mstr_total_prices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);
        // ticket_prices must be present and numeric, because parseDouble throws on null or on text
        // that is not a number.
        Double totalPrice = Double.parseDouble(mstr_total_prices);
        mstr_payment_id = mSharedPreferencesTripInfo.getString("payment_id", null);
        booking_date = mSharedPreferencesTripInfo.getLong("booking_date", 0);
        txt_booking_id.setText(mstr_booking_id);
        // The US number format groups thousands with commas, so a stored price of 25000 shows as
        // "25,000 ks".
        txt_amount.setText(NumberFormat.getNumberInstance(Locale.US).format(totalPrice).toString() + " ks");
        // The status must be set before saveTicketInBackground, which copies it into the inserted
        // booking row.
        mPaymentStatus = "new";
        // This runs on the calling thread and overwrites user_name and user_nrc from the first row
        // of an unfiltered query, so the name shown next reflects that row.
        saveTicketInBackground();
        txt_customer_name.setText(user_name);
        txt_mobile_number.setText(user_ph);
        updateUI();
        // Shows a dash in the expiry notice until the first tick; the isAdded check keeps
        // getResources from being called while the fragment is detached.
        if (isAdded()) {
            updatePaymentExpireText("-");
        }

    /*
       For Count Down
     */
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Log.e("Session Booking Date", "=long= " + booking_date);
        Date date = new Date(booking_date);
        Log.e("Session Booking Date", "=date= " + date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // bookhrmilliseconds is the booking time plus one hour. With no stored booking_date, the
        // default 0 puts it at the epoch, so it is already past and the branch below is skipped.
        c.add(Calendar.HOUR, 1);
        bookhrmilliseconds = c.getTime().getTime();
        milliseconds = System.currentTimeMillis();
        // payment deadline: 45 minutes from now
        Calendar paymentDeadline = Calendar.getInstance();
        paymentDeadline.setTime(new Date());
        paymentDeadline.add(ONLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, ONLINE_PAYMENT_EXPIRE_TIME);
        Date paymentDeadlineDate = paymentDeadline.getTime();
        paymentDeadlineMillis = paymentDeadlineDate.getTime();
        try {
            // A countdown length is only chosen while that hour has not passed. min is the minute
            // part of the remaining time, modulo 60. With 50 minutes left it is 50, so the timer
            // runs to the payment deadline. With 10 minutes left, or with 70 (70 % 60 = 10), the
            // expired message is shown instead and diff is left unchanged.
            if (bookhrmilliseconds > milliseconds) {
                long difference = bookhrmilliseconds - milliseconds;
                int min = (int) (difference / 60000 % 60);
                if (min >= 15) {
                    endTime = paymentDeadlineDate.getTime();
                    if (milliseconds > endTime) {
                        txt_time_duration.setText("Time's up! Your Ticket is expired.");
                        // A deadline already behind the current time gives a one-interval timer,
                        // so onFinish fires after about one second.
                        diff = 1* interval;
                    } else {
                        diff = endTime - milliseconds;
                    }
                } else {
                    txt_time_duration.setText("Time's up! Your Ticket is expired.");
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // When no branch above set diff, it keeps its last value, which is zero on a new instance.
        // A countdown of zero finishes at once and writes the expired message.
        countDownTimer = new MyCountDownTimer(diff, interval);
        countDownTimer.start();
    }

    /**
     * These timing fields are computed in onViewCreated and used by the timer; interval is both
     * the one-second tick and the fallback countdown length.
     */
    private CountDownTimer countDownTimer;
    private final long interval = 1000;
    long milliseconds;
    long paymentDeadlineMillis;
    long bookhrmilliseconds;
    long diff;
    long endTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies the booking ID as currently displayed rather than the stored preference
            // value, so the clipboard matches the screen.
            case R.id.copy_booking_id_frame_layout:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Booking ID", txt_booking_id.getText().toString());
                clipboard.setPrimaryClip(clip);
                Utils.doToast(getActivity(), "Booking ID is copied to Clipboard.");
                break;
            default:
                break;
        }
    }

    /**
     * The string resource must hold one format specifier for the time; callers pass either the
     * dash placeholder or a timeCalculate result.
     */
    private void updatePaymentExpireText(String time) {
        String text = String.format(getResources().getString(R.string.lbl_online_payment_expire_time_notice), time);
        txt_time_duration.setText(text);
    }

    /**
     * An inner, non-static class so its callbacks can reach the fragment's views and isAdded.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            txt_time_duration.setText("Time's up! Your Ticket is expired.");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are cut to whole seconds before formatting. The isAdded
            // check skips the update once the fragment is detached, since getResources would then
            // throw.
            String time = timeCalculate(millisUntilFinished / 1000);
            if (isAdded()) {
                updatePaymentExpireText(time);
            }
        }
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds, each found by whole
     * division minus the larger units already counted. For 90061 seconds: days 1, hours 25 - 24 =
     * 1, minutes 1501 - 1440 - 60 = 1, seconds 1, giving "1 day 01:01:01". Under a day there is no
     * prefix, so 3725 gives "01:02:05"; two or more days use "days".
     */
    public String timeCalculate(double ttime) {
        String daysT = "", restT;
        long days = Math.round(ttime) / 86400;
        long hours = Math.round(ttime) / 3600 - (24 * days);
        long minutes = Math.round(ttime) / 60 - (24 * 60 * days) - (60 * hours);
        long seconds = (Math.round(ttime) % 60);
        if (days == 1) {
            daysT = String.format("%d day ", days);
        }
        if (days > 1) {
            daysT = String.format("%d days ", days);
        }
        restT = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return daysT + restT;
    }

    int nStart = 0;
    int nEnd = 250;

    /**
     * Builds the action bar title: "Pay At ", then the bank's name string, then " (Mobile
     * Banking)"; UAB uses its short name string. The host must be an AppCompatActivity because of
     * the cast.
     */
    private void setTitle() {
        StringBuilder title = new StringBuilder();
        title.append("Pay At ");

        switch (mBank) {
            case AYA:
                title.append(getResources().getString(R.string.bank_aya));
                break;
            case CB:
                title.append(getResources().getString(R.string.bank_cb));
                break;
            case KBZ:
                title.append(getResources().getString(R.string.bank_kbz));
                break;
            case UAB:
                title.append(getResources().getString(R.string.bank_uab_short));
                break;
        }

        title.append(" (Mobile Banking)");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle
                (title.toString());
    }

    /**
     * Only AYA and CB replace the instruction text; KBZ and UAB change just the logo and keep
     * whatever text the layout supplies. Linkify then turns phone numbers in the instruction into
     * tappable links for every bank.
     */
    private void updateUI() {
        switch (mBank) {
            case AYA:
                iv_bank_logo.setImageResource(R.drawable.ic_aya_bank);
                txt_instruction.setText(getResources().getString(R.string.mobile_banking_payment_aya));
                break;
            case CB:
                iv_bank_logo.setImageResource(R.drawable.ic_cb_bank);
                txt_instruction.setText(getResources().getString(R.string.mobile_banking_payment_cb));
                break;
            case KBZ:
                iv_bank_logo.setImageResource(R.drawable.ic_kbz_bank);
                break;
            case UAB:
                iv_bank_logo.setImageResource(R.drawable.ic_uab_bank);
                break;
        }

        Linkify.addLinks(txt_instruction, Linkify.PHONE_NUMBERS);
    }

    /**
     * Gives the label stored as paymentType, for example "KBZ-Mobile Banking"; a bank not listed
     * here leaves the prefix empty.
     */
    private String getPaymentMethodName() {
        String paymentMethodName = "";
        switch (mBank) {
            case AYA:
                paymentMethodName = "AYA";
                break;
            case CB:
                paymentMethodName = "CB";
                break;
            case KBZ:
                paymentMethodName = "KBZ";
                break;
            case UAB:
                paymentMethodName = "UAB";
                break;
        }

        return paymentMethodName + "-Mobile Banking";
    }

    /**
     * Reads the first passenger row in _id order, with no deleted filter. Only if such a row
     * exists does it insert one booking row, built from that row and the three preference files;
     * with no row nothing is saved.
     */
    private void saveTicketInBackground() {
        String passengerName;

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "_id ASC";
        String mobileNumber;

        Cursor bdCursor = getActivity().getContentResolver().query(
                GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                sortOrder);
        if (bdCursor != null) {
            if (bdCursor.moveToFirst()) {
                passengerName = bdCursor.getString
                        (bdCursor.getColumnIndex("passengerName"));
                user_name = passengerName;
                user_nrc = bdCursor.getString
                        (bdCursor.getColumnIndex("passengerNrc"));
                mobileNumber = bdCursor.getString
                        (bdCursor.getColumnIndex("phoneNumber"));


                ContentValues cv = new ContentValues();
                // userId is only put for a logged-in user, so a guest booking leaves that column
                // out.
                if (PrefUtils.hasUserLoggedIn(getActivity())) {
                    cv.put("userId",
                            mSharedPreferences.getString("objectId", null));
                }
                cv.put("bookingId",
                        mSharedPreferencesTripInfo.getString("booking_id", null));
                cv.put("booking_date",
                        mSharedPreferencesTripInfo.getLong("booking_date", 0));
                cv.put("tripId",
                        mSharedPreferencesTikcetInfo.getString("trip_id", null));
                // ticket_id_set must exist, since toString is called on the result. The IDs are
                // stored as the set's text form, with brackets and commas.
                cv.put("ticketId",
                        mSharedPreferencesTikcetInfo.getStringSet("ticket_id_set", null).toString());
                cv.put("arrivalDate",
                        mSharedPreferencesTripInfo.getString("arrival_date", null));
                cv.put("arrivalTime",
                        mSharedPreferencesTripInfo.getString("arrivaltime", null));
                cv.put("depatureDate",
                        mSharedPreferencesTripInfo.getString("departure_date", null));
                cv.put("depatureTime",
                        mSharedPreferencesTripInfo.getString("deptime", null));
                cv.put("pick_up_point",
                        mSharedPreferencesTikcetInfo.getString("pick_up_point", null));
                cv.put("pick_up_time",
                        mSharedPreferencesTikcetInfo.getString("pick_up_point_boarding_time", null));
                cv.put("busClassName",
                        mSharedPreferencesTripInfo.getString("bus_class", null));
                cv.put("busCompanyName",
                        mSharedPreferencesTripInfo.getString("bus_company", null));
                cv.put("busCompanyImgName",
                        mSharedPreferencesTripInfo.getString("bus_company_img_url", null));
                cv.put("fromCity",
                        mSharedPreferencesTripInfo.getString("from", null));
                cv.put("toCity",
                        mSharedPreferencesTripInfo.getString("to", null));
                cv.put("fromPicketPoint",
                        mSharedPreferencesTripInfo.getString("from_terminal", null));
                cv.put("toPicketpoint",
                        mSharedPreferencesTripInfo.getString("to_terminal", null));
                cv.put("paymentStatus",
                        mPaymentStatus);
                cv.put("paymentType",
                        getPaymentMethodName());
                cv.put("totalPrice",
                        mSharedPreferencesTikcetInfo.getString("ticket_prices", null));
                cv.put("totalSeatName",
                        mSharedPreferencesTikcetInfo.getString("ticket_names", null));

                // user_name and user_nrc were just replaced from this row, so the booking records
                // the passenger rather than the account profile.
                cv.put("userName", user_name);
                cv.put("userNRC", user_nrc);
                // A null phone leaves the column out of the insert rather than writing null.
                if (mobileNumber != null) {
                    cv.put("mobileNumber", mobileNumber);
                }
                cv.put("busCompanyId",
                        mSharedPreferencesTripInfo.getString("bus_company_id", null));

                Log.e("saveTicketBooking : ", "= = =  : " + cv.toString());
                getActivity().getContentResolver().insert(GoBusProviderData.BookingProvider.CONTENT_URI, cv);
            }
        }
    }
}
