/*
 * Shows one stored bus booking as a ticket screen and keeps its payment state in step with a Parse
 * backend. A cursor loader reads the booking row from the app's content provider by id.
 * onLoadFinished fills the ticket views, caches price, payment type and booking time in fields,
 * and switches between a QR-code layout for sold bookings and a payment-pending layout with
 * deadline instructions. When a sold booking lacks a serial number, or a pending booking may have
 * been paid, a chain of background Parse calls reads the booking, may get a serial number from a
 * cloud function, looks up its payment, writes status and serial into the local row and restarts
 * the loader, so the screen redraws from the provider. A shared non-cancelable progress dialog
 * spans that chain, and a boolean flag plus menu invalidation decides whether the refresh action
 * appears.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.print.PrintHelper;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.qrcode.QRCodeEncoder;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.Utils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implementing Constants brings the unqualified expiry unit and amount constants into scope. The
 * fragment is also the loader callback for the booking cursor and the click listener for the
 * payment instruction button.
 */
public class TicketFragment extends Fragment
        implements Constants, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String LOG_TAG = TicketFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the booking id and onCreate reads it back.
     */
    private static final String ARG_BOOKING_ID = "booking_id";

    /**
     * The same id is used as the provider URI segment and as the Parse object id in
     * getInBackground, so both stores must key a booking the same way.
     */
    private String mBookingId;
    /**
     * Read by onCreateOptionsMenu on each menu rebuild. After onCreate it changes only through
     * showRefreshActionMenuItem, so every change is followed by a menu invalidation.
     */
    private boolean mShowRefresh;

    private static final int SECRET_COUNT = 6;
    /**
     * Never reset, and shared by the pending container taps and the QR image taps, so taps on both
     * add up. Counts 6, 12, 18 show the refresh action and all other counts hide it.
     */
    private int mSecretCount;

    /**
     * Created once in onCreate and reused by each call of fetchSerialNoByBookingId. The callbacks
     * that end the Parse chain dismiss it.
     */
    private ProgressDialog mProgressDialog;

    // UI Components
    private FrameLayout mProgressContainer;
    private ScrollView mTicketContainer;

    private LinearLayout mBoardingTimeNoticeContainer;
    private LinearLayout mQrCodeContainer;
    private LinearLayout mPaymentPendingContainer;
    private LinearLayout mFooterContainer;

    private TextView mPaymentPendingTitle;
    private TextView mPaymentPendingInstructionTextView;
    private ImageView mQrCodeImageView;
    private Button mPaymentInstructionButton;
    private TextView mSerialNumberTextView;

    // Inside Ticket
    private TextView mBookingIdTextView;
    private TextView mPassengerNameTextView;
    private TextView mBusCompanyNameTextView;
    private TextView mBusClassNameTextView;
    private TextView mTripTextView;
    private TextView mDepartureDateTextView;
    private TextView mDepartureTimeTextView;
    private TextView mDepartureBoardingPlaceTextView;
    private TextView mDepartureBoardingTimeTextView;
    private TextView mArrivalCityTextView;
    private TextView mArrivalPlaceTextView;
    private TextView mArrivalDateTextView;
    private TextView mArrivalTimeTextView;
    private TextView mSeatNumberTextView;
    private TextView mPaymentTypeTextView;

    /**
     * Values cached from the last loaded row for the payment popups and the serial-number refresh,
     * which run after onLoadFinished has returned.
     */
    private String mUserMobileNumber;
    private String mTmmRefNo;
    /**
     * Booking time in epoch milliseconds. It is set only in updatePaymentInstructionView, so only
     * when the loaded booking is not sold, and startCountDown derives both payment deadlines from
     * it.
     */
    private long mBookingDate;
    private String mPaymentType;
    private String mPassengerName;
    private String mBusCompanyId;
    private String mTotalTicketPrice;

    /**
     * One loader id is shared by initLoader, the restart in onResume and the restarts after a
     * local update, so all of them reuse the same loader slot.
     */
    private static final int DETAIL_LOADER = 0;

    /**
     * Ticket Columns Array.
     */
    private static final String[] TICKET_COLUMNS = new String[]{
            "bookingId",
            "booking_date",
            "tmmRefId",
            "userId",
            "tripId",
            "ticketId",
            "fromCity",
            "toCity",
            "busCompanyName",
            "busCompanyImgName",
            "busClassName",
            "totalSeatName",
            "depatureDate",
            "depatureTime",
            "pick_up_point",
            "pick_up_time",
            "arrivalDate",
            "arrivalTime",
            "userName",
            "userNRC",
            "mobileNumber",
            "totalPrice",
            "fromPicketPoint",
            "toPicketpoint",
            "paymentStatus",
            "paymentType",
            "busCompanyId",
            "serialno"
    };

    /**
     * The framework recreates fragments through this public no-argument constructor and restores
     * the arguments bundle. That is why the booking id travels in arguments and not as a
     * constructor parameter.
     */
    public TicketFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add its ticket menu, with the refresh and call-support actions, to
        // the activity's options menu.
        setHasOptionsMenu(true);
        mShowRefresh = false;
        // Throws when the fragment was created without arguments, so callers must go through
        // newInstance.
        mBookingId = getArguments().getString(ARG_BOOKING_ID);

        // Non-cancelable, so a back press cannot dismiss it while a background Parse call is still
        // running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
    }

    /**
     * Factory that puts the booking id into the arguments bundle, which survives fragment
     * recreation.
     */
    public static TicketFragment newInstance(String bookingId) {
        TicketFragment fragment = new TicketFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_BOOKING_ID, bookingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_ticket, container, false);


        // Its root view is what doPhotoPrint and getScreenBitmap draw.
        mTicketContainer = (ScrollView) rootView.findViewById(R.id.ticketContainer);
        // Initial ProgressBar (Loader)
        mProgressContainer = (FrameLayout) rootView.findViewById(R.id.loading_progress_container);

        mPaymentPendingContainer = (LinearLayout) rootView.findViewById(R.id.container_payment_pending_linearLayout);
        mQrCodeContainer = (LinearLayout) rootView.findViewById(R.id.container_qr_code_frameLayout);
        mFooterContainer = (LinearLayout) rootView.findViewById(R.id.footer_container);

        mBoardingTimeNoticeContainer = (LinearLayout) rootView.findViewById(R.id.layout_ticket_info_boarding_notice_container);

        /* UI Components */
        // for both QrCode and Payment
        mPaymentPendingTitle = (TextView) rootView.findViewById(R.id.txt_payment_pending_lbl);
        mPaymentPendingInstructionTextView = (TextView) rootView.findViewById(R.id.txt_pay_pending_instruction);
        mQrCodeImageView = (ImageView) rootView.findViewById(R.id.img_ticket_qr_code);
        mPaymentInstructionButton = (Button) rootView.findViewById(R.id.btn_payment_instruction);
        // Handled by this fragment's onClick, which picks the popup from the cached payment type.
        mPaymentInstructionButton.setOnClickListener(this);

        mSerialNumberTextView = (TextView) rootView.findViewById(R.id.txt_ticket_serial_no);

        /* Booking Ticket Detail Info Display */
        mBookingIdTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_boook_id);
        mPassengerNameTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_passenger_name);
        mBusCompanyNameTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_bus_company_name);
        mBusClassNameTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_bus_class_name);

        mTripTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_trip);
        mDepartureDateTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_dep_date);
        mDepartureTimeTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_from_time);
        mDepartureBoardingPlaceTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_from_terminal);
        mDepartureBoardingTimeTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_boarding_time);

        mArrivalCityTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_to);
        mArrivalPlaceTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_to_terminal);
        mArrivalDateTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_arrival_date);
        mArrivalTimeTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_to_time);

        mSeatNumberTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_tickets_names);

        mPaymentTypeTextView = (TextView) rootView.findViewById(R.id.txt_pay_success_payment_method);

        // Hidden serial no refresh function.
        mPaymentPendingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden gesture: the tap count is taken modulo SECRET_COUNT. The sixth tap gives
                // 6 % 6 == 0 and shows refresh, and the seventh gives 1 and hides it again.
                mSecretCount++;
                if (mSecretCount % SECRET_COUNT == 0) {
                    showRefreshActionMenuItem(true);
                } else {
                    showRefreshActionMenuItem(false);
                }
            }
        });

        mQrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same counter as the pending container, so taps on either view advance one shared
                // count.
                mSecretCount++;
                if (mSecretCount % SECRET_COUNT == 0) {
                    showRefreshActionMenuItem(true);
                } else {
                    showRefreshActionMenuItem(false);
                }
                // Every QR tap also starts a print, whatever the count.
                doPhotoPrint();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on each resume re-queries the provider, so a row changed while the screen was
        // hidden is shown. On the first resume this runs right after initLoader in
        // onActivityCreated.
        getLoaderManager().restartLoader(DETAIL_LOADER, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Creates the loader, or reattaches an existing one whose last cursor is delivered again.
        getLoaderManager().initLoader(DETAIL_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ticket, menu);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);

        // The refresh item keeps the visibility defined in the menu resource unless the flag is
        // set. Each flag change invalidates the menu, which runs this method again.
        if (mShowRefresh) {
            refreshItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected = true;
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Without connectivity the refresh only shows a toast and leaves the current state on
            // screen.
            if (NetworkManager.isOnline(getActivity())) {
                // mBusCompanyId comes from the last loaded row and is needed if a new serial
                // number must be generated.
                fetchSerialNoByBookingId(mBookingId, mBusCompanyId);
            } else {
                Toast.makeText(getActivity(), "Please open your internet connection and try again.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_call_support) {
            Utils.callSupportCenter(getActivity());
        } else {
            isItemSelected = super.onOptionsItemSelected(item);
        }

        return isItemSelected;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v(LOG_TAG, "In onCreateLoader");
        String sortOrder = "_id ASC";

        // The URI already names the single booking by id, so no selection clause is passed.
        Uri bookingForIdUri = GoBusProviderData.BookingProvider.buildBookingWithId(mBookingId);
        Log.v(LOG_TAG, bookingForIdUri.toString());
        // TICKET_COLUMNS is the projection. onLoadFinished looks columns up by name, so their
        // order does not matter, but any column read there must be listed with exactly the
        // provider's name, or getColumnIndex returns -1.
        return new CursorLoader(
                getActivity(),
                bookingForIdUri,
                TICKET_COLUMNS,
                null,
                null,
                sortOrder
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used. A null or empty cursor binds nothing and leaves the progress
        // container visible.
        if (data != null && data.moveToFirst()) {
            String bookingId = data.getString(data.getColumnIndex("bookingId"));
            mBookingIdTextView.setText(bookingId);

            // Cached for later callbacks: the popups read the mobile number, reference and price,
            // and the fetch passes the company id on to generateSerialNo.
            mUserMobileNumber = data.getString(data.getColumnIndex("mobileNumber"));
            mTmmRefNo = data.getString(data.getColumnIndex("tmmRefId"));
            mBusCompanyId = data.getString(data.getColumnIndex("busCompanyId"));
            mTotalTicketPrice = data.getString(data.getColumnIndex("totalPrice"));

            String paymentStatus = data.getString(data.getColumnIndex("paymentStatus"));

            // A case-insensitive match on "sold" picks the ticket layout. Any other status string
            // takes the pending branch.
            if (paymentStatus.equalsIgnoreCase("sold")) {
                // hide payment pending container and show QR Code container.
                mQrCodeContainer.setVisibility(View.VISIBLE);
                mPaymentPendingContainer.setVisibility(View.GONE);
                mFooterContainer.setVisibility(View.VISIBLE);

                String serialNumber = data.getString(data.getColumnIndex("serialno"));

                // An empty serial means the booking is sold locally but has no number yet. The
                // fetch assigns one, updates the row and restarts the loader, after which this
                // branch finds the serial and starts no further fetch.
                if (TextUtils.isEmpty(serialNumber)) {
                    // Check Network Connection.
                    if (NetworkManager.isOnline(getActivity())) {
                        fetchSerialNoByBookingId(mBookingId, mBusCompanyId);
                    } else {
                        Toast.makeText(getActivity(),
                                "No network connection. Please open your internet connection and refresh to generate \"Ticket Serial Number\"",
                                Toast.LENGTH_LONG).show();
                        // Offline, the refresh action lets the user retry once connected.
                        showRefreshActionMenuItem(true); // Refresh for Serial No generation.
                    }
                } else {
                    mSerialNumberTextView.setText(serialNumber);
                }

            } else {
                mQrCodeContainer.setVisibility(View.GONE);
                mPaymentPendingContainer.setVisibility(View.VISIBLE);
                mFooterContainer.setVisibility(View.GONE);
                // Also records mBookingDate, which the popup countdowns need.
                updatePaymentInstructionView(data, bookingId);

                // A check that runs on each load while pending. If the server now reports sold,
                // the local row is updated and the reload switches to the ticket layout.
                if (NetworkManager.isOnline(getActivity())) {
                    fetchSerialNoByBookingId(mBookingId, mBusCompanyId); // Check whether the payment has been completed.
                }
            }

            /* QR Code Image for Ticket */
            Bitmap qrCode;
            // The QR code encodes the booking id. It is generated on both branches, though its
            // container is visible only when sold.
            qrCode = generateQrCode(bookingId);
            if (qrCode != null) {
                mQrCodeImageView.setImageBitmap(qrCode);
            }

            String passengerName = data.getString(data.getColumnIndex("userName"));
            mPassengerName = passengerName;
            mPassengerNameTextView.setText(passengerName);

            String busCompanyName = data.getString(data.getColumnIndex("busCompanyName"));
            mBusCompanyNameTextView.setText(busCompanyName);

            String busClassName = data.getString(data.getColumnIndex("busClassName"));
            mBusClassNameTextView.setText(busClassName);

            /* Trip name. */
            String sourceCity = data.getString(data.getColumnIndex("fromCity"));
            String destinationCity = data.getString(data.getColumnIndex("toCity"));

            mTripTextView.setText(getTripName(sourceCity, destinationCity));
            mArrivalCityTextView.setText(destinationCity);

            String departureDateStr = data.getString(data.getColumnIndex("depatureDate"));
            mDepartureDateTextView.setText(Utils.getFriendlyDateString(departureDateStr));

            String departureTimeStr = data.getString(data.getColumnIndex("depatureTime"));
            mDepartureTimeTextView.setText(departureTimeStr);

            String boardingPlace = data.getString(data.getColumnIndex("pick_up_point"));
            mDepartureBoardingPlaceTextView.setText(boardingPlace);

            String boardingTimeStr = data.getString(data.getColumnIndex("pick_up_time"));
            // Falls back to the departure time when no separate boarding time is stored.
            if (!TextUtils.isEmpty(boardingTimeStr)) {
                mDepartureBoardingTimeTextView.setText(boardingTimeStr);
            } else {
                mDepartureBoardingTimeTextView.setText(departureTimeStr);
            }

            String arrivalPlace = data.getString(data.getColumnIndex("toPicketpoint"));
            mArrivalPlaceTextView.setText(arrivalPlace);

            String arrivalDateStr = data.getString(data.getColumnIndex("arrivalDate"));
            mArrivalDateTextView.setText(Utils.getFriendlyDateString(arrivalDateStr));

            String arrivalTimeStr = data.getString(data.getColumnIndex("arrivalTime"));
            mArrivalTimeTextView.setText(arrivalTimeStr);

            String seatNumber = data.getString(data.getColumnIndex("totalSeatName"));
            mSeatNumberTextView.setText(seatNumber);

            String paymentType = data.getString(data.getColumnIndex("paymentType"));
            mPaymentTypeTextView.setText(paymentType);
            // Cached for onClick, which chooses the instruction popup from it.
            mPaymentType = paymentType;

            // Hidden only after a row was found and bound.
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updatePaymentInstructionView(Cursor data, String bookingId) {
        // booking_date is read as epoch milliseconds and kept in a field for startCountDown.
        mBookingDate = data.getLong(data.getColumnIndex("booking_date"));

        Date bookingDate = new Date(mBookingDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(bookingDate);
        // Offline deadline: booking time plus OFFLINE_PAYMENT_EXPIRE_TIME units of
        // OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT.
        calendar.add(OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, OFFLINE_PAYMENT_EXPIRE_TIME); // for Cash Payment
        Date offlineExpiryDate = calendar.getTime();

        // setTime resets the calendar to the booking time. The online deadline is therefore added
        // to the booking time, not stacked on the offline deadline just computed.
        calendar.setTime(bookingDate);
        calendar.add(ONLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, ONLINE_PAYMENT_EXPIRE_TIME);
        Date mobileBankingExpiryDate = calendar.getTime();

        // Uses the default locale: day without a leading zero, full month name, four-digit year.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM yyyy");

        Log.d(LOG_TAG, "Booking Date: " + bookingDate);

        String instructionStr = "";
        String paymentType = data.getString(data.getColumnIndex("paymentType"));

        // With no payment type, the pending text and button stay as inflated and the refresh flag
        // is left untouched.
        if (paymentType != null) {
            // Check booking expired date.
            Date expiredDate;

            //Check expired date for cash payment or other payment.
            if (paymentType.equals("AGD-OTC") ||
                    paymentType.equals("CB-OTC") ||
                    paymentType.equals("UAB-OTC") ||
                    paymentType.equals("True Money")) {
                // The four listed type strings use the offline deadline. Any other type, including
                // the mobile banking one, uses the online deadline.
                expiredDate = offlineExpiryDate;
            } else {
                expiredDate = mobileBankingExpiryDate;
            }

            // If booking expired.
            Date currentDate = new Date();
            // The check is strictly after, so at the exact deadline instant the booking still
            // counts as pending.
            if (currentDate.after(expiredDate)) {
                mPaymentPendingInstructionTextView.setText("Booking Expired. Please contact call center.");
                // INVISIBLE hides the button but keeps its space in the layout.
                mPaymentInstructionButton.setVisibility(View.INVISIBLE);
                showRefreshActionMenuItem(false);
            } else {
                // Check payment type
                switch (paymentType) {
                    // Each case passes the bank, the allowedHour literal, the deadline time in the
                    // default locale's time style and the deadline date from dateFormatter, in the
                    // order the format string expects. Types not listed match no case and leave
                    // instructionStr empty.
                    case "AGD-OTC":
                        instructionStr = getPendingInstructionForOtc(
                                Bank.AGD,
                                "1",
                                DateFormat.getTimeInstance().format(offlineExpiryDate),
                                dateFormatter.format(offlineExpiryDate)
                        );
                        break;
                    case "CB-OTC":
                        instructionStr = getPendingInstructionForOtc(
                                Bank.CB,
                                "1",
                                DateFormat.getTimeInstance().format(offlineExpiryDate),
                                dateFormatter.format(offlineExpiryDate)
                        );
                        break;
                    case "UAB-OTC":
                        instructionStr = getPendingInstructionForOtc(
                                Bank.UAB,
                                "1",
                                DateFormat.getTimeInstance().format(offlineExpiryDate),
                                dateFormatter.format(offlineExpiryDate)
                        );
                        break;
                    // The mobile banking case takes both time and date from the online deadline.
                    case "CB-Mobile Banking":
                        instructionStr = getPendingInstructionForMobileBanking(
                                Bank.CB,
                                "15",
                                DateFormat.getTimeInstance().format(mobileBankingExpiryDate),
                                dateFormatter.format(mobileBankingExpiryDate)
                        );
                        break;
                    // Uses the offline deadline, in line with the expiry check above.
                    case "True Money":
                        instructionStr = getPendingInstructionForTmm(
                                "1",
                                DateFormat.getTimeInstance().format(offlineExpiryDate),
                                dateFormatter.format(offlineExpiryDate)
                        );
                        break;
                }

                mPaymentPendingInstructionTextView.setText(instructionStr);

                // While the deadline is still ahead, the refresh action lets the user re-check
                // payment on demand.
                showRefreshActionMenuItem(true);
            }
        }
    }

    /**
     * Encodes text as a square QR bitmap sized to three quarters of the screen's smaller side.
     * Returns null when encoding throws, and the caller then keeps the previous image.
     */
    private Bitmap generateQrCode(String qrInputText) {
        Bitmap bitmap = null;
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        int height = point.y;

        int smallerDimension;
        smallerDimension = width < height ? width : height;
        // Multiplication runs before integer division: for a 1080 x 1920 screen, 1080 * 3 / 4 =
        // 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);

        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Fills the trip_from_to format string with the source city, then the destination city.
     */
    private String getTripName(String source, String destination) {
        return String.format(getResources().getString(R.string.trip_from_to),
                source, destination);
    }

    /*
    * Fetching serial no. after payment.
    */
    private void fetchSerialNoByBookingId(String bookingId, String busCompanyId) {
        // show progress bar.
        mProgressDialog.setMessage("Checking Booking Status ...");
        // The dialog is shown before the background call. The callbacks further down the chain
        // dismiss it, either directly or through updateLocalBookingTable.
        mProgressDialog.show();

        // Fetch Serial No. From Parse.
        ParseQuery<Booking> bookingParseQuery = new ParseQuery<Booking>("Booking");
        // The booking id is used as the Parse object id of the remote Booking object.
        bookingParseQuery.getInBackground(bookingId, new GetCallback<Booking>() {
            @Override
            public void done(Booking booking, ParseException e) {
                // The screen may have been left while the lookup ran; nothing is shown then.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    // The remote field is named PaymentStatus, unlike the local column
                    // paymentStatus.
                    String paymentStatus = booking.getString("PaymentStatus");
                    if (paymentStatus.equalsIgnoreCase("sold")) {
                        // Check serial no already exist or not.
                        if (TextUtils.isEmpty(booking.getSerialNo())) {
                            // Generate Serial No. from Parse Cloud.
                            generateSerialNo(booking, busCompanyId);
                        } else {
                            // Serial no already exists; only refresh the local payment status and serial no.
                            fetchPaymentType(booking);
                        }
                    } else {
                        // The server has not reached sold yet, so the local row is left as it is.
                        Toast.makeText(getActivity(), "You need to complete the payment process.", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                } else {
                    // Any lookup error, not only a missing object, is reported with the expired
                    // message.
                    Toast.makeText(getActivity(), "Booking Expired. Please contact call center.", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Gets a new serial number from the GetSerialNo cloud function for the given company and saves
     * it on the remote booking. It then reads the booking's payment, copies status and serial into
     * the local row and reloads. Each step starts only inside the previous step's success
     * callback, so a failure at any step stops the rest.
     */
    private void generateSerialNo(final Booking booking, String busCompanyId) {
        // The message changes only while the dialog is up, as it is when called from
        // fetchSerialNoByBookingId.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("Generating serial no ... ");
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The cloud function parameter CmpId carries the bus company id.
        params.put("CmpId", busCompanyId);

        Log.e(LOG_TAG, "Bus Company Id: " + busCompanyId);

        /*Generate Serial No from Cloud Code*/
        ParseCloud.callFunctionInBackground("GetSerialNo", params, new FunctionCallback<String>() {

            @Override
            public void done(final String serialNo, ParseException e) {

                if (e == null) {
                    Log.e("Cloud Serial", "===>" + serialNo);
                    // The serial is set on the fetched booking object, and the save below sends it
                    // to the server.
                    booking.setSerialNo(serialNo);
                    // The local row gets the serial number only once the server has saved it.
                    booking.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                return;
                            }
                            // Payment objects point at their booking through the BookingId field,
                            // so the query matches on the booking object itself.
                            ParseQuery<ParseObject> paymentQueryObject = ParseQuery.getQuery("Payment");
                            paymentQueryObject.whereEqualTo("BookingId", booking);
                            paymentQueryObject.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> paymentList, ParseException e) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (e == null) {
                                        // The status comes from the booking fetched before the
                                        // cloud call and is not read again.
                                        String paymentStatus = booking.getString("PaymentStatus");
                                        // The first matching Payment supplies the type.
                                        String paymentType = paymentList.get(0).getString("PaymentType");
                                        //update payment status and serial no.
                                        updateLocalBookingTable(booking.getObjectId(), paymentType, paymentStatus, serialNo);
                                        //restart loader after update data.
                                        getLoaderManager().restartLoader(DETAIL_LOADER, null, TicketFragment.this);
                                        // Hide check payment status menu.
                                        showRefreshActionMenuItem(false);

                                    } else {

                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }

                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }


        });
    }

    /**
     * Used when the remote booking is sold and already has a serial. It copies status and serial
     * into the local row without calling the cloud function, then reloads.
     */
    private void fetchPaymentType(Booking booking) {

        ParseQuery<ParseObject> paymentQueryObject = ParseQuery.getQuery("Payment");
        paymentQueryObject.whereEqualTo("BookingId", booking);
        paymentQueryObject.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> paymentList, ParseException e) {
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    String paymentStatus = booking.getString("PaymentStatus");
                    // Only the first Payment in the result is read.
                    String paymentType = paymentList.get(0).getString("PaymentType");
                    updateLocalBookingTable(booking.getObjectId(), paymentType, paymentStatus, booking.getSerialNo());
                    // Reloading rebinds the views from the updated row. With status sold and a
                    // serial present, onLoadFinished starts no further fetch.
                    getLoaderManager().restartLoader(DETAIL_LOADER, null, TicketFragment.this);
                    // Hide check payment status menu.
                    showRefreshActionMenuItem(false);
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Writes the payment status and serial number columns of the matching local rows through the
     * content resolver, then dismisses the progress dialog that the fetch chain showed.
     */
    private void updateLocalBookingTable(String bookingId, String paymentType, String paymentStatus, String serialNumber) {

        ContentValues cv = new ContentValues();
        cv.put("paymentStatus", paymentStatus);
        cv.put("serialno", serialNumber);

        // Parameterised selection: the id goes into selectionArgs, not into the SQL text.
        String selections = "bookingId=?";
        String[] selectionArgs = {bookingId};
        getActivity().getContentResolver().update(GoBusProviderData.BookingProvider.CONTENT_URI, cv, selections, selectionArgs);

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /*Payment Pending Instructions*/
    private String getPendingInstructionForOtc(Bank bank, String allowedHour, String hour, String date) {
        // Fills the OTC instruction resource with bank name, allowed-hour literal, deadline time
        // and deadline date, in that order. The resource needs four matching format specifiers.
        return String.format(
                getResources().getString(R.string.payment_pending_instruction_otc),
                getBankNameStr(bank),
                allowedHour,
                hour,
                date
        );
    }

    /**
     * Same argument order as the OTC variant, using the mobile banking resource.
     */
    private String getPendingInstructionForMobileBanking(Bank bank, String allowedHour, String hour, String date) {
        return String.format(
                getResources().getString(R.string.payment_pending_instruction_m_banking),
                getBankNameStr(bank),
                allowedHour,
                hour,
                date);
    }

    /**
     * Same argument order, but a fixed name literal takes the place of a bank name.
     */
    private String getPendingInstructionForTmm(String allowedHour, String hour, String date) {
        return String.format(
                getResources().getString(R.string.payment_pending_instruction_tmm),
                "True Money",
                allowedHour,
                hour,
                date
        );
    }

    /**
     * Maps each named bank constant to display text. NONE, or any constant without a case, gives
     * an empty string.
     */
    private String getBankNameStr(Bank bank) {
        String bankName = "";
        switch (bank) {
            case AGD:
                bankName = "AGD Bank";
                break;
            case AYA:
                bankName = "AYA Bank";
                break;
            case CB:
                bankName = "CB Bank";
                break;
            case KBZ:
                bankName = "KBZ Bank";
                break;
            case UAB:
                bankName = "UAB Bank";
                break;
        }
        return bankName;
    }

    /**
     * String.valueOf on an enum constant yields its name, and the checks below look for each name
     * in order, so the first match wins. Text containing no constant's name gives NONE.
     */
    private Bank getBank(String paymentMethod) {
        Bank bank = Bank.NONE;
        if (paymentMethod.contains(String.valueOf(Bank.AGD))) {
            bank = Bank.AGD;
        } else if (paymentMethod.contains(String.valueOf(Bank.AYA))) {
            bank = Bank.AYA;
        } else if (paymentMethod.contains(String.valueOf(Bank.CB))) {
            bank = Bank.CB;
        } else if (paymentMethod.contains(String.valueOf(Bank.KBZ))) {
            bank = Bank.KBZ;
        } else if (paymentMethod.contains(String.valueOf(Bank.UAB))) {
            bank = Bank.UAB;
        }
        return bank;
    }

    /**
     * Stores the flag, then asks the activity to rebuild its options menu. That runs
     * onCreateOptionsMenu again, which applies the flag.
     */
    private void showRefreshActionMenuItem(boolean show) {
        mShowRefresh = show;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_payment_instruction:
                // Picks the popup by a substring of the cached payment type, checking OTC first. A
                // type matching none of the three opens nothing.
                if (mPaymentType.contains("OTC")) {
                    onShowPopup(getOtcPopupView());
                } else if (mPaymentType.contains("Mobile Banking")) {
                    onShowPopup(getMobileBankingPopupView());
                } else if (mPaymentType.contains("True Money")) {
                    onShowPopup(getTrueMoneyPopupView());
                }
                break;
        }
    }

    /*Payment Awaiting View*/
    public void onShowPopup(View v) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The popup is 50 pixels smaller than the display in each dimension, e.g. 1030 x 1870 on a
        // 1080 x 1920 screen. The true argument makes it focusable.
        PopupWindow popWindow = new PopupWindow(v, size.x - 50, size.y - 50, true);

        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_instruction_popup_bg));
        popWindow.setFocusable(true);
        // With a background drawable set, touching outside closes the popup.
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
        // Centered over this fragment's view, which must already be attached.
        popWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the counter-payment popup: booking id, formatted price, bank logo and instruction
     * chosen by getBank, and phone numbers in the instruction made tappable. It also starts a
     * countdown to the offline deadline.
     */
    private View getOtcPopupView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_pay_at_otc_new, null, false);
        ImageView bankLogoImageView = (ImageView) view.findViewById(R.id.iv_pay_at_otc_bank_logo);
        TextView instructionTextView = (TextView) view.findViewById(R.id.txt_pay_at_otc_instruction);
        TextView bookingIdTextView = (TextView) view.findViewById(R.id.txt_pay_at_otc_booking_id);
        TextView ticketTotalPricesTextView = (TextView) view.findViewById(R.id.txt_pay_at_otc_total_ticket_prices);

        TextView timeDurationTextView = (TextView) view.findViewById(R.id.txt_pay_at_otc_time_duration);

        bookingIdTextView.setText(mBookingId);
        // Placeholder that the countdown's ticks replace.
        timeDurationTextView.setText("Hello");

        // The stored price string must parse as a number. For example "25000" is shown as "25,000
        // ks" with US digit grouping.
        Double totalTicketPriceDouble = Double.parseDouble(mTotalTicketPrice);
        String totalTicketPriceString = NumberFormat.getNumberInstance(Locale.US).format(totalTicketPriceDouble).toString()
                + " ks";
        ticketTotalPricesTextView.setText(totalTicketPriceString);

        // A bank without a case here, such as NONE, keeps the logo and text from the layout.
        Bank bank = getBank(mPaymentType);
        switch (bank) {
            case KBZ:
                bankLogoImageView.setImageResource(R.drawable.ic_kbz_bank);
                instructionTextView.setText(getResources().getString(R.string.otc_payment_kbz_new));
                break;
            case AYA:
                bankLogoImageView.setImageResource(R.drawable.ic_aya_bank);
                instructionTextView.setText(getResources().getString(R.string.otc_payment_aya_new));
                break;
            case CB:
                bankLogoImageView.setImageResource(R.drawable.ic_cb_bank);
                instructionTextView.setText(getResources().getString(R.string.otc_payment_cb_new));
                break;
            case AGD:
                bankLogoImageView.setImageResource(R.drawable.ic_agd_bank);
                instructionTextView.setText(getResources().getString(R.string.otc_payment_agd_new));
                break;
            case UAB:
                bankLogoImageView.setImageResource(R.drawable.ic_uab_bank);
                instructionTextView.setText(getResources().getString(R.string.otc_payment_uab_new));
                break;
        }
        Linkify.addLinks(instructionTextView, Linkify.PHONE_NUMBERS);
        // 0 selects the offline deadline in startCountDown.
        startCountDown(timeDurationTextView, 0);
        return view;
    }

    /**
     * Builds the mobile banking popup with amount, passenger name, mobile number, bank logo and,
     * for the banks that have one, an instruction string. Then it counts down to the online
     * deadline.
     */
    private View getMobileBankingPopupView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_pay_at_mobile_banking, null, false);
        ImageView bankLogoImageView = (ImageView) view.findViewById(R.id.iv_pay_at_mobile_banking_bank_logo);
        TextView instructionTextView = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_instruction);
        TextView ticketTotalPricesTextView = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_amount_to_pay);
        TextView customerNameTextView = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_customer_name);
        TextView mobileNumberTextView = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_mobile_number);

        TextView timeDurationTextView = (TextView) view.findViewById(R.id.txt_pay_at_mobile_banking_time_duration);

        Double totalTicketPriceDouble = Double.parseDouble(mTotalTicketPrice);
        String totalTicketPriceString = NumberFormat.getNumberInstance(Locale.US).format(totalTicketPriceDouble).toString()
                + " ks";
        ticketTotalPricesTextView.setText(totalTicketPriceString);

        customerNameTextView.setText(mPassengerName);
        // Without a stored number, the layout's default text stays.
        if (mUserMobileNumber != null) {
            mobileNumberTextView.setText(mUserMobileNumber);
        }

        Bank bank = getBank(mPaymentType);
        switch (bank) {
            case KBZ:
                bankLogoImageView.setImageResource(R.drawable.ic_kbz_bank);
                break;
            case AYA:
                bankLogoImageView.setImageResource(R.drawable.ic_aya_bank);
                instructionTextView.setText(getResources().getString(R.string.mobile_banking_payment_aya));
                break;
            case CB:
                bankLogoImageView.setImageResource(R.drawable.ic_cb_bank);
                instructionTextView.setText(getResources().getString(R.string.mobile_banking_payment_cb));
                break;
            case UAB:
                bankLogoImageView.setImageResource(R.drawable.ic_uab_bank);
                break;
        }
        Linkify.addLinks(instructionTextView, Linkify.PHONE_NUMBERS);
        // 1 selects the online deadline in startCountDown.
        startCountDown(timeDurationTextView, 1);
        return view;
    }

    /**
     * Builds the third popup type from the stored reference number and the formatted amount, with
     * a countdown to the offline deadline. Its instruction text comes from the layout.
     */
    private View getTrueMoneyPopupView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_pay_at_tmm, null, false);
        ImageView logoImageView = (ImageView) view.findViewById(R.id.offline_payment_logo);
        TextView instructionTextView = (TextView) view.findViewById(R.id.offline_payment_instruction);
        TextView tmmRefIdTextView = (TextView) view.findViewById(R.id.offline_payment_true_money_id);
        TextView amountTextView = (TextView) view.findViewById(R.id.offline_payment_amount);
        TextView timeDurationTextView = (TextView) view.findViewById(R.id.offline_payment_expire_time);

        // A missing reference only triggers a toast; the popup is still returned and shown.
        if (mTmmRefNo != null) {
            tmmRefIdTextView.setText(mTmmRefNo);
        } else {
            Toast.makeText(getActivity(), "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
        }

        Double totalTicketPriceDouble = Double.parseDouble(mTotalTicketPrice);
        String totalTicketPriceString = NumberFormat.getNumberInstance(Locale.US).format(totalTicketPriceDouble).toString()
                + " ks";
        amountTextView.setText(totalTicketPriceString);

        Linkify.addLinks(instructionTextView, Linkify.PHONE_NUMBERS);
        startCountDown(timeDurationTextView, 0);
        return view;
    }

    /**
     * Formats seconds as an optional day prefix plus hh:mm:ss, subtracting the whole days and
     * hours already counted. For 90061 seconds: 1 day, 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1
     * minute and 1 second, giving "1 day 01:01:01". An input of 5 gives "00:00:05".
     */
    public String timeCalculate(double time) {
        String daysT = "";
        long days = Math.round(time) / 86400;
        long hours = Math.round(time) / 3600 - (24 * days);
        long minutes = Math.round(time) / 60 - (1440 * days) - (60 * hours);
        long seconds = Math.round(time) % 60;
        // Singular label for exactly one day, plural above one, and no prefix for zero days.
        if (days == 1) {
            daysT = String.format("%d day ", days);
        }
        if (days > 1) {
            daysT = String.format("%d days ", days);
        }
        String restT = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return daysT + restT;
    }

    /**
     * Starts a once-per-second countdown on textView toward a deadline derived from mBookingDate:
     * 0 selects the offline deadline, any other value the online one. The deadlines are computed
     * as in updatePaymentInstructionView, so the popup and the pending text agree.
     */
    private void startCountDown(TextView textView, int onlineOffline) {
        Date bookingDate = new Date(mBookingDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(bookingDate);
        calendar.add(OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, OFFLINE_PAYMENT_EXPIRE_TIME);
        Date offlineExpiryDate = calendar.getTime();

        calendar.setTime(bookingDate);
        calendar.add(ONLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, ONLINE_PAYMENT_EXPIRE_TIME);
        Date mobileBankingExpiryDate = calendar.getTime();

        long currentTime = System.currentTimeMillis();
        try {
            long endTime;
            String formattedString;
            if (onlineOffline == 0) {
                endTime = offlineExpiryDate.getTime();
                formattedString = getResources().getString(R.string.lbl_offline_payment_expire_time_notice);
            } else {
                endTime = mobileBankingExpiryDate.getTime();
                formattedString = getResources().getString(R.string.lbl_online_payment_expire_time_notice);
            }
            long differentTime;
            if (currentTime > endTime) {

                textView.setText("Time's up! Your Ticket is expired.");
                // The deadline has already passed, so the expired text is set at once and a
                // one-second timer is started whose finish sets the same text.
                differentTime = 1000;

            } else {

                // With the deadline 3,600,000 ms ahead, the timer runs for an hour and ticks each
                // second.
                differentTime = endTime - currentTime;

            }

            // formattedString is a format pattern; each tick inserts the remaining time into it.
            ExpireTimeCountDownTimer countDownTimer =
                    new ExpireTimeCountDownTimer(differentTime, 1000, textView, formattedString);

            countDownTimer.start();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so its callbacks can call timeCalculate, isAdded and
     * updatePaymentExpireText on the enclosing fragment. It holds the target view and the format
     * pattern.
     */
    public class ExpireTimeCountDownTimer extends CountDownTimer {
        private TextView mTextView;
        private String mText;

        public ExpireTimeCountDownTimer(long startTime, long interval, TextView textView, String text) {
            super(startTime, interval);
            this.mTextView = textView;
            this.mText = text;
        }

        @Override
        public void onFinish() {
            mTextView.setText("Time's up! Your Ticket is expired.");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Milliseconds are cut to whole seconds before formatting: 3,599,500 ms gives 3599 s,
            // shown as 00:59:59.
            String time = timeCalculate(millisUntilFinished / 1000);

            // Ticks that arrive after the fragment has been detached are ignored.
            if (isAdded()) {
                updatePaymentExpireText(mTextView, mText, time);
            }
        }
    }

    /**
     * formattedString must contain one string specifier for the remaining time.
     */
    private void updatePaymentExpireText(TextView textView, String formattedString, String time) {
        String text = String.format(formattedString, time);
        textView.setText(text);
    }

    /**
     * Renders the window's root view, not only the ticket scroll view, into a new bitmap. The view
     * is re-measured with UNSPECIFIED specs so it takes its full content size, laid out at that
     * size and drawn through the drawing cache.
     */
    public Bitmap getScreenBitmap() {
        View view = mTicketContainer.getRootView();
        view.setDrawingCacheEnabled(true);

        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight()
        );

        view.buildDrawingCache(true);
        // The cache bitmap is copied before the cache is disabled, because disabling it releases
        // the cache.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }


    /**
     * Prints a capture of the current window through PrintHelper, scaled to fit the page, under a
     * fixed job name.
     */
    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        // Captures the root view at its current on-screen size, unlike getScreenBitmap, which
        // re-measures it.
        Bitmap bitmap = captureScreen(mTicketContainer.getRootView());

        photoPrinter.printBitmap("GoBus", bitmap);
    }

    /**
     * Draws a view at its current laid-out size onto a new RGB_565 bitmap. That format has no
     * alpha channel, so transparent areas come out black.
     */
    public static Bitmap captureScreen(View v) {
        Bitmap bitmap = null;
        if (v != null) {
            try {
                int width = v.getWidth();
                int height = v.getHeight();
                // Throws when width or height is 0, as for a view not yet laid out; the catch
                // below then leaves the result null.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                Canvas c = new Canvas(bitmap);
                v.draw(c);

            } catch (Exception e) {
                // Any exception while creating or drawing the bitmap is only logged, and the
                // method returns null.
                Log.d("captureScreen", "Failed");
            }
        }

        return bitmap;
    }


}
