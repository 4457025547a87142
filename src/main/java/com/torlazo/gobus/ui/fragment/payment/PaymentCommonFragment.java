/*
 * Shows the fare summary for a pending seat booking and, on confirm, saves the booking to Parse
 * and opens the screen for the chosen payment method. onCreate reads the bank and payment method
 * from the arguments, and for VISA_MASTER it starts an exchange-rate lookup. onViewCreated starts
 * the trip price lookup and counts the pending passenger rows in the local provider. Each of these
 * sources reports to onFetchDataFinished, which renders the prices once all of them have arrived.
 * The price fields combine into mTotalAmount, which later goes into the Booking, the preferences
 * and the TMM request. Confirm runs a chain of callbacks: booking, then payment, then each booking
 * detail and its seat, then onSaveFinished, which either posts the TMM request or calls confirm().
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.torlazo.gobus.manager.GoBusApplication;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.model.table_model.BookingDetail;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.model.table_model.PromotionCode;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.model.table_model.Trip;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.service.DecreasePromoService;
import com.torlazo.gobus.ui.activity.payment.PayAtMobileBankingActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtOddActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtOtcActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtTmmActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentProcessActivity;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;
import com.torlazo.gobus.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants for the offline-payment expiry unit and amount used in getTmmExpiryDateStr,
 * and implements View.OnClickListener for the confirm button registered in onViewCreated.
 */
public class PaymentCommonFragment extends Fragment implements Constants, View.OnClickListener {
    public static final String TAG = PaymentCommonFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate; both values are Serializable
     * enums.
     */
    public static final String ARG_BANK = "bank";
    public static final String ARG_PAYMENT_METHOD = "payment_method";

    /**
     * Selects the currency (dollars for VISA_MASTER, kyat otherwise), the title, the button label,
     * the promotion menu and the activity that confirm() or onSaveFinished() opens.
     */
    private PaymentMethod mPaymentMethod;

    private GridLayout mTicketsPriceContainer;
    private View mSeparatorView;
    private TextView mSeatNumberTextView;
    private TextView mTicketPriceTextView;
    private TextView mTotalTicketsPriceTextView;
    private TextView mProcessingFeeLabelTextView;
    private TextView mProcessingFeeTextView;
    private TextView mDiscountLabelTextView;
    private TextView mDiscountTextView;
    private TextView mTotalAmountTextView;
    private Button mConfirmButton;
    private TextView mPaymentNoticeTextView;
    private ProgressDialog mProgressDialog;

    /**
     * Filled by setTitle and stored as both note and type of the Payment. For OTC, MOBILE_BANKING
     * and ODD it is the bank name plus a suffix; for MPU, VISA_MASTER and TMM it is replaced
     * outright.
     */
    private String mPaymentMethodStr;

    private SeatExpireNoticeCountDownUtils mCountDownUtils;
    private PromotionCode mPromotionCode;
    private Bank mBank;

    /**
     * Raw price text from the Trip. It stays null until the lookup succeeds and is set back to
     * null on failure, which keeps the render gate in onFetchDataFinished closed.
     */
    private String mTicketPriceString;

    private double mTicketPrice;
    /**
     * Processing fee for one ticket, in kyat, taken from the Trip; it is 0 when the trip lookup
     * fails.
     */
    private int mProcessingFee;
    /**
     * Total kyat processing fee, equal to the passport passenger count times mProcessingFee. The
     * dollar path computes its own local value instead.
     */
    private double mProcessingFees;
    private double mTotalTicketsPrice;
    private double mDiscount;
    /**
     * Final amount payable. It is kyat for non-card methods and dollars for VISA_MASTER, and it is
     * reused unchanged for the Booking total, the preferences and the TMM amount.
     */
    private double mTotalAmount;
    /**
     * Object id of the Booking once saved. saveBookingToParse falls back to it when no dirty
     * booking row is left.
     */
    private String mBookingId;
    /**
     * Millisecond timestamp taken when the booking is saved; the same value feeds the preferences,
     * the TMM booking date and the TMM expiry.
     */
    private long mBookingDate;
    /**
     * Number of non-deleted passenger rows. While it is 0, onFetchDataFinished never renders.
     */
    private int mSeatCount;
    /**
     * Kyat per dollar as an integer. -1 means not yet known or failed and blocks rendering;
     * onCreate sets 0 for non-card methods only so the gate opens without a rate.
     */
    private int mDollarRate = -1;
    /**
     * Counts processed detail rows during a save: deleted rows as they are met and live rows as
     * their seats finish saving. onSaveFinished sets it back to 0.
     */
    private int mProgressCount;
    /**
     * Counts how many data sources have reported, whatever their result. It is used only to decide
     * when to show the load-failure toast.
     */
    private int mLoadDataFinishedCount;
    /**
     * Controls the gift menu item; false for VISA_MASTER, so promotion codes are offered only for
     * kyat payments.
     */
    private boolean mGivenPromotion;

    /**
     * Queries are kept in fields, but onDestroyView only cancels the exchange-rate one.
     */
    private ParseQuery<Trip> mTripParseQuery;
    private ParseQuery<ParseObject> mExchangeRateParseQuery;
    private ParseQuery<PromotionCode> mPromotionCodeParseQuery;

    private FrameLayout mLoadingContainer;

    private TextView mDepartureCityTextView;
    private TextView mArrivalCityTextView;
    private TextView mDeparturePlaceTextView;
    private TextView mArrivalPlaceTextView;
    private TextView mDepartureDateTextView;
    private TextView mDepartureTimeTextView;
    private TextView mBusCompanyNameTextView;
    private TextView mBusClassNameTextView;
    private TextView mPassengerNameTextView;

    /**
     * TMM passenger-list format: names joined by "~" and padded with "0" entries up to six slots.
     */
    private static final String TMM_PASSENGER_SEPARATOR = "~";
    private static final int MAX_PASSENGER_COUNT = 6;
    private static final int TMM_PASSENGER_DEFAULT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Not cancelable, so the user cannot dismiss it while the save chain is still running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);

        // Expects the arguments set by newInstance; without them the getSerializable calls below
        // have no Bundle to read from.
        Bundle args = getArguments();
        mBank = (Bank) args.getSerializable(ARG_BANK);
        mPaymentMethod = (PaymentMethod) args.getSerializable(ARG_PAYMENT_METHOD);

        // Only the card flow needs a dollar rate. Setting 0 for the others satisfies the -1 check
        // in onFetchDataFinished, so they wait for two reports instead of three.
        if (mPaymentMethod == PaymentMethod.VISA_MASTER) {
            fetchDollar();
            mGivenPromotion = false;
        } else {
            mDollarRate = 0;
            mGivenPromotion = true;
        }

        // Rebuilds the menu so onCreateOptionsMenu reads the mGivenPromotion value just set.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Builds the fragment with its bank and payment method in the arguments, which onCreate needs.
     */
    public static final PaymentCommonFragment newInstance(Bank bank, PaymentMethod paymentMethod) {
        PaymentCommonFragment fragment = new PaymentCommonFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BANK, bank);
        args.putSerializable(ARG_PAYMENT_METHOD, paymentMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout serves every payment method; setTitle and the update methods show or hide its
        // parts.
        View rootView = inflater.inflate(R.layout.fragment_payment_otc, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPaymentNoticeTextView = (TextView) view.findViewById(R.id.payment_fee_notice);

        // Must run after mPaymentNoticeTextView is bound, because it sets that view's text and
        // visibility. It also fills mPaymentMethodStr before any save can start.
        setTitle();

        mLoadingContainer = (FrameLayout) view.findViewById(R.id.loading_progress_container);

        // The price is shown only once mSeatCount is non-zero, and that happens only at the end of
        // this method, after every view below is bound.
        fetchTicketPrice();

        mPassengerNameTextView = (TextView) view.findViewById(R.id.txt_payment_passenger_name);

        mBusCompanyNameTextView = (TextView) view.findViewById(R.id.txt_payment_bus_name);
        mBusClassNameTextView = (TextView) view.findViewById(R.id.txt_payment_bus_class_name);
        mDepartureCityTextView = (TextView) view.findViewById(R.id.txt_payment_from_name);
        mArrivalCityTextView = (TextView) view.findViewById(R.id.txt_payment_to_name);
        mDeparturePlaceTextView = (TextView) view.findViewById(R.id.txt_payment_from_terminal_name);
        mArrivalPlaceTextView = (TextView) view.findViewById(R.id.txt_payment_to_terminal_name);
        mDepartureDateTextView = (TextView) view.findViewById(R.id.txt_payment_dep_date);
        mDepartureTimeTextView = (TextView) view.findViewById(R.id.txt_payment_dep_time);

        mSeatNumberTextView = (TextView) view.findViewById(R.id.txt_payment_ticket_name);
        mTicketPriceTextView = (TextView) view.findViewById(R.id.txt_payment_ticket_price);
        mTotalAmountTextView = (TextView) view.findViewById(R.id.txt_total_amount_payment);
        mTicketsPriceContainer = (GridLayout) view.findViewById(R.id.payment_tickets_price_container);

        mSeparatorView = view.findViewById(R.id.separator_width_match_parent);

        mTotalTicketsPriceTextView = (TextView) view.findViewById(R.id.payment_total_tickets_price);

        mProcessingFeeLabelTextView = (TextView) view.findViewById(R.id.payment_processing_fees_label);
        mProcessingFeeTextView = (TextView) view.findViewById(R.id.payment_processing_fees);

        mDiscountLabelTextView = (TextView) view.findViewById(R.id.payment_discount_label);
        mDiscountTextView = (TextView) view.findViewById(R.id.payment_discount);

        mConfirmButton = (Button) view.findViewById(R.id.btn_confirm);
        // Set once here, because the label depends only on mPaymentMethod, which is fixed in
        // onCreate.
        updateConfirmButtonText();
        mConfirmButton.setOnClickListener(this);

        // First passenger name and seat count of the pending booking details
        String selection = "deleted = ?";
        String[] selectionArgs = {"0"};
        // Ordered by _id, so the name shown belongs to the earliest added passenger. With no rows,
        // this source never reports, mSeatCount stays 0 and the loading overlay stays up.
        Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, selection, selectionArgs, "_id ASC");
        if (cursor != null && cursor.moveToFirst()) {
            String firstPassengerName = cursor.getString(cursor.getColumnIndex("passengerName"));
            mPassengerNameTextView.setText(firstPassengerName);
            // Every non-deleted row is one seat; for example, three passengers give mSeatCount 3.
            mSeatCount = cursor.getCount();
            onFetchDataFinished();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_payment_common, menu);
        MenuItem giftItem = menu.findItem(R.id.action_gift);
        // Hidden for VISA_MASTER, so the promotion path, whose discount formula is in kyat, is
        // reached only for kyat totals.
        giftItem.setVisible(mGivenPromotion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three items handled here; anything else goes to the default
        // handling.
        boolean handle = true;

        int id = item.getItemId();

        if (id == R.id.action_call_support) {
            Utils.callSupportCenter(getActivity());
        } else if (id == android.R.id.home) {
            getActivity().finish();
        } else if (id == R.id.action_gift) {
            showPromotionalCodeInputDialog();
        } else {
            handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    // Shows a dialog to enter a promotion code
    private void showPromotionalCodeInputDialog() {
        // Inflated without a parent because the dialog's setView attaches it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_promotional_code_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.promotional_code_editText);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_promotional_code)
                .setMessage(R.string.promotional_code_message)
                .setView(view)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The code is sent exactly as typed, with no trimming or case change; the
                        // Parse query below matches it exactly.
                        String code = editText.getText().toString();
                        fetchPromotion(code);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        dialog.show();
    }

    /**
     * Looks up the typed code on Parse and, when found with a positive count, applies its
     * percentage as a discount. The breakdown and total are then redrawn; every outcome dismisses
     * the local progress dialog and shows a toast.
     */
    private void fetchPromotion(String code) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Checking promotion code ...");
        dialog.show();
        mPromotionCodeParseQuery = ParseQuery.getQuery(PromotionCode.class);
        // Only the first match is used if several promotion records share the code.
        mPromotionCodeParseQuery.whereEqualTo("code", code);
        mPromotionCodeParseQuery.findInBackground(new FindCallback<PromotionCode>() {
            @Override
            public void done(List<PromotionCode> list, ParseException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        mPromotionCode = list.get(0);
                        // A count of 0 or less is reported to the user as expired.
                        if (mPromotionCode.getCount() > 0) {
                            int discountPercent = mPromotionCode.getPercentage();
                            String discountLabel = String.format(getResources().getString(R.string.discount_label), mPromotionCode.getPercentage());
                            // Computed from mTotalTicketsPrice, which updateViews sets; before the
                            // prices load it is 0, and so is the discount. For example, 45000 ks
                            // at 10 percent gives 4500.
                            mDiscount = mTotalTicketsPrice * discountPercent / 100;
                            // The cast drops the fraction for display only, so 4499.5 is shown as
                            // 4499 while mDiscount keeps the full value for the total.
                            String discountString = String.format(getResources().getString(R.string.discount), (int) mDiscount);

                            Toast.makeText(getActivity(), "Congratulation! Your promotion code got " + mPromotionCode.getPercentage() + "% discount.", Toast.LENGTH_LONG).show();
                            mDiscountLabelTextView.setText(discountLabel);
                            mDiscountTextView.setText(discountString);

                            // Shows the breakdown grid even when no processing fee applies, so the
                            // discount line has a visible container.
                            updatePriceCalculationViews(true);
                            updateDiscountViews(true);
                            // Recomputes the kyat total with the discount subtracted.
                            updateTotalAmountView();

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d(TAG, "Promotion Code is Expired!");
                            doToast("Sorry! Your promotion code is expired.");
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(TAG, "Sorry! Your promotion code is invalid!");
                        doToast("Sorry! Your promotion code is invalid.");
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e(TAG, "ParseException: " + e.getMessage());
                    doToast("Sorry, something went wrong. Please, try again!");
                }
            }
        });
    }

    private void fetchTicketPrice() {
        SharedPreferences prefsTicketInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        // The trip id comes from the "ticketinfo" preferences written earlier in the booking flow.
        String tripId = prefsTicketInfo.getString("trip_id", null);
        mTripParseQuery = new ParseQuery<>("Trip");

        mTripParseQuery.getInBackground(tripId, new GetCallback<Trip>() {
            @Override
            public void done(Trip trip, ParseException e) {
                // On failure the price stays null, so the gate stays closed; with all other
                // sources reported, the error toast then appears.
                if (e == null) {
                    mTicketPriceString = trip.getPrice();
                    mProcessingFee = trip.getProcessingFee();
                } else {
                    e.printStackTrace();
                    mTicketPriceString = null;
                    mProcessingFee = 0;
                }
                // Reports in both branches, so the finished count still advances when the lookup
                // fails.
                onFetchDataFinished();
            }
        });
    }

    private void fetchDollar() {
        mExchangeRateParseQuery = ParseQuery.getQuery("ExchangeRate");
        // Sorted newest first, so getFirstInBackground returns the most recently created rate.
        mExchangeRateParseQuery.orderByDescending("createdAt");
        mExchangeRateParseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject exchangeRateParseObject, ParseException e) {
                if (e == null) {
                    try {
                        // The rate is stored as text and must parse as a whole number. A value
                        // such as "1350.5" raises NumberFormatException, the rate becomes -1 and
                        // rendering is blocked.
                        mDollarRate = Integer.parseInt(exchangeRateParseObject.getString("Rate"));
                        // Saved through PrefUtils only after a successful parse.
                        PrefUtils.setLastExchange(getActivity(), mDollarRate);
                    } catch (NumberFormatException e1) {
                        mDollarRate = -1;
                    }
                } else {
                    e.printStackTrace();
                    mDollarRate = -1;
                }
                onFetchDataFinished();
            }
        });
    }

    /**
     * Called once by each data source. It renders only when the price, the rate and the seat count
     * are all present, so the last arrival does the work. Example for VISA_MASTER: seat count (1),
     * trip (2), rate (3), and rendering happens at 3 if all three are valid.
     */
    private void onFetchDataFinished() {
        mLoadDataFinishedCount++;
        if (mTicketPriceString != null && mDollarRate != -1 && mSeatCount != 0) {

            try {
                // Callbacks can arrive after the fragment is detached; isAdded keeps them from
                // touching resources or views then.
                if (isAdded()) {
                    // A non-numeric price string throws here and leads to the toast below instead
                    // of rendering.
                    mTicketPrice = Double.parseDouble(mTicketPriceString);
                    updateViews();
                    mLoadingContainer.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Sorry, Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The seat count, the trip and, for cards, the exchange rate have each reported.
            if (mLoadDataFinishedCount == (mPaymentMethod == PaymentMethod.VISA_MASTER ? 3 : 2)) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Sorry, Something went wrong!!! Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void updateViews() {
        // Trip labels come from "TripInfo" and seat labels from "ticketinfo", two separate
        // preference files filled before this screen.
        SharedPreferences prefsTicketInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        SharedPreferences prefsTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);

        mBusCompanyNameTextView.setText(prefsTripInfo.getString("bus_company", null));
        mBusClassNameTextView.setText(prefsTripInfo.getString("bus_class", null));
        mDepartureCityTextView.setText(prefsTripInfo.getString("from", null));
        mArrivalCityTextView.setText(prefsTripInfo.getString("to", null));
        mDeparturePlaceTextView.setText(prefsTripInfo.getString("from_terminal", null));
        mArrivalPlaceTextView.setText(prefsTripInfo.getString("to_terminal", null));

        String departureDateString = Utils.getFriendlyDateString(prefsTripInfo.getString("departure_date", null));
        mDepartureDateTextView.setText(departureDateString);
        mDepartureTimeTextView.setText(prefsTripInfo.getString("deptime", null));

        mSeatNumberTextView.setText(prefsTicketInfo.getString("ticket_names", null));

        Double ticketPriceDouble = Double.parseDouble(mTicketPriceString);
        // US grouping gives comma thousands separators; 15000 is shown as "x 15,000 ks".
        mTicketPriceTextView.setText("x " + NumberFormat.getNumberInstance(Locale.US).format(ticketPriceDouble).toString() + " ks");
        // Example: 15000 ks times 3 seats gives 45000 ks.
        mTotalTicketsPrice = mTicketPrice * mSeatCount;

        // Passport holders pay a processing fee
        String selection = "doctype = ? and deleted = ?";
        String[] selectionArgs = {"PASSPORT", "0"};
        // Only non-deleted passport rows pay the fee; other document types add nothing.
        Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, selection, selectionArgs, null);
        int numberOfTicketNeedToPayProcessingFee = cursor.getCount();

        if (mPaymentMethod == PaymentMethod.VISA_MASTER) {
            // The card path converts everything to dollars and sets mTotalAmount itself.
            processDollarRate(mTotalTicketsPrice, numberOfTicketNeedToPayProcessingFee);
        } else {
            mTotalTicketsPriceTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(mTotalTicketsPrice).toString() + " ks");

            // Example: 2 passport holders times a 1000 ks fee gives 2000 ks, and with no discount
            // the total becomes 45000 + 2000 = 47000 ks.
            mProcessingFees = numberOfTicketNeedToPayProcessingFee * mProcessingFee;
            String processingFeeStr = NumberFormat.getNumberInstance(Locale.US).format(mProcessingFees).toString() + " ks";
            mProcessingFeeTextView.setText(processingFeeStr);
            updateTotalAmountView();
        }

        // The breakdown is shown only when a fee applies; a later discount in fetchPromotion shows
        // it as well.
        if (numberOfTicketNeedToPayProcessingFee > 0) {
            updatePriceCalculationViews(true);
            updateProcessingFeeViews(true);
        } else {
            updatePriceCalculationViews(false);
            updateProcessingFeeViews(false);
        }
    }

    /**
     * GONE hides the grid and separator without leaving space for them.
     */
    private void updatePriceCalculationViews(boolean show) {
        if (show) {
            mTicketsPriceContainer.setVisibility(View.VISIBLE);
            mSeparatorView.setVisibility(View.VISIBLE);
        } else {
            mTicketsPriceContainer.setVisibility(View.GONE);
            mSeparatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the processing-fee label and value together, so they never disagree.
     */
    private void updateProcessingFeeViews(boolean show) {
        if (show) {
            mProcessingFeeLabelTextView.setVisibility(View.VISIBLE);
            mProcessingFeeTextView.setVisibility(View.VISIBLE);
        } else {
            mProcessingFeeLabelTextView.setVisibility(View.GONE);
            mProcessingFeeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the discount label and value together; only fetchPromotion calls it, with
     * true.
     */
    private void updateDiscountViews(boolean show) {
        if (show) {
            mDiscountLabelTextView.setVisibility(View.VISIBLE);
            mDiscountTextView.setVisibility(View.VISIBLE);
        } else {
            mDiscountLabelTextView.setVisibility(View.GONE);
            mDiscountTextView.setVisibility(View.GONE);
        }
    }

    private void updateConfirmButtonText() {
        // Both card methods go to PaymentProcessActivity, where payment happens right away; the
        // other methods only confirm the booking here.
        if (mPaymentMethod == PaymentMethod.MPU || mPaymentMethod == PaymentMethod.VISA_MASTER) {
            mConfirmButton.setText("Pay Now");
        } else {
            mConfirmButton.setText("Confirm");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener.
        switch (v.getId()) {
            case R.id.btn_confirm:
                saveBookingToParse();
                break;
        }
    }

    /**
     * Create Booking, Booking Detail, Payment Objects
     * Save to local and parse.com
     */
    private void saveBookingToParse() {
        // The isShowing check avoids showing the dialog a second time when confirm is pressed
        // again after an error.
        if (getActivity() != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("Processing ... ");
            mProgressDialog.show();
        }

        String SELECTIONS = "dirty=?";
        String[] SELECTIONS_ARGS = {"1"};
        // A dirty row is a local booking not yet stored on Parse; only the first one found is
        // used.
        Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingProvider.CONTENT_URI, null, SELECTIONS, SELECTIONS_ARGS, null);

        if (cursor != null && cursor.moveToFirst()) {
            String discount = cursor.getString(cursor.getColumnIndex("discount"));
            String grandTotal = cursor.getString(cursor.getColumnIndex("grandTotal"));
            String paymentStatus = cursor.getString(cursor.getColumnIndex("status"));
            String pickupLocation = cursor.getString(cursor.getColumnIndex("pickupLocation"));
            final String tripId = cursor.getString(cursor.getColumnIndex("tripId"));
            final Booking booking = new Booking();

            // A signed-in passenger's id is read from the "com.torlazo.myticketmanager"
            // preferences; a guest booking gets no passenger id.
            if (PrefUtils.hasUserLoggedIn(getActivity())) {
                SharedPreferences myTicketPrefs = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
                String currentUserId = myTicketPrefs.getString("objectId", "");
                booking.setPassengerId(currentUserId);
            }

            // Taken once, so the Booking, the preferences and the TMM dates all carry the same
            // instant.
            mBookingDate = System.currentTimeMillis();
            booking.setBookingDate(new Date(mBookingDate));
            // In dollars for VISA_MASTER and in kyat otherwise, matching what the summary shows.
            booking.setTotalPrice(String.valueOf(mTotalAmount));


            // Null columns are skipped, which leaves those Booking fields unset rather than set to
            // null.
            if (discount != null) {
                booking.setDiscount(discount);
            }
            if (grandTotal != null) {
                booking.setGrandTotal(grandTotal);
            }

            if (paymentStatus != null) {
                booking.setPaymentStatus(paymentStatus);
            }
            if (pickupLocation != null) {
                booking.setPicketLocation(pickupLocation);
            }
            if (tripId != null) {
                booking.setTripId(tripId);
            }


            // A signed-in user owns the Booking; in both cases anyone may read it.
            ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
            groupACL.setPublicReadAccess(true);
            // A guest has no user to own it: the ticket screen saves its serial number on it later.
            groupACL.setPublicWriteAccess(ParseUser.getCurrentUser() == null);
            booking.setACL(groupACL);

            booking.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    // Results that arrive after the activity is gone or finishing are ignored,
                    // along with the dialog.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (e == null) {
                            mBookingId = booking.getObjectId();

                            // Clears the dirty flag on the local rows for this trip, so a later
                            // confirm does not create a second Booking.
                            clearDirty(booking.getTripId().getObjectId(), mBookingId);

                            Log.e(TAG, " # # # # # # Save Booking Success # # # # # # ");

                            // Save booking id and booking date to the trip info preferences
                            SharedPreferences prefsTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorTripInfo = prefsTripInfo.edit();

                            editorTripInfo.putString("booking_id", mBookingId);
                            editorTripInfo.putLong("booking_date", mBookingDate);
                            // commit writes synchronously, so the id and date are stored before
                            // the next save step begins.
                            editorTripInfo.commit();

                            savePaymentToParse(booking.getObjectId());
                        } else {
                            Log.e("TicketDetail", "Booking save err" + e.toString());
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "Sorry, Something went wrong. Save Booking Error." + "\nPlease try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // No dirty booking is left, meaning it was saved earlier in this instance; the detail
            // rows are saved against the id kept in mBookingId.
            saveBookingDetailToParse(mBookingId);
        }
    }

    /**
     * Updates every local booking row for the trip, not just one, storing the Parse id and marking
     * each row clean. A log line is written when at least one row changed.
     */
    private void clearDirty(String tripid, String bookingid) {
        String selection = "tripId=?";
        String[] selectionArgs = {tripid};

        ContentValues cv = new ContentValues();
        cv.put("parseId", bookingid);
        cv.put("dirty", 0);

        int id = getActivity().getContentResolver().update(GoBusProviderData.DummyBookingProvider.CONTENT_URI, cv, selection, selectionArgs);
        if (id > 0) {
            Log.d(TAG, " Update DummyBooking Success");
        }
    }

    /**
     * Records the payment method against the saved booking. On success it moves on to the
     * passenger details; on failure it dismisses the dialog and shows a toast.
     */
    private void savePaymentToParse(final String bookingId) {
        Payment payment = new Payment();
        payment.setBookingId(bookingId);
        payment.setNote(mPaymentMethodStr);
        payment.setPaymentType(mPaymentMethodStr);

        // Anyone may read the Payment, but no one gets public write access.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(false);
        payment.setACL(acl);
        payment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e == null) {
                    Log.e(TAG, " # # # # # # Save Payment Success # # # # # # ");
                    saveBookingDetailToParse(bookingId);
                } else {
                    Log.e("payment save error : ", "" + e.getMessage());
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "Sorry, Something went wrong. Update Payment Method error." + "\nPlease try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Walks every dirty passenger row. Deleted rows are removed remotely, when they have a Parse
     * id, and locally; live rows become BookingDetail objects whose seats are then marked booked.
     * Completion is counted through mProgressCount against the total number of dirty rows.
     */
    private void saveBookingDetailToParse(final String bookingId) {
        String SELECTIONS_ARGS[] = {"1"};
        // Kept open and final because the seat callbacks read its count after the loop ends.
        final Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, "dirty=?", SELECTIONS_ARGS, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int isDelete = cursor.getInt(cursor.getColumnIndex("deleted"));
                // A deleted row counts toward completion right away, because no seat save follows
                // it.
                if (isDelete == 1) {
                    mProgressCount++;

                    final String parseid = cursor.getString(cursor.getColumnIndex("parseid"));
                    if (parseid != null) {
                        BookingDetail bookingDetails = ParseObject.createWithoutData(BookingDetail.class, parseid);
                        bookingDetails.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                String SELECTIONS = "deleted=?";
                                String[] SELECTIONS_ARGS = {"1"};
                                // Runs whatever the delete result is, and removes every locally
                                // deleted row, not only the current one.
                                long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, SELECTIONS, SELECTIONS_ARGS);
                                Log.e("Delete BD : ", " > " + id);
                            }
                        });
                    } else {
                        // A row that never reached Parse only needs the local delete.
                        String SELECTIONS = "deleted=?";
                        String[] DELETE_SELECTIONS_ARGS = {"1"};
                        long id = getActivity().getContentResolver().delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, SELECTIONS, DELETE_SELECTIONS_ARGS);
                        Log.e("Delete BD : ", " > " + id);
                    }
                } else {


                    final String ticketId = cursor.getString(cursor.getColumnIndex("TicketId"));

                    final String user_name = cursor.getString(cursor.getColumnIndex("passengerName"));
                    final String user_doc_type = cursor.getString(cursor.getColumnIndex("doctype"));
                    final String user_nrc = cursor.getString(cursor.getColumnIndex("passengerNrc"));
                    final String phoneNo = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                    final String email = cursor.getString(cursor.getColumnIndex("email"));
                    final BookingDetail bookingDetials = new BookingDetail();

                    bookingDetials.setBookingId(bookingId);
                    bookingDetials.setTicketId(ticketId);
                    bookingDetials.setPassengerName(user_name);
                    bookingDetials.setPassengerDOCType(user_doc_type);
                    bookingDetials.setPassengerNRIC(user_nrc);
                    // The QR payload is the booking id, so every passenger on the booking shares
                    // it.
                    bookingDetials.setQRData(bookingId);

                    if (email != null) {
                        bookingDetials.setEmail(email);
                    }
                    if (phoneNo != null) {
                        bookingDetials.setPhoneNumber(phoneNo);
                    }

                    // A signed-in user owns each detail row; a guest's row gets an ACL built with
                    // no owner.
                    ParseACL groupACL = ParseUser.getCurrentUser() != null ? new ParseACL(ParseUser.getCurrentUser()) : new ParseACL();
                    bookingDetials.setACL(groupACL);

                    bookingDetials.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (getActivity().isFinishing()) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                            } else {

                                if (e == null) {


                                    // The second put on "parseid" replaces the first, so the row
                                    // ends up holding the detail's object id.
                                    ContentValues cv = new ContentValues();
                                    cv.put("parseid", bookingId);
                                    cv.put("dirty", 0);
                                    cv.put("parseid", bookingDetials.getObjectId());

                                    String SElECTIONS = "TicketId=?";
                                    String SELECTIONS_ARGS[] = {ticketId};

                                    // Matched by TicketId, which clears this passenger's dirty
                                    // flag, so a retry skips rows already saved.
                                    long l = getActivity().getContentResolver().update(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, cv, SElECTIONS, SELECTIONS_ARGS);

                                    // Mark the seat as booked
                                    ParseQuery<Ticket_Seat> ticktQuery = ParseQuery.getQuery(Ticket_Seat.class);
                                    // Loads the seat through the ticket pointer stored on the
                                    // detail just saved.
                                    ticktQuery.getInBackground(bookingDetials.getTicketId().getObjectId(),
                                            new GetCallback<Ticket_Seat>() {
                                                @Override
                                                public void done(Ticket_Seat ticket_seat, ParseException e) {

                                                    if (e == null) {

                                                        ticket_seat.setTicketStatus("book");

                                                        ticket_seat.saveInBackground(new SaveCallback() {
                                                            @Override
                                                            public void done(ParseException e) {

                                                                if (e == null) {
                                                                    // The target is every dirty row, deleted ones
                                                                    // included. Example: 4 rows with 1 deleted give 1 at
                                                                    // once plus 3 seat saves, and the third seat save
                                                                    // reaches 4 and finishes.
                                                                    saveFinished(cursor.getCount());
                                                                } else {
                                                                    Log.e(TAG, " Seat Save Error > " + e.getMessage());
                                                                    if (mProgressDialog.isShowing()) {
                                                                        mProgressDialog.dismiss();
                                                                    }
                                                                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                                                }

                                                            }
                                                        });
                                                    } else {

                                                        Log.e(TAG, "get seat error : " + e.getMessage());
                                                        if (mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                } else {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            } while (cursor.moveToNext());
        } else {
            // Nothing is dirty, so the booking is finished without waiting for any callbacks.
            saveFinished();
        }
    }

    /**
     * Used when no rows need saving; it finishes right away.
     */
    private void saveFinished() {
        onSaveFinished();
    }

    /**
     * Finishes only when the running count equals the expected total, so it proceeds exactly once,
     * on the last seat save.
     */
    private void saveFinished(int progress) {
        mProgressCount++;
        if (progress == mProgressCount) {
            onSaveFinished();
        }
    }

    private void onSaveFinished() {
        SharedPreferences prefsTicketInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTicketInfo = prefsTicketInfo.edit();
        // Stores the total as text. For example, a kyat total of 47000.0 is written as "47000.0".
        editorTicketInfo.putString("ticket_prices", String.valueOf(mTotalAmount));
        if (mPaymentMethod == PaymentMethod.VISA_MASTER) {
            // The dollar amount in cents, rounded; for example, 32.257 becomes 3226.
            editorTicketInfo.putString("ticket_dollar_prices", String.valueOf(Math.round(mTotalAmount * 100)));
        }
        editorTicketInfo.commit();

        // Starting from zero again lets a later confirm count its rows correctly.
        mProgressCount = 0; //reset progress count

        // For TMM the dialog stays up with a new message until the server replies; every other
        // method closes it and moves on.
        if (mPaymentMethod == PaymentMethod.TMM) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("Getting True Money Ref No ...");
            }
            postGoBusTmm();
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            confirm();
        }
    }

    /**
     * Hands the fetched rate to the dollar renderer.
     */
    private void processDollarRate(double totalTicketPriceDouble, int numberOfTicketNeedToPayProcessingFee) {
        updateViewWithDollar(totalTicketPriceDouble, numberOfTicketNeedToPayProcessingFee, mDollarRate);
    }

    /**
     * Converts kyat to dollars with the integer rate and shows them. Example: 45000 ks at 1500
     * gives 30.00; a 1500 ks fee gives 1.00 each, so 2 passports add 2.00 and the total is 32.00.
     * No promotion discount is applied on this path.
     */
    private void updateViewWithDollar(double totalTicketPriceDouble, int numberOfTicketNeedToPayProcessingFee, int dollarRate) {
        Double totalTicketDollarPriceDouble = totalTicketPriceDouble / dollarRate;
        // The pattern always shows at least two integer digits and two decimals, so 5.5 is shown
        // as "05.50$".
        DecimalFormat userFriendlyDollarFormat = new DecimalFormat("00.00$");
        double processingFeeDollar = (double) mProcessingFee / dollarRate;
        mTotalTicketsPriceTextView.setText(userFriendlyDollarFormat.format(totalTicketDollarPriceDouble));

        double processingFee = processingFeeDollar * numberOfTicketNeedToPayProcessingFee;
        String processingFeeStr = userFriendlyDollarFormat.format(processingFee);
        mProcessingFeeTextView.setText(processingFeeStr);

        mTotalAmount = totalTicketDollarPriceDouble + processingFee;
        String totalAmountStr = userFriendlyDollarFormat.format(mTotalAmount);
        mTotalAmountTextView.setText(totalAmountStr);

        // The loading overlay is hidden here and again by onFetchDataFinished; hiding it twice
        // does no harm.
        mLoadingContainer.setVisibility(View.GONE);
    }

    private void updateTotalAmountView() {
        // Kyat only: tickets plus fees minus discount, e.g. 45000 + 2000 - 4500 = 42500 ks.
        mTotalAmount = mTotalTicketsPrice + mProcessingFees - mDiscount;
        // US grouping, so 42500 is shown as "42,500 ks".
        String totalAmountStr = NumberFormat.getNumberInstance(Locale.US).format(mTotalAmount).toString() + " ks";
        mTotalAmountTextView.setText(totalAmountStr);
    }

    private void confirm() {
        // TMM has no case because onSaveFinished sends it to postGoBusTmm instead; any other
        // method not listed does nothing.
        switch (mPaymentMethod) {
            case MPU:
                startPayAtMpuActivity();
                break;
            case VISA_MASTER:
                startPayAtVisaMasterActivity();
                break;
            case OTC:
                startPayAtOtcActivity();
                break;
            case MOBILE_BANKING:
                startPayAtMobileBankingActivity();
                break;
            case ODD:
                startPayAtOddActivity();
                break;
        }
    }

    private void setTitle() {
        StringBuilder sb = new StringBuilder();
        // Puts the bank name first and sets mPaymentMethodStr to the bank, before the method is
        // added.
        switch (mBank) {
            case AGD:
                sb.append(getResources().getString(R.string.bank_agd));
                mPaymentMethodStr = String.valueOf(Bank.AGD);
                break;
            case CB:
                sb.append(getResources().getString(R.string.bank_cb));
                mPaymentMethodStr = String.valueOf(Bank.CB);
                break;
            case UAB:
                sb.append(getResources().getString(R.string.bank_uab_short));
                mPaymentMethodStr = String.valueOf(Bank.UAB);
                break;
        }
        // The separator is dropped again by the cases below that start a new builder.
        sb.append(" - ");
        switch (mPaymentMethod) {
            case MPU:
                // Card and TMM titles leave out the bank, so a new builder discards the bank name
                // and separator.
                sb = new StringBuilder();
                sb.append(getResources().getString(R.string.title_activity_payment_mpu_cards));
                mPaymentNoticeTextView.setVisibility(View.INVISIBLE);
                mPaymentMethodStr = "MPU";
                break;
            case VISA_MASTER:
                sb = new StringBuilder();
                sb.append(getResources().getString(R.string.title_activity_payment_credit_cards));
                mPaymentNoticeTextView.setVisibility(View.INVISIBLE);
                mPaymentMethodStr = "Credit Card";
                break;
            case OTC:
                sb.append(getResources().getString(R.string.over_the_counter));
                mPaymentNoticeTextView.setText(getResources().getString(R.string.otc_payment_notice));
                mPaymentNoticeTextView.setVisibility(View.VISIBLE);
                // The suffix is added to the bank name set above, so the note reads as bank, dash,
                // method.
                mPaymentMethodStr += "-OTC";
                break;
            case MOBILE_BANKING:
                sb.append(getResources().getString(R.string.mobile_banking));
                mPaymentNoticeTextView.setText(getResources().getString(R.string.mobile_banking_payment_notice));
                mPaymentNoticeTextView.setVisibility(View.INVISIBLE);
                mPaymentMethodStr += "-Mobile Banking";
                break;
            // ODD leaves the notice view as the layout defines it.
            case ODD:
                sb.append(getResources().getString(R.string.online_direct_debit));
                mPaymentMethodStr += "-ODD";
                break;
            case TMM:
                sb = new StringBuilder();
                sb.append(getResources().getString(R.string.title_activity_payment_true_money));
                mPaymentNoticeTextView.setVisibility(View.INVISIBLE);
                mPaymentMethodStr = "True Money";
                break;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(sb.toString());
    }

    /**
     * Uses up the promotion, if one was applied, before opening the OTC screen with the bank under
     * the "bank" key.
     */
    private void startPayAtOtcActivity() {
        decreasePromotionCount();
        Intent intent = new Intent(getActivity(), PayAtOtcActivity.class)
                .putExtra("bank", mBank);
        startActivity(intent);
    }

    /**
     * Same as OTC, but opens the mobile-banking screen; the extra key must match what that
     * activity reads.
     */
    private void startPayAtMobileBankingActivity() {
        decreasePromotionCount();
        Intent intent = new Intent(getActivity(), PayAtMobileBankingActivity.class)
                .putExtra("bank", mBank);
        startActivity(intent);
    }

    /**
     * Posts the booking to the TMM endpoint to obtain a reference number. Trip details come from
     * the preferences and the amount and ids from the fields. A "Success" status with "tmmRefNo"
     * opens the TMM pay screen; any other reply only closes the dialog.
     */
    private void postGoBusTmm() {
        SharedPreferences prefsTicketInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        SharedPreferences prefsTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);

        String busCompany = prefsTripInfo.getString("bus_company", null);
        String busClass = prefsTripInfo.getString("bus_class", null);
        String departureCity = prefsTripInfo.getString("from", null);
        String arrivalCity = prefsTripInfo.getString("to", null);
        String departureDate = prefsTripInfo.getString("departure_date", null);
        // Dates are computed before the request is built so that the anonymous request class can
        // capture them as finals.
        final String departureDateTmmFormatStr = getTmmFormatDateStr(Utils.getDateFromDb(departureDate));
        final String bookingDateTmmFormatStr = getTmmFormatDateStr(new Date(mBookingDate));
        String departureTime = prefsTripInfo.getString("deptime", null);
        String seatNumber = prefsTicketInfo.getString("ticket_names", null);

        StringRequest tmmRequest = new StringRequest(Request.Method.POST,
                "https://bus-booking.example/check/payment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = "";
                            if (jsonObject.has("serviceStatus")) {
                                status = jsonObject.getString("serviceStatus");
                            }

                            // An empty or missing status matches nothing, so no screen opens and
                            // no error toast is shown for it.
                            if (status.equalsIgnoreCase("Success")) {
                                if (jsonObject.has("tmmRefNo")) {
                                    String tmmRefNo = jsonObject.getString("tmmRefNo");
                                    startPayAtTrueMoney(tmmRefNo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Sorry, Internal server error!\nPlease try again.", Toast.LENGTH_SHORT).show();
                        }

                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "Sorry, Cann't connect to Server.\nPlease try again.", Toast.LENGTH_SHORT).show();
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.e(PaymentCommonFragment.class.getSimpleName(), "VolleyError: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", mBookingId);
                // The same kyat total that was shown and saved.
                params.put("amount", String.valueOf(mTotalAmount));
                params.put("expiry_date", getTmmExpiryDateStr(mBookingDate));
                params.put("booking_date", bookingDateTmmFormatStr);
                params.put("trip", departureCity + "-" + arrivalCity);
                params.put("trip_date", departureDateTmmFormatStr);
                params.put("trip_time", departureTime);
                params.put("bus", busCompany);
                params.put("bus_class", busClass);
                params.put("seats", seatNumber);

                String selection = "deleted = ?";
                String[] selectionArgs = {"0"};
                Cursor cursor = getActivity().getContentResolver().query(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, selection, selectionArgs, "_id ASC");
                String passengers = "";
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Example: passengers Ann and Bo give "Ann~Bo~" here, then padding adds
                        // four "0~" entries, and the trim leaves "Ann~Bo~0~0~0~0".
                        passengers += cursor.getString(cursor.getColumnIndex("passengerName"));
                        passengers += TMM_PASSENGER_SEPARATOR;
                    } while (cursor.moveToNext());

                    // Pad the list up to MAX_PASSENGER_COUNT entries
                    int zeroCount = MAX_PASSENGER_COUNT - cursor.getCount();
                    // Six or more passengers give no padding, so the list carries every name.
                    if (zeroCount > 0) {
                        for (int i = 0; i < zeroCount; i++) {
                            passengers += TMM_PASSENGER_DEFAULT + TMM_PASSENGER_SEPARATOR;
                        }
                    }

                    // Remove last '~' character
                    passengers = passengers.substring(0, passengers.length() - 1);
                }
                // With no passenger rows the value sent is an empty string.
                params.put("passengers", passengers);

                return params;
            }
        };

        int socketTimeout = 60000; // 60 seconds
        // A 60 second timeout, with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        tmmRequest.setRetryPolicy(policy);
        // Sent through the application-wide Volley queue.
        GoBusApplication.getInstance().addToRequestQueue(tmmRequest);
    }

    private void startPayAtVisaMasterActivity() {
        // The card screen gets the method as an extra; it does not call decreasePromotionCount
        // because promotions are not offered for cards.
        Intent intent = new Intent(getActivity(), PaymentProcessActivity.class)
                .putExtra("extra.payment_methods", PaymentMethod.VISA_MASTER);
        startActivity(intent);
    }

    private void startPayAtOddActivity() {
        decreasePromotionCount();
        Intent intent = new Intent(getActivity(), PayAtOddActivity.class)
                .putExtra("extra_bank", mBank);
        startActivity(intent);
    }

    private void startPayAtTrueMoney(String tmmRefNo) {
        decreasePromotionCount();
        Intent intent = new Intent(getActivity(), PayAtTmmActivity.class)
                .putExtra("tmm_ref_no", tmmRefNo);
        startActivity(intent);
    }

    private void startPayAtMpuActivity() {
        // MPU shares PaymentProcessActivity with the card method; the extra tells them apart.
        decreasePromotionCount();
        Intent intent = new Intent(getActivity(), PaymentProcessActivity.class)
                .putExtra("extra.payment_methods", PaymentMethod.MPU);
        startActivity(intent);
    }

    private void doToast(String toast) {
        // Used by Parse callbacks, which may arrive after the fragment is detached; isAdded
        // suppresses the toast then.
        if (isAdded()) {
            Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no promotion code was looked up. Otherwise it starts DecreasePromoService
     * with the code's object id and the count read at lookup time.
     */
    private void decreasePromotionCount() {
        if (mPromotionCode != null) {
            Intent intent = new Intent(getActivity(), DecreasePromoService.class);
            intent.putExtra("extra_promo_code_id", mPromotionCode.getObjectId());
            intent.putExtra("extra_promo_count", mPromotionCode.getCount());

            getActivity().startService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new countdown starts on every resume and is stopped in onPause, so only one runs while
        // the screen is visible.
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity());
        mCountDownUtils.startCountDown();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCountDownUtils.stopCountDown();
    }

    /**
     * Replaces the running countdown with a fresh one after a seat status change.
     */
    public void onSeatStatusUpdated() {
        mCountDownUtils.stopCountDown();
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity());
        mCountDownUtils.startCountDown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the exchange-rate lookup from onCreate is cancelled; the other queries are not.
        if (mExchangeRateParseQuery != null) {
            mExchangeRateParseQuery.cancel();
        }
    }

    private String getTmmFormatDateStr(Date date) {
        // Pattern year-month-day, used for both the booking and trip dates sent to TMM.
        SimpleDateFormat tmmDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = tmmDateFormat.format(date);
        return dateStr;
    }

    // Payment expires one hour after booking
    private String getTmmExpiryDateStr(long bookingDate) {
        // The calendar uses the device's default time zone, as does the formatter that follows.
        // The amount and unit added come from Constants.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bookingDate);
        calendar.add(OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT, OFFLINE_PAYMENT_EXPIRE_TIME);
        return getTmmExpiryFormatDateStr(calendar.getTime());
    }

    private String getTmmExpiryFormatDateStr(Date date) {
        // Like the plain date format but with the time added after a dash, in 24-hour form.
        SimpleDateFormat tmmDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String dateStr = tmmDateFormat.format(date);
        return dateStr;
    }
}
