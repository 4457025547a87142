/*
 * Shows the MPU card payment summary for a pending bus booking, and on Pay Now pushes the locally
 * staged booking to Parse before opening the payment process screen. onViewCreated fills the
 * summary from the "TripInfo", "ticketinfo" and user SharedPreferences, and setSessionData
 * supplies the per-ticket price that the total is built from. The pay button starts a chain of
 * background saves: the Booking row from the booking provider, then a Payment linked to its
 * objectId, then one BookingDetail per dirty row of the booking detail provider. Each step starts
 * only in the callback of the one before it. saveFinished launches PaymentProcessActivity once
 * every dirty row is accounted for.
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
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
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

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PaymentMpuCardsFragment extends Fragment implements Constants, View.OnClickListener {
    private ProgressDialog mProgressDialog;
    private Button btnPayNow;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferencesTikcetInfo, mSharedPreferencesTripInfo;
    private SharedPreferences.Editor mEditorTicketInfo, mEditorTripInfo;
    private SharedPreferences mSharedPreferences;
    private TextView txt_payment_ticket_service_charges;

    private String bus_trip_id;
    private String mstr_booking_id;
    private String mPaymentMethod;
    private String total_prices;
    private TextView txtLabelTotalAmount, txtTotalAmount;
    private TextView txt_passenger_name, txt_bus_company_name, txt_bus_class_name, txt_from, txt_to, txt_from_terminal, txt_to_termianl, txt_total_seats, txt_total_price;
    private TextView txt_payment_dep_date, txt_payment_dep_time, txt_total_tickets_price_payment;
    private String strTripArrivalTime, strPrice, strPrices, strBusCompanyName, strBusClass;
    private String user_name, user_obj_id, user_nrc, user_doc_type;
    private View mSeparatorView;
    private TextView txtPrice;
    /**
     * Counts the dirty booking-detail rows handled in the current save. Deleted rows add one as
     * they are found, and saved rows add one in saveFinished. It goes back to zero once it matches
     * the row count.
     */
    private int PROGRESS_COUNT = 0;
    View Layout_price_plus_Fee;
    String strmonth, strmonth2;

    /**
     * Replaced in onViewCreated by the stored "ticket_id_set". Its size is the ticket count used
     * in every price calculation.
     */
    Set<String> ticket_id_set = new HashSet<String>();
    /**
     * The amount to charge, fees included. It is set in onViewCreated and written back as
     * "ticket_prices" when the saves finish.
     */
    Double totalAmount;
    Payment payment;
    private String strTripDepTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made non-cancelable so the user cannot dismiss it while the chain of Parse saves is
        // still running. The failure paths and saveFinished dismiss it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_mpu_cards, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSharedPreferencesTikcetInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mEditorTripInfo = mSharedPreferencesTripInfo.edit();

        txtPrice = (TextView) view.findViewById(R.id.txt_payment_ticket_price);
        txtLabelTotalAmount = (TextView) view.findViewById(R.id.txt_lbl_total_amount_payment);
        txtTotalAmount = (TextView) view.findViewById(R.id.txt_total_amount_payment);
        txt_passenger_name = (TextView) view.findViewById(R.id.txt_payment_passenger_name);
        txt_bus_company_name = (TextView) view.findViewById(R.id.txt_payment_bus_name);      //bus company
        txt_bus_class_name = (TextView) view.findViewById(R.id.txt_payment_bus_class_name);
        txt_from = (TextView) view.findViewById(R.id.txt_payment_from_name);
        txt_to = (TextView) view.findViewById(R.id.txt_payment_to_name);
        txt_from_terminal = (TextView) view.findViewById(R.id.txt_payment_from_terminal_name);    //from terminal
        txt_to_termianl = (TextView) view.findViewById(R.id.txt_payment_to_terminal_name);     //to terminal
        txt_total_seats = (TextView) view.findViewById(R.id.txt_payment_ticket_name);
        txt_total_tickets_price_payment = (TextView) view.findViewById(R.id.payment_total_tickets_price);
        txt_total_price = (TextView) view.findViewById(R.id.txt_payment_ticket_price);
        txt_payment_dep_date = (TextView) view.findViewById(R.id.txt_payment_dep_date);
        txt_payment_dep_time = (TextView) view.findViewById(R.id.txt_payment_dep_time);
        mSeparatorView = view.findViewById(R.id.separator_width_match_parent);
        txt_payment_ticket_service_charges = (TextView) view.findViewById(R.id.payment_processing_fees);
        Layout_price_plus_Fee = view.findViewById(R.id.payment_tickets_price_container);

        btnPayNow = (Button) view.findViewById(R.id.btn_pay_now);


        // user mSharedPreferences data
        mSharedPreferences = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        // Guests skip this block, so user_obj_id and user_doc_type stay null. No service charge is
        // added, and user_obj_id is still null when the booking is built.
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            user_name = mSharedPreferences.getString("username", null);
            user_obj_id = mSharedPreferences.getString("objectId", null);
            user_nrc = mSharedPreferences.getString("nrc", null);
            user_doc_type = mSharedPreferences.getString("doc_type", null);
            txt_passenger_name.setText(user_name);
        }


        bus_trip_id = mSharedPreferencesTikcetInfo.getString("trip_id", null);

        // Must run after the views are bound and before the total below, because it sets strPrice.
        // It throws if "per_ticket_price" is missing or not a number.
        setSessionData();

        txt_total_seats.setText(mSharedPreferencesTikcetInfo.getString("ticket_names", null));

        total_prices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);

        // getStringSet returns the null default when the key is absent, so a stored ticket id set
        // is a precondition for the size() calls that follow.
        ticket_id_set = mSharedPreferencesTikcetInfo.getStringSet("ticket_id_set", null);
        // From the price per ticket: "ticket_prices" holds the total with fees once a payment was saved.
        totalAmount = Double.parseDouble(strPrice) * ticket_id_set.size();

        if (user_doc_type != null) {
            // NRC holders pay only the ticket price, so the price-plus-fee row and its separator
            // are hidden. A doc type other than NRC or PASSPORT changes neither the visibility nor
            // the total.
            if (user_doc_type.equalsIgnoreCase("NRC")) {
                Layout_price_plus_Fee.setVisibility(View.GONE);
                mSeparatorView.setVisibility(View.GONE);

            } else if (user_doc_type.equalsIgnoreCase("PASSPORT")) {
                Layout_price_plus_Fee.setVisibility(View.VISIBLE);
                mSeparatorView.setVisibility(View.VISIBLE);
                // passport holders pay a service charge of 5000 ks per ticket
                totalAmount = totalAmount + (ticket_id_set.size() * 5000);
                String charges = ticket_id_set.size() * 5000 + " ks";
                txt_payment_ticket_service_charges.setText(charges);

            }
        }

        // Overwrites the fee-free figure that setSessionData put here. NumberFormat with Locale.US
        // groups thousands with commas, so 60000.0 shows as "60,000 ks".
        txtTotalAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(totalAmount).toString() + " ks");
        mstr_booking_id = mSharedPreferencesTripInfo.getString("booking_id", null);

        btnPayNow.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_now:
                // Each tap starts a new save chain from the booking row.
                saveBookingToParse();
                break;
        }
    }

    /**
     * save data in booking table
     */
    private void saveBookingToParse() {
        mProgressDialog.setMessage("Save Booking . . .");
        mProgressDialog.show();

        // content provider
        Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingProvider.CONTENT_URI, null, null, null, null);

        // An empty or missing cursor ends the attempt here with the generic error toast.
        if (cursor != null && cursor.moveToFirst()) {
            String passengerid = cursor.getString(cursor.getColumnIndex("passengerId"));
            String totalprices = cursor.getString(cursor.getColumnIndex("totalPrice"));
            String discount = cursor.getString(cursor.getColumnIndex("discount"));
            String grandtotal = cursor.getString(cursor.getColumnIndex("grandTotal"));
            String payment_status = cursor.getString(cursor.getColumnIndex("status"));
            String pickuplocation = cursor.getString(cursor.getColumnIndex("pickupLocation"));
            String tripid = cursor.getString(cursor.getColumnIndex("tripId"));

            final Booking booking = new Booking();
            // The row's passengerId only decides whether the field is set. The value written is
            // the logged-in user's object id read in onViewCreated.
            if (passengerid != null) {
                booking.setPassengerId(user_obj_id);
            }
            // The booking date is the moment of the tap, not a value taken from the stored row.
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

            // A signed-in user owns the booking through this ACL. Public read lets anyone holding
            // the object id fetch it.
            final ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
            groupACL.setPublicReadAccess(true);
            // A guest has no user to own it: the ticket screen saves its serial number on it later.
            groupACL.setPublicWriteAccess(ParseUser.getCurrentUser() == null);
            booking.setACL(groupACL);

            booking.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The callback may arrive after the fragment is detached or its activity is
                    // closing. In that case nothing further happens, and no later saves start.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (e == null) {
                            mEditorTripInfo = mSharedPreferencesTripInfo.edit();
                            // The new objectId is stored as "booking_id" together with the current
                            // time. The payment and the details are created only after this, so
                            // all of them refer to the same id.
                            mEditorTripInfo.putString("booking_id", booking.getObjectId());
                            mEditorTripInfo.putLong("booking_date", System.currentTimeMillis());
                            mEditorTripInfo.commit();

                            savePaymentToParse(booking.getObjectId());
                        } else {
                            Log.e("TicketDetail", "Booking save err" + e.toString());
                            mProgressDialog.dismiss();
                            Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        } else {
            mProgressDialog.dismiss();
            Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * save data in payment
     */
    private void savePaymentToParse(final String bookingid) {

        // This local variable hides the field of the same name. It is tied to the booking only
        // through bookingid.
        final Payment payment = new Payment();
        payment.setBookingId(bookingid);
        payment.setNote("Pay with credit card");
        payment.setPaymentType("MPU");
        // No user is given to this ACL, so the payment is readable by anyone and grants write
        // access to no user.
        final ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(false);
        payment.setACL(acl);

        payment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Booking details are saved only after the payment succeeds. A failure stops
                    // the chain with the booking and its stored id already in place.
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
     * save data in booking detail table
     */
    private void saveBookingDetailToParse(final String bookingdid) {

        final String[] SELECTIONS_ARGS = {"1"};

        // Only rows still flagged dirty = 1 are sent. Rows marked clean by an earlier successful
        // save are therefore not uploaded again.
        final Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, "dirty=?", SELECTIONS_ARGS, null);


        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Rows flagged deleted never reach saveFinished, so they count toward progress at
                // once. Without this the count could never reach cursor.getCount().
                int isdelete = cursor.getInt(cursor.getColumnIndex("deleted"));
                if (isdelete == 1) {
                    PROGRESS_COUNT++;
                    String parseid = cursor.getString(cursor.getColumnIndex("parseid"));
                    if (parseid != null) {
                        // A row that was already uploaded is removed from Parse first. The local
                        // delete runs in the callback whatever its ParseException, and it removes
                        // every row flagged deleted, not just this one.
                        BookingDetail bookingdetails = ParseObject.createWithoutData(BookingDetail.class, parseid);
                        bookingdetails.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, "deleted=?", new String[]{"1"});
                                Log.e("Delete BD : ", " > " + id);
                            }
                        });
                    } else {
                        // A row that was never uploaded has nothing remote to delete, so the local
                        // rows flagged deleted are removed at once.
                        long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, "deleted=?", new String[]{"1"});
                        Log.e("Delete BD : ", " > " + id);
                    }
                } else {
                    final String ticketid = cursor.getString(cursor.getColumnIndex("TicketId"));
                    final String user_name = cursor.getString(cursor.getColumnIndex("passengerName"));
                    final String user_nrc = cursor.getString(cursor.getColumnIndex("passengerNrc"));
                    final String phoneno = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                    final String email = cursor.getString(cursor.getColumnIndex("email"));

                    final BookingDetail bookingDetials = new BookingDetail();
                    bookingDetials.setBookingId(bookingdid);
                    bookingDetials.setTicketId(ticketid);                    //ticket id
                    bookingDetials.setPassengerName(user_name);
                    bookingDetials.setPassengerNRIC(user_nrc);
                    // The booking id doubles as the QR payload, so every ticket of one booking
                    // carries the same QR data.
                    bookingDetials.setQRData(bookingdid);

                    if (email != null) {
                        bookingDetials.setEmail(email);
                    }
                    if (phoneno != null) {
                        bookingDetials.setPhoneNumber(phoneno);
                    }
                    // Unlike the booking, no public access is granted here. A signed-in user owns
                    // the detail, while a guest's detail gets an empty ACL with no read or write
                    // grants.
                    final ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
                    bookingDetials.setACL(groupACL);

                    bookingDetials.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (e == null) {
                                    // The saved row is matched by TicketId, marked clean and given
                                    // its Parse id, so a retry after a later failure skips it.
                                    ContentValues cv = new ContentValues();
                                    cv.put("dirty", 0);
                                    cv.put("parseid", bookingDetials.getObjectId());

                                    String SElECTIONS = "TicketId=?";
                                    String[] SELECTIONS_ARGS = {ticketid};

                                    long update = getActivity().getContentResolver().update(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, cv, SElECTIONS, SELECTIONS_ARGS);

                                    if (update > 0) {
                                        Log.e("BD update > ", " ================ > bd unpdate success");
                                    }
                                    // The cursor stays open so each callback can read its count.
                                    // getCount() includes deleted rows: for example, 3 tickets
                                    // plus 1 deleted row gives 4, which is reached after the
                                    // deleted row and the three saves.
                                    saveFinished(cursor.getCount());
                                } else {
                                    // A failed detail leaves PROGRESS_COUNT short of the row
                                    // count, so this run never opens the payment screen.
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

    // opens the payment process once every booking detail has been saved
    private void saveFinished(int progress) {
        PROGRESS_COUNT++;
        Log.e("saveFinished >> ", " > > >  " + progress);
        // The check is equality, so the screen opens once, when the last row settles. progress is
        // the dirty-row total passed from the cursor.
        if (progress == PROGRESS_COUNT) {
            Log.e("saveFinished : ", "   progress : " + progress + " Progresscount > > " + PROGRESS_COUNT);
            mProgressDialog.dismiss();

            mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
            // Stored as the Double's plain string form, for example "60000.0", not as the
            // comma-formatted text shown on screen.
            mEditorTicketInfo.putString("ticket_prices", String.valueOf(totalAmount));
            mEditorTicketInfo.commit();

            mPaymentMethod = "MPU";
            Intent intent = new Intent(getActivity(), PaymentProcessActivity.class);
            intent.putExtra("PaymentMethod", mPaymentMethod);
            startActivity(intent);

            // Reset so that a later Pay Now tap starts counting from zero.
            PROGRESS_COUNT = 0;
        }
    }


    private void checkBookingID(String book_id) {
        if (NetworkManager.isOnline(getActivity().getApplicationContext())) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

            ParseQuery<Booking> bookingParseQuery = new ParseQuery<>("Booking");
            bookingParseQuery.getInBackground(book_id, new GetCallback<Booking>() {
                @Override
                public void done(Booking booking, ParseException e) {
                    mProgressDialog.dismiss();
                    if (e == null) {
                        mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
                        mEditorTicketInfo.putString("ticket_prices", String.valueOf(totalAmount));
                        mEditorTicketInfo.commit();

                        mPaymentMethod = "MPU";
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
            Toast.makeText(getActivity().getApplicationContext(), "Please Open Internet NetworkManager!", Toast.LENGTH_SHORT).show();
        }
    }


    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);

    }


    private void setSessionData() {

        // Trip fields are shown as stored. A missing key yields null, which leaves the TextView
        // empty.
        txt_payment_dep_date.setText(mSharedPreferencesTripInfo.getString("departure_date", null));
        txt_from.setText(mSharedPreferencesTripInfo.getString("from", null));    // from location
        txt_to.setText(mSharedPreferencesTripInfo.getString("to", null));    //to: location

        txt_from_terminal.setText(mSharedPreferencesTripInfo.getString("from_terminal", null));
        txt_to_termianl.setText(mSharedPreferencesTripInfo.getString("to_terminal", null));

        txt_bus_company_name.setText(mSharedPreferencesTripInfo.getString("bus_company", null));  //bus company name
        txt_bus_class_name.setText(mSharedPreferencesTripInfo.getString("bus_class", null));  //class

        txt_payment_dep_time.setText(mSharedPreferencesTripInfo.getString("deptime", null));  //departure time


        // per_ticket_price must parse as a number. It is kept in strPrice because onViewCreated
        // rebuilds the total from it.
        strPrice = mSharedPreferencesTikcetInfo.getString("per_ticket_price", null);  // price
        Double p1 = Double.parseDouble(strPrice);
        txtPrice.setText("x " + NumberFormat.getNumberInstance(Locale.US).format(p1).toString() + " ks");

        strPrices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);
        // Ticket subtotal without fees, for example 15000 × 3 = 45000, shown as "45,000 ks". The
        // same figure goes into the total field until onViewCreated replaces it.
        Double p2 = p1 * mSharedPreferencesTikcetInfo.getStringSet("ticket_id_set", null).size();
        txt_total_tickets_price_payment.setText(NumberFormat.getNumberInstance(Locale.US).format(p2).toString() + " ks");   // total tickets price
        txtTotalAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(p2).toString() + " ks");

    }
}
