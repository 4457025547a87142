/*
 * Shows the order summary for an offline bank payment, either over the counter or by mobile
 * banking, and on confirm uploads the booking to Parse before opening the matching pay-at screen.
 * The bank and method come from the fragment arguments. The trip, tickets, per-ticket price and
 * logged-in user are read from three SharedPreferences files, and the total is computed from the
 * per-ticket price and the ticket count. Confirming chains three background saves, each started
 * only from the previous one's success callback: the booking row from a local content provider,
 * then a Payment, then every dirty booking-detail row. A shared counter tracks finished detail
 * rows; once it reaches the row count, the dialog closes, the next activity starts and the total
 * is written back to preferences.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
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
import com.torlazo.gobus.ui.activity.payment.PayAtMobileBankingActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtOtcActivity;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.PrefUtils;

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as its own click listener, so the confirm button is routed through onClick; the argument
 * keys also name the extras on the intents it sends.
 */
public class PaymentOfflineFragment extends Fragment implements Constants, View.OnClickListener {
    private static final String ARG_BOOKING_ID = "booking_id";
    /**
     * Public because the same keys name the extras passed to PayAtOtcActivity and
     * PayAtMobileBankingActivity.
     */
    public static final String ARG_BANK = "bank";
    public static final String ARG_PAYMENT_METHOD = "payment_method";
    private static final String ARG_IS_RECALL = "is_recall";

    private Bank mBank;
    private PaymentMethod mPaymentMethod;

    private TextView mPaymentNoticeTextView;
    private TextView txtPrice,txtLabelTotalAmount,txtTotalAmount,txt_passenger_name,txt_bus_class_name,
            txt_bus_company_name,txt_from_terminal,txt_to_termianl,txt_from,txt_to;
    private TextView txt_total_seats,txt_total_price,txt_payment_dep_time,txt_payment_dep_date,txt_payment_ticket_service_charges,txt_total_tickets_price_payment;

    private String strPrice, strBusCompanyName, strBusClass, strPrices, strTripDepTime, strTripArrivalTime;
    private String user_name,user_obj_id,user_nrc,user_doc_type,total_prices;
    private Boolean isLastRow;
    private ProgressDialog mProgressDialog;
    private Button btnConfirm;
    private String mstr_booking_id,bus_trip_id;

    private SharedPreferences mSharedPreferences,mSharedPreferencesTikcetInfo,mSharedPreferencesTripInfo;
    private SharedPreferences.Editor mEditor,mEditorTicketInfo,mEditorTripInfo;
    private boolean mIsRecall;
    /**
     * Counts finished booking-detail rows during one confirm. Deleted rows add one as they are
     * seen, and saved rows add one in saveFinished. It is reset to zero once it matches the row
     * count.
     */
    private int PROGRESS_COUNT;
    private View mSeparatorView;
    View Layout_price_plus_Fee;
    Payment payment;
    BookingDetail bookingDetials;
    ParseQuery<ParseObject> bookingQueryObject,paymentQueryObject;
    /**
     * Replaced in onViewCreated by the stored ticket ids. Only its size is used, as the ticket
     * count, so a missing set makes the price lines throw.
     */
    Set<String> ticket_id_set = new HashSet<String>();
    /**
     * Grand total shown with a ks suffix, and stored as the ticket_prices preference once every
     * detail row has been uploaded.
     */
    Double totalAmount;
    String strmonth, strmonth2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, while the activity is attached, so every save step reuses one dialog; it is
        // not cancelable, so it stays up until a step dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);

        // Arguments are assumed present, so the fragment must be created through newInstance;
        // without them getArguments() is null and this throws.
        Bundle args = getArguments();
        mBank = (Bank) args.getSerializable(ARG_BANK);
        mPaymentMethod = (PaymentMethod) args.getSerializable(ARG_PAYMENT_METHOD);
    }

    /**
     * Packs the bank and method as Serializable arguments so they survive the fragment being
     * recreated; is_recall is always written as false.
     */
    public static final PaymentOfflineFragment newInstance(Bank bank, PaymentMethod paymentMethod) {
        PaymentOfflineFragment fragment = new PaymentOfflineFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_BANK, bank);
        args.putSerializable(ARG_PAYMENT_METHOD, paymentMethod);
        args.putBoolean(ARG_IS_RECALL, false);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the summary layout; all view lookups happen in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_payment_otc, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the same values as onCreate, so that mBank and mPaymentMethod are set before
        // setTitle switches on them.
        Bundle args = getArguments();
        mBank = (Bank) args.getSerializable(ARG_BANK);
        mPaymentMethod = (PaymentMethod) args.getSerializable(ARG_PAYMENT_METHOD);


        // Must be found before setTitle, which sets this view's text and visibility.
        mPaymentNoticeTextView = (TextView) view.findViewById(R.id.payment_fee_notice);
        setTitle();
        mSharedPreferencesTikcetInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mEditorTripInfo = mSharedPreferencesTripInfo.edit();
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
        txt_payment_ticket_service_charges = (TextView) view.findViewById(R.id.payment_processing_fees);
        mSeparatorView = view.findViewById(R.id.separator_width_match_parent);
        Layout_price_plus_Fee = view.findViewById(R.id.payment_tickets_price_container);

        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mstr_booking_id = mSharedPreferencesTripInfo.getString("booking_id", null);
        btnConfirm.setOnClickListener(this);
        mSharedPreferences =getActivity(). getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);


        // For a guest these fields stay null, which leaves the passenger name blank and lets no
        // document type match below.
        if(PrefUtils.hasUserLoggedIn(getActivity())) {
            user_name = mSharedPreferences.getString("username", null);
            user_obj_id = mSharedPreferences.getString("objectId", null);
            user_nrc = mSharedPreferences.getString("nrc", null);
            user_doc_type = mSharedPreferences.getString("doc_type", null);
            txt_passenger_name.setText(user_name);
        }

        // Ticket ids must be loaded before setSessionData, which multiplies by their count.
        ticket_id_set = mSharedPreferencesTikcetInfo.getStringSet("ticket_id_set", null);
        bus_trip_id = mSharedPreferencesTikcetInfo.getString("trip_id", null);

        // Also sets strPrice, which the total below parses, so this call must come first.
        setSessionData();

        txt_total_seats.setText(mSharedPreferencesTikcetInfo.getString("ticket_names", null));
        total_prices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);

        // From the price per ticket: "ticket_prices" holds the total with fees once a payment was saved.
        totalAmount = Double.parseDouble(strPrice) * ticket_id_set.size();

        // The document type decides the fee. NRC hides the fee row; PASSPORT shows it and adds
        // 5000 per ticket; any other value leaves both unchanged. Example: 15000 per ticket and 3
        // tickets with PASSPORT gives 45000 + 15000 = 60000.
        if (user_doc_type != null) {
            if (user_doc_type.equalsIgnoreCase("NRC")) {
                Layout_price_plus_Fee.setVisibility(View.GONE);
                mSeparatorView.setVisibility(View.GONE);
            } else if (user_doc_type.equalsIgnoreCase("PASSPORT")) {
                // passport holders pay a service charge per ticket
                Layout_price_plus_Fee.setVisibility(View.VISIBLE);
                mSeparatorView.setVisibility(View.VISIBLE);
                totalAmount = totalAmount + (ticket_id_set.size() * 5000);
                // The fee label is plain integer text, so 3 tickets gives "15000 ks" with no
                // grouping, unlike the total.
                String charges = (ticket_id_set.size() * 5000) +" ks";
                txt_payment_ticket_service_charges.setText(charges);
            }
        }


        // US grouping turns a total of 60000.0 into "60,000 ks".
        txtTotalAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(totalAmount).toString()+" ks");
    }

    /**
     * Fills the trip fields from TripInfo and the price lines from ticketinfo. A null string just
     * leaves a view empty, but a null or non-numeric per_ticket_price throws in parseDouble.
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

        strPrice = mSharedPreferencesTikcetInfo.getString("per_ticket_price", null);
        Double p1=Double.parseDouble(strPrice);
        // Shows the unit price as a multiplier, e.g. "x 15,000 ks".
        txtPrice.setText("x "+NumberFormat.getNumberInstance(Locale.US).format(p1).toString()+" ks");
        strPrices = mSharedPreferencesTikcetInfo.getString("ticket_prices", null);
        // Ticket subtotal without fees, e.g. 15000 x 3 tickets = "45,000 ks".
        Double p2 = p1 * ticket_id_set.size();
        txt_total_tickets_price_payment.setText(NumberFormat.getNumberInstance(Locale.US).format(p2).toString()+" ks");

    }
    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener.
        switch (v.getId()) {
            case R.id.btn_confirm:
                saveBookingToParse();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the upload chain from the first row of the local booking provider; any further rows
     * are not read.
     */
    private void saveBookingToParse(){
        // Keeps a second tap from re-showing a dialog that is already up.
        if(!mProgressDialog.isShowing()){
            mProgressDialog.setMessage("Save Booking . . .");
            mProgressDialog.show();
        }

        Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingProvider.CONTENT_URI,null,null,null,null);

            // With no row there is nothing to upload, so the dialog closes and a generic error
            // toast is shown.
            if (cursor != null && cursor.moveToFirst()) {
                String passengerid = cursor.getString(cursor.getColumnIndex("passengerId"));
                String totalprices = cursor.getString(cursor.getColumnIndex("totalPrice"));
                String discount = cursor.getString(cursor.getColumnIndex("discount"));
                String grandtotal = cursor.getString(cursor.getColumnIndex("grandTotal"));
                String payment_status = cursor.getString(cursor.getColumnIndex("status"));
                String pickuplocation = cursor.getString(cursor.getColumnIndex("pickupLocation"));
                String tripid = cursor.getString(cursor.getColumnIndex("tripId"));

                final Booking booking = new Booking();

                // The stored passengerId only decides whether the field is set. The value written
                // is the logged-in objectId from preferences, which is null for a guest.
                if(passengerid != null) {
                    booking.setPassengerId(user_obj_id);
                }

                    // The booking date is the device clock at confirm time, not a value from the
                    // row.
                    booking.setBookingDate(new Date());
                if(totalprices != null) {
                    booking.setTotalPrice(totalprices);
                }
                if(discount != null) {
                    booking.setDiscount(discount);
                }
                if(grandtotal != null) {
                    booking.setGrandTotal(grandtotal);
                }
                if(payment_status != null) {
                    booking.setPaymentStatus(payment_status);
                }
                if(pickuplocation != null) {
                    booking.setPicketLocation(pickuplocation);
                }
                if(tripid != null) {
                    booking.setTripId(tripid);
                }
                // Owned by the current user when logged in; a guest booking gets an ACL with no
                // owner.
                ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
                groupACL.setPublicReadAccess(true);
                // A guest has no user to own it: the ticket screen saves its serial number on it later.
                groupACL.setPublicWriteAccess(ParseUser.getCurrentUser() == null);
                booking.setACL(groupACL);
                booking.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The save finishes asynchronously, so if the activity is gone, the UI and
                        // preferences are left untouched.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        if (e == null) {
                            // Stores the new objectId and the time, then starts the payment save,
                            // which needs the booking's id to point to.
                            mEditorTripInfo = mSharedPreferencesTripInfo.edit();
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
                });


            } else {
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }

    }

    /**
     * Second link of the chain: records how the booking will be paid and, on success, moves on to
     * the booking details for the same booking id.
     */
    private void savePaymentToParse(final String bookingid)
    {
        Payment payment = new Payment();
        payment.setBookingId(bookingid);
        // As the payment screen records it, e.g. "CB-OTC" or "CB-Mobile Banking"
        String paymentType = mBank + (mPaymentMethod == PaymentMethod.OTC ? "-OTC" : "-Mobile Banking");
        payment.setNote(paymentType);
        payment.setPaymentType(paymentType);
        // Grants public read, no public write and has no owner.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(false);
        payment.setACL(acl);
        payment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                {
                    saveBookingDetailToParse(bookingid);
                }
                else
                {
                    // A failure ends the chain with the same toast as a failed booking save.
                    Log.e("payment save error : ", "" + e.getMessage());
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Last link: walks the local booking-detail rows flagged dirty, uploading live ones and
     * removing ones marked deleted, and relies on saveFinished to detect when all rows are done.
     */
    private void saveBookingDetailToParse(final String bookingdid)
    {
            String SELECTIONS = "dirty=?";
            String[] SELECTIONS_ARGS = {"1"};
            // Final because each save callback later reads this cursor's row count.
            final Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, SELECTIONS, SELECTIONS_ARGS,null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    int isdelete = cursor.getInt(cursor.getColumnIndex("deleted"));
                    // Deleted rows count as finished at once, since nothing is saved for them.
                    if(isdelete==1)
                    {
                        PROGRESS_COUNT++;
                        String parseid = cursor.getString(cursor.getColumnIndex("parseid"));
                        // A row with a parseid exists on the server, so the remote object is
                        // deleted first and the local rows afterwards, whatever the result;
                        // without one, only local rows are removed. Either path deletes every
                        // deleted=1 row, not just this one.
                        if (parseid != null )
                        {
                            BookingDetail bookingdetails = ParseObject.createWithoutData(BookingDetail.class, parseid);

                            bookingdetails.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    String where = "deleted=?";
                                    String[] selectionArgs = {"1"};
                                    long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, where, selectionArgs);
                                    Log.e("Delete BD : ", " > " + id);
                                }
                            });
                        }
                        else
                        {
                            String where = "deleted=?";
                            String[] selectionArgs = {"1"};
                            long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, where, selectionArgs);
                            Log.e("Delete BD : ", " > " + id);
                        }
                    }
                    else
                    {
                        // These locals shadow the fields of the same name, so each detail carries
                        // the passenger from its own row rather than the logged-in user.
                        final String ticketid = cursor.getString(cursor.getColumnIndex("TicketId"));
                        final String user_name = cursor.getString(cursor.getColumnIndex("passengerName"));
                        final String user_nrc = cursor.getString(cursor.getColumnIndex("passengerNrc"));
                        String phoneno = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                        String email = cursor.getString(cursor.getColumnIndex("email"));

                        final BookingDetail bookingDetials = new BookingDetail();
                        bookingDetials.setBookingId(bookingdid);
                        bookingDetials.setTicketId(ticketid);
                        bookingDetials.setPassengerName(user_name);
                        bookingDetials.setPassengerNRIC(user_nrc);
                        // The QR payload is the booking id, so all tickets of one booking share
                        // the same QR data.
                        bookingDetials.setQRData(bookingdid);

                        if(email != null) {
                            bookingDetials.setEmail(email);
                        }
                        if(phoneno != null) {
                            bookingDetials.setPhoneNumber(phoneno);
                        }

                        // Owned by the current user when logged in; unlike the booking, no public
                        // access is added for a guest.
                        ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
                        bookingDetials.setACL(groupACL);
                        bookingDetials.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (getActivity() == null || getActivity().isFinishing())
                                    return;
                                if (e == null) {
                                    // Marking the row clean and storing its parseid keeps the next
                                    // confirm from uploading it again and lets a later delete
                                    // reach the server object.
                                    ContentValues cv = new ContentValues();
                                    cv.put("dirty",0);
                                    cv.put("parseid",bookingDetials.getObjectId());
                                    String SElECTIONS = "TicketId=?";
                                    String[] SELECTIONS_ARGS = {ticketid};
                                    long success = getActivity().getContentResolver().update(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, cv, SElECTIONS, SELECTIONS_ARGS);
                                    if(success > 0) {
                                        Log.e("BD update > ", " ================ > bd unpdate success");
                                    }
                                    // Each successful save passes the full row count, so
                                    // completion comes when deleted rows plus saved rows equal it.
                                    saveFinished(cursor.getCount());
                                } else {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
            }while(cursor.moveToNext());


        }

    }

    /**
     * Parse callbacks run on the main thread after the loop has returned, so by then
     * PROGRESS_COUNT already includes the deleted rows. Example: with 3 dirty rows, 1 of them
     * deleted, the loop leaves 1; the two saves raise it to 2 and 3, and the third call finishes.
     */
    private void saveFinished(int progress){
        PROGRESS_COUNT++;
        if(progress == PROGRESS_COUNT) {
            mProgressDialog.dismiss();
            confirm();
            // Runs after the next activity has been started, and overwrites ticket_prices with the
            // computed total, e.g. 60000.0 stored as "60000.0".
            mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
            mEditorTicketInfo.putString("ticket_prices",String.valueOf(totalAmount));
            mEditorTicketInfo.commit();
            // Reset so that a later confirm in this fragment counts from zero.
            PROGRESS_COUNT = 0;
        }
    }
    private void confirm() {

        // ODD has no case here, so no screen opens for it.
        switch (mPaymentMethod) {
            case OTC:
                startPayAtOtcActivity();
                break;
            case MOBILE_BANKING:
                startPayAtMobileBankingActivity();
                break;
        }
    }

    /**
     * Builds the action bar title as the bank name, " - ", then the method name. Only OTC shows
     * the notice; mobile banking sets the notice text but hides the view while it keeps its space.
     */
    private void setTitle() {
        StringBuilder sb = new StringBuilder();
        switch (mBank) {
            case KBZ:
                sb.append(getResources().getString(R.string.bank_kbz));
                break;
            case CB:
                sb.append(getResources().getString(R.string.bank_cb));
                break;
            case AGD:
                sb.append(getResources().getString(R.string.bank_agd));
                break;
            case AYA:
                sb.append(getResources().getString(R.string.bank_aya));
                break;
            case UAB:
                sb.append(getResources().getString(R.string.bank_uab_short));
                break;
        }
        sb.append(" - ");
        switch (mPaymentMethod) {
            case OTC:
                mPaymentNoticeTextView.setVisibility(View.VISIBLE);
                sb.append(getResources().getString(R.string.over_the_counter));
                mPaymentNoticeTextView.setText(getResources().getString(R.string.otc_payment_notice));

                break;
            case MOBILE_BANKING:
                sb.append(getResources().getString(R.string.mobile_banking));
                mPaymentNoticeTextView.setText(getResources().getString(R.string.mobile_banking_payment_notice));
                mPaymentNoticeTextView.setVisibility(View.INVISIBLE);
                break;
            case ODD:
                sb.append(getResources().getString(R.string.online_direct_debit));
                break;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(sb.toString());
    }

    private void startPayAtOtcActivity() {
        // Passes both the bank and the method, so the OTC screen gets the same choice.
        Intent intent = new Intent(getActivity(), PayAtOtcActivity.class)
                .putExtra(ARG_BANK, mBank)
                .putExtra(ARG_PAYMENT_METHOD, mPaymentMethod);
        startActivity(intent);
    }

    private void startPayAtMobileBankingActivity() {
        // Only the bank is passed, unlike the OTC screen.
        Intent intent = new Intent(getActivity(), PayAtMobileBankingActivity.class)
                .putExtra(ARG_BANK, mBank);
        startActivity(intent);
    }

    private void updatePaymentFeeNotice() {
        // Only MOBILE_BANKING changes the notice, and it sets the OTC text; OTC and ODD leave it
        // as setTitle left it.
        switch (mPaymentMethod) {
            case OTC:
                break;
            case MOBILE_BANKING:
                mPaymentNoticeTextView.setText(getResources().getString(R.string.otc_payment_notice));
                break;
            case ODD:
                break;
        }
    }

}
