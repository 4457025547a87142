/*
 * Shows the trip and ticket summary for a card payment, converts the stored ticket total into a
 * dollar amount using an ExchangeRate row, and on Pay Now writes the booking records to Parse
 * before opening the payment process screen. onViewCreated reads user, trip and ticket data from
 * three SharedPreferences files and fills the views. setSessionData then queries the rate, and
 * only its success callbacks enable the Pay button. Paying runs a chain of background saves: a
 * Booking, then a Payment, then every unsynced local BookingDetail row. Each step starts from the
 * previous step's success callback, and saveFinished uses the shared PROGRESS_COUNT to tell when
 * the last detail row is done. The dollar amount in cents and the rate are written to the ticket
 * info preferences under ticket_dollar_prices and exchange_rate before PaymentProcessActivity
 * starts.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.model.table_model.BookingDetail;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.SearchActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentProcessActivity;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.PrefUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The fragment is its own click listener; onClick routes the Pay Now button to the save chain.
 */
public class PaymentCreditCardsFragment extends Fragment implements Constants, View.OnClickListener {


    private TextView txtPrice, txtLabelTotalAmount, txtTotalAmount, txt_passenger_name, txt_bus_company_name, txt_bus_class_name;
    private TextView txt_from, txt_to, txt_from_terminal, txt_to_termianl, txt_total_seats;
    private TextView txt_total_tickets_price_payment, txt_total_price;
    private TextView txt_payment_dep_date, txt_payment_dep_time;
    private TextView txt_payment_ticket_visa_service_charges;
    /**
     * total_prices and strPrices both hold the ticket_prices preference, which is the ticket total
     * before conversion; strPrice holds the per-ticket price.
     */
    private String total_prices, strTripDepTime, strTripArrivalTime, strBusCompanyName, strBusClass, strPrice, strPrices;
    /**
     * The user fields are filled only when PrefUtils reports a login and stay null otherwise. A
     * null user_doc_type means no passport fee is added.
     */
    private String bus_trip_id, user_doc_type, user_nrc, mstr_booking_id, user_obj_id, user_name;
    /**
     * Three preference files are used: the user file, "ticketinfo" for the chosen tickets and
     * "TripInfo" for trip and booking data.
     */
    private SharedPreferences mSharedPreferences, mSharedPreferencesTikcetInfo, mSharedPreferencesTripInfo;
    private SharedPreferences.Editor mEditor, mEditorTicketInfo, mEditorTripInfo;
    private String mPaymentMethod;
    private Button btnPayNow;
    /**
     * Replaced in onViewCreated by the stored ticket id set. Its size is the ticket count that the
     * passport fee multiplies, so the set must be present before the rate callback runs.
     */
    Set<String> ticket_id_set = new HashSet<String>();
    ParseQuery<ParseObject> bookingQueryOjbect;
    RelativeLayout Layout_price_plus_Fee;
    private View mSeparatorView;
    /**
     * One dialog serves the whole save chain. It is shown when paying starts and dismissed on any
     * failed step or when saveFinished sees every detail row handled.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Counts detail rows handled across asynchronous callbacks. Deleted rows are counted inside
     * the loop and saved rows in saveFinished.
     */
    private int PROGRESS_COUNT = 0;
    ParseQuery<ParseObject> exchangeRateQueryObject;
    /**
     * The amount to charge in cents, including any passport fee. It is set by the exchange rate
     * callbacks and stored as ticket_dollar_prices when the booking is saved.
     */
    int pay_dollar_migs_int_amout;
    String strmonth, strmonth2;
    /**
     * The raw Rate string of the exchange row that was used. It is stored as exchange_rate next to
     * the cents amount.
     */
    String mExchangeRate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so back presses and outside touches cannot close the dialog while the
        // saves are still running in the background.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_credit_cards, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSharedPreferencesTikcetInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        // The editors made here are replaced by fresh ones before each write in the save
        // callbacks.
        mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mEditorTripInfo = mSharedPreferencesTripInfo.edit();
        //Init Views
        txtPrice = (TextView) view.findViewById(R.id.txt_payment_ticket_price);
        txtLabelTotalAmount = (TextView) view.findViewById(R.id.txt_lbl_total_amount_payment);
        txtTotalAmount = (TextView) view.findViewById(R.id.txt_total_amount_payment);
        txt_passenger_name = (TextView) view.findViewById(R.id.txt_payment_passenger_name);
        txt_bus_company_name = (TextView) view.findViewById(R.id.txt_payment_bus_name);
        txt_bus_class_name = (TextView) view.findViewById(R.id.txt_payment_bus_class_name);
        txt_from = (TextView) view.findViewById(R.id.txt_payment_from_name);
        txt_to = (TextView) view.findViewById(R.id.txt_payment_to_name);
        txt_from_terminal = (TextView) view.findViewById(R.id.txt_payment_from_terminal_name);
        txt_to_termianl = (TextView) view.findViewById(R.id.txt_payment_to_terminal_name);
        txt_total_seats = (TextView) view.findViewById(R.id.txt_payment_ticket_name);
        txt_total_tickets_price_payment = (TextView) view.findViewById(R.id.payment_total_tickets_price);
        txt_total_price = (TextView) view.findViewById(R.id.txt_payment_ticket_price);
        txt_payment_dep_date = (TextView) view.findViewById(R.id.txt_payment_dep_date);
        txt_payment_dep_time = (TextView) view.findViewById(R.id.txt_payment_dep_time);
        Layout_price_plus_Fee = (RelativeLayout) view.findViewById(R.id.rly_visa_price_plus_Fee);
        mSeparatorView = view.findViewById(R.id.separator_width_match_parent);

        txt_payment_ticket_visa_service_charges = (TextView) view.findViewById(R.id.txt_payment_ticket_visa_service_charges);
        btnPayNow = (Button) view.findViewById(R.id.btn_pay_now);
        //Booking id stored by an earlier step, if any
        mstr_booking_id = mSharedPreferencesTripInfo.getString("booking_id", null);
        //Set Event Listeners
        btnPayNow.setOnClickListener(this);
        // Paying needs the dollar amount, which the exchange rate query below computes.
        btnPayNow.setEnabled(false);
        // The user preferences file holds the login details that are copied into the user fields
        // below.
        mSharedPreferences = getActivity().getSharedPreferences(
                "com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            user_name = mSharedPreferences.getString("username", null);
            user_obj_id = mSharedPreferences.getString("objectId", null);
            user_nrc = mSharedPreferences.getString("nrc", null);
            user_doc_type = mSharedPreferences.getString("doc_type", null);
            txt_passenger_name.setText(user_name);
        }
        bus_trip_id = mSharedPreferencesTikcetInfo.getString("trip_id", null);
        // getStringSet returns null when the key is missing. In that case the passport fee code
        // would have no set to size.
        ticket_id_set = mSharedPreferencesTikcetInfo.getStringSet("ticket_id_set", null);
        // Runs after the user and ticket fields are loaded, because the rate callbacks it starts
        // read user_doc_type and ticket_id_set.
        setSessionData();
        //Set Ticket names
        txt_total_seats.setText(mSharedPreferencesTikcetInfo.getString("ticket_names", null));
        total_prices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_now:
                saveBookingToParse();
                break;
        }

    }

    /**
     * Takes only the first row of the local booking provider as the pending booking and copies
     * each non-null column onto a new Booking. The save then continues through savePaymentToParse
     * and saveBookingDetailToParse.
     */
    private void saveBookingToParse() {
        mProgressDialog.setMessage("Save Booking . . .");
        mProgressDialog.show();
        Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingProvider.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String passengerid = cursor.getString(cursor.getColumnIndex("passengerId"));
                String totalprices = cursor.getString(cursor.getColumnIndex("totalPrice"));
                String discount = cursor.getString(cursor.getColumnIndex("discount"));
                String grandtotal = cursor.getString(cursor.getColumnIndex("grandTotal"));
                String payment_status = cursor.getString(cursor.getColumnIndex("status"));
                String pickuplocation = cursor.getString(cursor.getColumnIndex("pickupLocation"));
                String tripid = cursor.getString(cursor.getColumnIndex("tripId"));
                final Booking booking = new Booking();
                if (passengerid != null) {
                    // The column only decides whether a passenger is set. The value written is the
                    // logged-in user's objectId, not the stored passengerId.
                    booking.setPassengerId(user_obj_id);
                }
                // The booking date is the device time at the moment Pay Now is pressed, not a
                // value from the stored row.
                booking.setBookingDate(new Date());
                if (totalprices != null) {
                    booking.setTotalPrice(totalprices);
                }
                if (discount != null) {
                    booking.setDiscount(discount);
                }
                if (grandtotal != null) {
                    booking.setGrandTotal(grandtotal);
                }
                if (payment_status != null) {
                    booking.setPaymentStatus(payment_status);
                }
                if (pickuplocation != null) {
                    booking.setPicketLocation(pickuplocation);
                }
                if (tripid != null) {
                    booking.setTripId(tripid);
                }
                // A logged-in user gets an ACL owned by that user; a guest gets an ACL with no
                // grants. Either way, public read is added next.
                ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
                groupACL.setPublicReadAccess(true);
                // A guest has no user to own it: the ticket screen saves its serial number on it later.
                groupACL.setPublicWriteAccess(ParseUser.getCurrentUser() == null);
                booking.setACL(groupACL);
                booking.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The save can finish after the fragment has left its activity or the
                        // activity is finishing. In that case nothing is stored and the chain
                        // stops here.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (e == null) {
                                mEditorTripInfo = mSharedPreferencesTripInfo.edit();
                                // The new server id and the save time are kept in TripInfo so
                                // later screens can find this booking.
                                mEditorTripInfo.putString("booking_id", booking.getObjectId());
                                mEditorTripInfo.putLong("booking_date", System.currentTimeMillis());
                                mEditorTripInfo.commit();

                                mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
                                // Uses the rate and cents computed by setSessionData. This is why
                                // Pay Now stays disabled until one of the rate callbacks has run.
                                mEditorTicketInfo.putString("exchange_rate", mExchangeRate);
                                mEditorTicketInfo.putString("ticket_dollar_prices", String.valueOf(pay_dollar_migs_int_amout));
                                mEditorTicketInfo.commit();
                                // The Payment points at the booking by its objectId, which exists
                                // only after the save above has succeeded.
                                savePaymentToParse(booking.getObjectId());
                            } else {
                                Log.e("TicketDetail", "Booking save err" + e.toString());
                                mProgressDialog.dismiss();
                                Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves a card Payment record linked to the booking id. On success it moves on to the detail
     * rows; on failure it closes the dialog and shows a toast.
     */
    private void savePaymentToParse(final String bookingid) {
        Payment payment = new Payment();
        payment.setBookingId(bookingid);
        payment.setNote("Pay with credit card");
        payment.setPaymentType("VISA/MASTER");
        // Public read with no public write, and no user is added, so this ACL grants write access
        // to no one.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(false);
        payment.setACL(acl);
        payment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The detail rows reuse the same booking id for their link and for their QR
                    // data.
                    saveBookingDetailToParse(bookingid);
                } else {
                    Log.e("payment save error : ", "" + e.getMessage());
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Syncs every local detail row still flagged dirty. Rows marked deleted are removed, and the
     * rest are saved as BookingDetail objects linked to the booking.
     */
    private void saveBookingDetailToParse(final String bookingdid) {
        // Only rows with dirty=1 are returned; rows already synced were set to 0 by an earlier
        // successful save.
        String SELECTIONS = "dirty=?";
        String[] SELECTIONS_ARGS = {"1"};
        final Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                null,
                SELECTIONS,
                SELECTIONS_ARGS,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int isdelete = cursor.getInt(cursor.getColumnIndex("deleted"));
                    // Deleted rows never reach saveFinished, so they are counted here. This lets
                    // the running total still reach cursor.getCount().
                    if (isdelete == 1) {
                        PROGRESS_COUNT++;
                        String parseid = cursor.getString(cursor.getColumnIndex("parseid"));
                        if (parseid != null) {
                            // createWithoutData builds a reference from the stored server id, so
                            // the delete needs no fetch first.
                            BookingDetail bookingdetails = ParseObject.createWithoutData(BookingDetail.class, parseid);
                            bookingdetails.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The callback does not check e, so the local delete runs
                                    // after either outcome. It removes every row flagged
                                    // deleted=1, not just this one.
                                    long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                                            "deleted=?",
                                            new String[]{"1"});
                                    Log.e("Delete BD : ", " > " + id);
                                }
                            });
                        } else {
                            // A row that was never saved to the server has no parseid and is only
                            // removed locally.
                            long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                                    "deleted=?",
                                    new String[]{"1"});
                            Log.e("Delete BD : ", " > " + id);
                        }
                    } else {
                        final String ticketid = cursor.getString(cursor.getColumnIndex("TicketId"));
                        String user_name = cursor.getString(cursor.getColumnIndex("passengerName"));
                        String user_nrc = cursor.getString(cursor.getColumnIndex("passengerNrc"));
                        String phoneno = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                        String email = cursor.getString(cursor.getColumnIndex("email"));
                        final BookingDetail bookingDetials = new BookingDetail();
                        bookingDetials.setBookingId(bookingdid);
                        bookingDetials.setTicketId(ticketid);
                        bookingDetials.setPassengerName(user_name);
                        bookingDetials.setPassengerNRIC(user_nrc);
                        // The QR data holds the booking id rather than the ticket id.
                        bookingDetials.setQRData(bookingdid);
                        if (email != null) {
                            bookingDetials.setEmail(email);
                        }
                        if (phoneno != null) {
                            bookingDetials.setPhoneNumber(phoneno);
                        }
                        // Same owner rule as the booking, but with no public read added. A guest's
                        // detail therefore gets an ACL that grants no access to anyone.
                        ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
                        bookingDetials.setACL(groupACL);
                        bookingDetials.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    if (e == null) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("dirty", 0);
                                        // Clearing dirty and storing the server id, matched by
                                        // TicketId, keeps a later sync from saving this ticket a
                                        // second time.
                                        cv.put("parseid", bookingDetials.getObjectId());
                                        String SElECTIONS = "TicketId=?";
                                        String[] SELECTIONS_ARGS = {ticketid};
                                        long updateId = getActivity().getContentResolver().update(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                                                cv,
                                                SElECTIONS,
                                                SELECTIONS_ARGS);
                                        if (updateId > 0) {
                                            Log.e("BD update > ", " ================ > bd unpdate success");
                                        }
                                        // cursor.getCount() is the number of dirty rows, deleted
                                        // ones included. Example: with 3 rows, one of them
                                        // deleted, the loop leaves the count at 1; the two saves
                                        // raise it to 2 and 3, and the third call proceeds.
                                        saveFinished(cursor.getCount());
                                    } else {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        });
                    }
                } while (cursor.moveToNext());
            }
        }

    }

    /**
     * Called once per saved detail row with the total dirty row count. It opens the payment
     * process screen only when the running count reaches that total.
     */
    private void saveFinished(int progress) {

        PROGRESS_COUNT++;
        Log.e("saveFinished >> ", " > > >  " + progress);
        // The test is strict equality, so the screen opens once, on the call that makes the count
        // equal the total.
        if (progress == PROGRESS_COUNT) {
            Log.e("saveFinished : ", "   progress : " + progress + " Progresscount > > " + PROGRESS_COUNT);
            mProgressDialog.dismiss();
            // The payment method is passed to PaymentProcessActivity as the "PaymentMethod" extra.
            mPaymentMethod = "VISAMASTER";
            Intent intent = new Intent(getActivity(), PaymentProcessActivity.class);
            intent.putExtra("PaymentMethod", mPaymentMethod);
            startActivity(intent);

            // The counter is reset so that a later Pay Now press starts counting from zero.
            PROGRESS_COUNT = 0;
        }
    }

    //Check whether the booking still exists on the server
    private void checkBookingID(String book_id) {
        //Show Progress Dialogue
        if (NetworkManager.isOnline(getActivity().getApplicationContext()) == true) {
            // The dialog is only shown if it is not already up, so an open dialog from the save
            // chain is kept as it is.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

            ParseQuery<Booking> bookingParseQuery = new ParseQuery<Booking>("Booking");
            // Fetches the Booking by id. On success it stores the rate and cents and opens the
            // payment screen; any error, including a missing object, is reported as an expired
            // booking and sends the user back to SearchActivity.
            bookingParseQuery.getInBackground(book_id, new GetCallback<Booking>() {
                @Override
                public void done(Booking booking, ParseException e) {
                    mProgressDialog.show();
                    if (e == null) {
                        //Save Values To Session
                        mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
                        mEditorTicketInfo.putString("exchange_rate", mExchangeRate);
                        mEditorTicketInfo.putString("ticket_dollar_prices", String.valueOf(pay_dollar_migs_int_amout));
                        mEditorTicketInfo.commit();
                        mPaymentMethod = "VISAMASTER";
                        Intent intent = new Intent(getActivity(), PaymentProcessActivity.class);
                        intent.putExtra("PaymentMethod", mPaymentMethod);
                        startActivity(intent);

                    } else {
                        Log.e("Booking query error", "" + e.toString());
                        Toast.makeText(getActivity().getApplicationContext(), "Your Booking is Expired.Please chose Ticket again!", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        startActivity(i);
                    }
                }
            });
        } else {
            // Without a network nothing is queried; only a toast is shown.
            Toast.makeText(getActivity().getApplicationContext(), "Please Open Internet NetworkManager!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the trip views from TripInfo, shows the per-ticket price and converts the ticket total
     * to dollars. The Pay button is enabled only from the rate callbacks.
     */
    private void setSessionData() {
        txt_payment_dep_date.setText(mSharedPreferencesTripInfo.getString("departure_date", null));
        txt_from.setText(mSharedPreferencesTripInfo.getString("from", null));
        txt_to.setText(mSharedPreferencesTripInfo.getString("to", null));
        txt_from_terminal.setText(mSharedPreferencesTripInfo.getString("from_terminal", null));
        txt_to_termianl.setText(mSharedPreferencesTripInfo.getString("to_terminal", null));
        txt_bus_company_name.setText(mSharedPreferencesTripInfo.getString("bus_company", null));
        txt_bus_class_name.setText(mSharedPreferencesTripInfo.getString("bus_class", null));
        txt_payment_dep_time.setText(mSharedPreferencesTripInfo.getString("deptime", null));
        //To Convert Prices
        strPrice = mSharedPreferencesTikcetInfo.getString("per_ticket_price", null);
        // Both price keys must hold numeric strings. Double.parseDouble throws
        // NullPointerException on a missing key and NumberFormatException on text.
        Double p1 = Double.parseDouble(strPrice);
        // US grouping is used, so for example 15000 shows as "x 15,000 ks".
        txtPrice.setText("x " + NumberFormat.getNumberInstance(Locale.US).format(p1).toString() + " ks");
        strPrices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);
        // Declared final so the rate callbacks can divide this total later.
        final Double p2 = Double.parseDouble(strPrices);

        // Start of today:
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        // Formatting and then re-parsing with a date-only pattern drops the time, which leaves
        // midnight today in the device time zone.
        String today = formatter.format(new Date());
        Date fromDate = null;
        try {
            fromDate = formatter.parse(today);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // Get today's ending time by adding one day:

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);
        // Adding one calendar day gives the next midnight, the exclusive upper bound of today.
        calendar.add(Calendar.DATE, 1);
        Date toDate = calendar.getTime();

        Log.e("@MIGS ToDate: ", "fromDate : " + fromDate + " , toDate : " + toDate);

        exchangeRateQueryObject = ParseQuery.getQuery("ExchangeRate");
        // left greater than or equal to time
        exchangeRateQueryObject.whereGreaterThanOrEqualTo("ExchangeDate", fromDate);
        // right is less than time
        exchangeRateQueryObject.whereLessThan("ExchangeDate", toDate);
        exchangeRateQueryObject.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    // If several rows fall on today, the first one returned is used.
                    if (list.size() > 0) {
                        Log.e("ExchangeRate", "===" + list.get(0).getString("Rate"));
                        // Rate must be an integer string, because Integer.parseInt throws on
                        // decimals or text.
                        int rate = Integer.parseInt(list.get(0).getString("Rate"));
                        mExchangeRate = list.get(0).getString("Rate");
                        // The division is done in double. Example: a ticket_prices value of 30000
                        // with a rate of 1500 gives 20.0.
                        Double pay_dollar_amount = (p2 / rate);

                        // The display pattern pads to two integer digits and uses default locale
                        // symbols, so 5.5 shows as "05.50$".
                        DecimalFormat pay_dollar_money_format = new DecimalFormat("00.00$");
                        // US symbols keep '.' as the decimal separator, so the formatted text can
                        // be read back by Double.valueOf.
                        DecimalFormat pay_dollar_money_migs_format = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.US));
                        double pay_dollar_migs;
                        // amount in cents
                        pay_dollar_migs = (Double.valueOf(pay_dollar_money_migs_format.format((pay_dollar_amount)))) * 100d;
                        pay_dollar_migs_int_amout = (int) Math.round(pay_dollar_migs);
                        txt_total_tickets_price_payment.setText(pay_dollar_money_format.format(pay_dollar_amount));
                        // NRC hides the fee row, and PASSPORT shows it and adds the fee. Any other
                        // value, or a null one, leaves the layout's own visibility and adds
                        // nothing.
                        if (user_doc_type != null) {
                            if (user_doc_type.equalsIgnoreCase("NRC")) {
                                Layout_price_plus_Fee.setVisibility(View.GONE);
                                mSeparatorView.setVisibility(View.GONE);
                            } else if (user_doc_type.equalsIgnoreCase("PASSPORT")) {
                                Layout_price_plus_Fee.setVisibility(View.VISIBLE);
                                mSeparatorView.setVisibility(View.VISIBLE);
                                // Adds 5 dollars per ticket to the display total and 500 cents per
                                // ticket to the charge. Example: 2 tickets turn 20.00$ into 30.00$
                                // and 2000 cents into 3000.
                                pay_dollar_amount = pay_dollar_amount + (ticket_id_set.size() * 5);
                                pay_dollar_migs_int_amout = pay_dollar_migs_int_amout + ticket_id_set.size() * 500;

                                String charges = (ticket_id_set.size() * 5) + " $";
                                txt_payment_ticket_visa_service_charges.setText("" + charges);
                            }
                        }
                        // The total includes the passport fee when one applies; the line above it
                        // keeps the fare alone.
                        txtTotalAmount.setText(pay_dollar_money_format.format(pay_dollar_amount));
                        // Paying is allowed only now, once pay_dollar_migs_int_amout and
                        // mExchangeRate hold values from this callback.
                        btnPayNow.setEnabled(true);
                    } else {
                        Log.e("ExchangeRate", "NoTodayData");
                        // With no row for today, the most recently created ExchangeRate row is
                        // used, whatever its ExchangeDate.
                        exchangeRateQueryObject = ParseQuery.getQuery("ExchangeRate");
                        exchangeRateQueryObject.orderByDescending("createdAt");
                        exchangeRateQueryObject.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject exchangeRateparseObject, ParseException e) {
                                if (e == null) {
                                    Log.e("ExchangeRate upper Row", "===" + exchangeRateparseObject.getString("Rate"));
                                    mExchangeRate = exchangeRateparseObject.getString("Rate");
                                    int rate = Integer.parseInt(exchangeRateparseObject.getString("Rate"));

                                    // Same conversion, cent rounding and passport fee rule as the
                                    // today branch above, applied to the fallback rate.
                                    Double pay_dollar_amount = (p2 / rate);

                                    DecimalFormat pay_dollar_money_format = new DecimalFormat("00.00$");
                                    DecimalFormat pay_dollar_money_migs_format2 = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.US));
                                    double pay_dollar_migs;
                                    pay_dollar_migs = (Double.valueOf(pay_dollar_money_migs_format2.format((pay_dollar_amount)))) * 100d;
                                    pay_dollar_migs_int_amout = (int) Math.round(pay_dollar_migs);
                                    txt_total_tickets_price_payment.setText(pay_dollar_money_format.format(pay_dollar_amount));
                                    Log.e("Dollar Before plus 5", "==>" + pay_dollar_migs_int_amout);
                                    if (user_doc_type != null) {
                                        if (user_doc_type.equalsIgnoreCase("NRC")) {
                                            Layout_price_plus_Fee.setVisibility(View.GONE);
                                            mSeparatorView.setVisibility(View.GONE);
                                        } else if (user_doc_type.equalsIgnoreCase("PASSPORT")) {
                                            Layout_price_plus_Fee.setVisibility(View.VISIBLE);
                                            mSeparatorView.setVisibility(View.VISIBLE);

                                            pay_dollar_amount = pay_dollar_amount + (ticket_id_set.size() * 5);
                                            pay_dollar_migs_int_amout = pay_dollar_migs_int_amout + ticket_id_set.size() * 500;
                                            String charges = (ticket_id_set.size() * 5) + " $";
                                            txt_payment_ticket_visa_service_charges.setText("" + charges);
                                            Log.e("Dollar plus 5", "==>" + pay_dollar_migs_int_amout);
                                        }
                                    }
                                    txtTotalAmount.setText(pay_dollar_money_format.format(pay_dollar_amount));
                                    // Enables paying for the fallback path, just as the today
                                    // branch does.
                                    btnPayNow.setEnabled(true);
                                } else {
                                    // With no rate row at all, the totals stay empty and Pay Now
                                    // stays disabled.
                                    Log.e("ExchangeRate", "NoOldData");
                                }
                            }
                        });


                    }
                } else {
                    // A failed rate query also leaves Pay Now disabled, since only the success
                    // paths enable it.
                    Log.e("ExchangeRate", "NullQueryException" + e.toString());
                }

            }
        });
    }
}
