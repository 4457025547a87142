/*
 * Shows the details of one bus trip and a small seat map. The user picks seats in a separate
 * selector screen and a pickup point from a list, and each chosen seat is then checked with a
 * Parse cloud function before a local booking row is saved and passenger input opens.
 * fetchTripBusSeatInfo loads one Trip record and starts several Parse lookups from it in parallel.
 * Three flags let whichever of the company, class and seat replies arrives last draw the seat map
 * through classifySeatLayoutForShow, which picks a layout method by company name and class label.
 * Trip and ticket details are written to the "TripInfo" and "ticketinfo" preference files as they
 * arrive. The current selection lives in mSelectedSeatList, and a countdown helper watches those
 * seats between onResume and onPause.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.PickupPoint;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.model.pojo.SeatForShow;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.service.ClearSelectedSeatService;
import com.torlazo.gobus.ui.activity.PassengerInfoInputActivity;
import com.torlazo.gobus.ui.activity.SeatSelectorActivity;
import com.torlazo.gobus.ui.adapter.PickupPointAdapter;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;
import com.torlazo.gobus.utils.SeatUtils;
import com.torlazo.gobus.utils.Utils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Build it through newInstance so the trip id travels in the arguments bundle. Its fields are
 * shared by many nested asynchronous callbacks, which can finish in any order, so most fields may
 * still be null until their reply has come back.
 */
public class TicketDetailsFragment extends Fragment implements Constants {

    /**
     * Key under which newInstance stores the trip id and onCreate reads it back. Both sides must
     * use this same constant.
     */
    private static final String ARG_TRIP_ID = "arg.trip_id";
    private static final String TAG = TicketDetailsFragment.class.getSimpleName();

    private TextView txtTripTime, txtBusClass, txtBusCompnanyName, txtPrice, txtTotalSeats, txtSelectedSeatNo, txtTotalPrice, mHelpTextView;
    /**
     * strPrice is the per-seat price string from the Trip record. strprices is the total for the
     * current selection, as returned by the seat selector. strBusCompanyName and strBusClass
     * decide which seat layout classifySeatLayoutForShow draws, and strTotalSeats holds the text
     * shown as the seat count.
     */
    private String mTripId, strTripDepTime, strTripArrivalTime, strTotalSeats, strPrice, strBusCompanyName, strBusClass, strprices, strBusCompanyId, strBusCompanyImgurl;
    private GridLayout mSeatThumbnailGridLayout;
    /**
     * Stays null until a row of the pickup list is tapped. The continue button refuses to proceed
     * while it is null.
     */
    private String strPickUpPoint;
    private String strPickUpTime;
    private Button mContinueButton;

    /**
     * mSelectedSeatList holds the seats the user chose in the selector screen. mSeatByMyTicket
     * holds every seat of the trip built from the getSeatsOfTrip reply, and it is assigned only
     * when that reply has at least one seat.
     */
    private List<Seat> mSelectedSeatList, mSeatByMyTicket;
    /**
     * Maps seat object id to seat number so that cloud replies, which carry only ids, can be
     * turned into readable seat numbers in logs and in the conflict dialog. It is refilled on each
     * confirmation attempt.
     */
    private HashMap<String, String> mSeatIdSeatNoMaps;
    private ProgressDialog mProgressDialog;
    private ListView mPickupPointListView;
    /**
     * The last list drawn by a layout method, spaces and checked marks included. The seat grid
     * click hands it to the selector screen, and it is assigned only inside the layout methods.
     */
    private List<SeatForShow> mReadySeatListForShows;
    /**
     * Row count of the current layout. It is sent to the selector under the "column_count" extra
     * key.
     */
    private int mRowCount;

    private FrameLayout mLoadingProgressContainer;
    /**
     * Created in onResume and replaced in onSeatStatusUpdated. onPause and onSeatStatusUpdated
     * both dereference it, so they rely on onResume having run first.
     */
    private SeatExpireNoticeCountDownUtils mCountDownUtils;

    /**
     * Request code that lets onActivityResult accept only results coming back from
     * SeatSelectorActivity.
     */
    private static final int REQUEST_CODE_SEAT = 1;
    private SharedPreferences mSharedPreferences, mSharedPreferencesTripInfo, mSharedPreferencesTikcetInfo;
    /**
     * The editors are recreated with edit() right before most write blocks, and each block ends in
     * commit(), so every batch of keys is written synchronously as one unit.
     */
    private SharedPreferences.Editor mEditor, mEditorTripInfo, mEditorTicketInfo;

    ParseQuery<ParseObject> locationQueryObject;
    ParseQuery<ParseObject> toLocationQueryObject;
    ParseQuery<ParseObject> fromCityQueryObject, alternateLocationQueryObject, toCityQueryObject, fromAlternateQueryObject, toAlternateQueryObject;
    String str_from, str_to_terminal, str_to, strmonth, strmonth2;
    /**
     * Object ids of the selected seats. It is rebuilt in onActivityResult and stored as
     * "ticket_id_set" together with the total price.
     */
    Set<String> ticketIdset = new HashSet<String>();

    /**
     * These three flags form a gate. Each is set by its own asynchronous reply, and
     * showSeatThumbnailOnScreen draws only once all three are true. They are never reset, so a
     * later redraw is not gated again.
     */
    boolean mFinishedLoadBusCompanyName = false;
    boolean mFinishedLoadBusClass = false;
    boolean mFinishedLoadSeat = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add the support-call menu item and receive the home item in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // If no trip id was passed, mTripId stays null and that null is what fetchTripBusSeatInfo
        // receives.
        if (getArguments() != null && getArguments().containsKey(ARG_TRIP_ID)) {
            mTripId = getArguments().getString(ARG_TRIP_ID);
        }
        // Created here, before any view exists, so that onResume, onHomePressed and the continue
        // button can read its size before the first selection arrives.
        mSelectedSeatList = new ArrayList<>();
        mSeatIdSeatNoMaps = new HashMap<String, String>();

        // The dialog is built once here and reused by confirmIsSeatAvailable and
        // pinBookingInLocal.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while seat confirmations are still in
        // flight. Only code paths that call dismiss() close it.
        mProgressDialog.setCancelable(false);
    }

    /**
     * Factory that stores tripId in the arguments bundle, so onCreate can recover it under
     * ARG_TRIP_ID.
     */
    public static TicketDetailsFragment newInstance(String tripId) {
        TicketDetailsFragment fragment = new TicketDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRIP_ID, tripId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Three private preference files are opened. "ticketinfo" collects selection details, such
        // as the pickup point, prices and seat ids, and "TripInfo" collects trip-wide details such
        // as dates, company and terminals.
        mSharedPreferences = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        mSharedPreferencesTikcetInfo = getActivity().getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();

        mSharedPreferencesTripInfo = getActivity().getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mEditorTripInfo = mSharedPreferencesTripInfo.edit();

        // All views are looked up before any click listener or network call can use them. The
        // Parse callbacks write to these fields later, so this order matters.
        mContinueButton = (Button) view.findViewById(R.id.btn_continue_ticket_details);
        mHelpTextView = (TextView) view.findViewById(R.id.help_textview);
        txtTripTime = (TextView) view.findViewById(R.id.txt_detail_trip_time);
        txtBusClass = (TextView) view.findViewById(R.id.txt_detail_bus_class);
        txtBusCompnanyName = (TextView) view.findViewById(R.id.txt_detail_bus_company);
        txtPrice = (TextView) view.findViewById(R.id.txt_detail_price);
        txtTotalSeats = (TextView) view.findViewById(R.id.txt_detail_total_seats);
        mLoadingProgressContainer = (FrameLayout) view.findViewById(R.id.loading_progress_container);
        txtSelectedSeatNo = (TextView) view.findViewById(R.id.txt_selected_seat_no);
        txtTotalPrice = (TextView) view.findViewById(R.id.txt_selected_seat_total_price);
        mPickupPointListView = (ListView) view.findViewById(R.id.pickup_point_list_view);
        mSeatThumbnailGridLayout = (GridLayout) view.findViewById(R.id.gl_seat_thumbnail);
        // Tapping the thumbnail grid opens the full seat selector. The result comes back through
        // onActivityResult under REQUEST_CODE_SEAT.
        mSeatThumbnailGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the per-seat price, the availability text and the prepared cell list.
                // Before the first layout has been drawn, mReadySeatListForShows and the two
                // strings are still unset.
                Intent intent = new Intent(getActivity(), SeatSelectorActivity.class)
                        .putExtra("seat_price", strPrice)
                        .putExtra("available_seats", strTotalSeats)
                        .putExtra("seat_list_for_show", (Serializable) mReadySeatListForShows)
                        .putExtra("column_count", mRowCount);
                startActivityForResult(intent, REQUEST_CODE_SEAT);
            }
        });

        // Loading starts only when a connection is reported. When offline, only a toast is shown,
        // no Parse query runs, and the loading container stays visible.
        if (NetworkManager.isOnline(getActivity().getApplicationContext())) {
            fetchTripBusSeatInfo(mTripId);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please Open Internet NetworkManager", Toast.LENGTH_LONG).show();
        }

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order so that, with nothing chosen, the user gets one
                // combined message instead of two separate ones.
                if (mSelectedSeatList.size() <= 0 && strPickUpPoint == null) {
                    Toast.makeText(getActivity(), "Please choose seat and pickup point.", Toast.LENGTH_SHORT).show();
                } else if (mSelectedSeatList.size() <= 0) {
                    Toast.makeText(getActivity(), "Please choose seat.", Toast.LENGTH_SHORT).show();
                } else if (strPickUpPoint == null) {
                    Toast.makeText(getActivity(), "Please choose pickup point.", Toast.LENGTH_SHORT).show();
                } else {
                    // Both seats and a pickup point are present, so the server check starts.
                    // confirmIsSeatAvailable assumes at least one selected seat, and that is
                    // guaranteed here.
                    confirmIsSeatAvailable();
                }
            }
        });


        mHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callSupportCenter(getActivity());
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the support menu entry that onOptionsItemSelected handles below.
        inflater.inflate(R.menu.menu_ticket_details, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item runs through onHomePressed, so that a held selection prompts before
        // leaving. Any other item falls through to the superclass.
        switch (id) {
            case android.R.id.home:
                onHomePressed();
                return true;
            case R.id.action_call_support:
                Utils.callSupportCenter(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With seats selected, leaving would abandon them, so the user is asked first. With none
     * selected, the activity simply finishes.
     */
    public void onHomePressed() {
        if (mSelectedSeatList.size() > 0) {
            showDiscardDialog();
        } else {
            getActivity().finish();
        }
    }

    /**
     * OK clears the local draft booking, asks ClearSelectedSeatService to release the selected
     * seats, and finishes. Cancel keeps the user on this screen with the selection intact.
     */
    private void showDiscardDialog() {

        new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getString(R.string.cancel_selection_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteBookingAndBookingDetails returns true in every case, so this
                        // branch is taken whenever OK is pressed.
                        if (deleteBookingAndBookingDetails(getActivity().getContentResolver())) {
                            // The full selected-seat list travels as a Serializable extra under
                            // Intent.EXTRA_DATA_REMOVED. The service is started before finish() so
                            // the release request is issued while the activity is still alive.
                            Intent intent = new Intent(getActivity(), ClearSelectedSeatService.class)
                                    .putExtra(Intent.EXTRA_DATA_REMOVED, (Serializable) mSelectedSeatList);
                            getActivity().startService(intent);
                            getActivity().finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Passes null for both selection and arguments, so every row of both provider tables is
     * deleted, not just the rows of this trip.
     */
    private boolean deleteBookingAndBookingDetails(ContentResolver resolver) {
        resolver.delete(GoBusProviderData.DummyBookingProvider.CONTENT_URI, null, null);
        resolver.delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, null);
        return true;
    }


    private void fetchTripBusSeatInfo(String tripId) {
        // One Trip fetch fans out into parallel requests: company, class, the location chains, and
        // the getSeatsOfTrip cloud call. Only the company, class and seat replies feed the drawing
        // gate. The location chains fill the pickup list and the trip preferences on their own
        // schedule.
        ParseQuery<ParseObject> tripQueryObject = ParseQuery.getQuery("Trip");

        tripQueryObject.getInBackground(tripId, new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject parseObject, ParseException e) {
                // If the Trip fetch fails, nothing is shown and no follow-up query starts. The
                // loading container then stays visible.
                if (e == null) {
                    strTripDepTime = parseObject.getString("DepatureTime");
                    strTripArrivalTime = parseObject.getString("ArrivalTime");
                    // The price arrives as a string. It is parsed to a number only for display, in
                    // the seat callback.
                    strPrice = parseObject.getString("Price");

                    //	BUS - COMPANY_NAME
                    ParseQuery<ParseObject> busCompanyQueryObject = ParseQuery.getQuery("BusCompany");
                    // The Trip's "BusCompanyId" pointer supplies the id of the company to fetch.
                    // getParseObject returns the pointer, and only its object id is used here.
                    busCompanyQueryObject.getInBackground(parseObject.getParseObject("BusCompanyId").getObjectId(), new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null) {
                                strBusCompanyName = parseObject.getString("Name");
                                strBusCompanyId = parseObject.getObjectId().toString();
                                // Keeps the logo file's URL, which is written to "TripInfo" as
                                // bus_company_img_url once the arrival-terminal lookup finishes.
                                strBusCompanyImgurl = parseObject.getParseFile("CompanyLogo").getUrl();
                                mFinishedLoadBusCompanyName = true;
                                // Setting the flag before calling the gate means this reply can be
                                // the one that triggers drawing, if the class and seat replies are
                                // already in.
                                showSeatThumbnailOnScreen();
                                txtBusCompnanyName.setText(strBusCompanyName);
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), "Sorry, cann't connect to server. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    //	BUS - CLASS
                    ParseQuery<ParseObject> busClassQueryObject = ParseQuery.getQuery("BusClass");
                    // Runs in parallel with the company fetch, and either may finish first. The
                    // gate call below copes with either order.
                    busClassQueryObject.getInBackground(parseObject.getParseObject("BusClassId").getObjectId(), new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null) {
                                strBusClass = parseObject.getString("BusClassName");
                                txtBusClass.setText(strBusClass);
                                mFinishedLoadBusClass = true;
                                // The class label must be set before the gate runs, because the
                                // layout switches read strBusClass.
                                showSeatThumbnailOnScreen();
                                txtBusClass.setText(strBusClass);
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), "Sorry, cann't connect to server. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    //	DEPARTURE / ARRIVAL DATE
                    String departureDateStr, arrivalDateStr;
                    // The raw date strings are converted with Utils.getDateFromParse and then
                    // Utils.getDbDateString, and the results are stored as departure_date and
                    // arrival_date.
                    departureDateStr = parseObject.getString("DepatureDate");
                    arrivalDateStr = parseObject.getString("ArrivalDate");

                    String departureDateDbString = Utils.getDbDateString(Utils.getDateFromParse(departureDateStr));
                    String arrivalDateDbString = Utils.getDbDateString(Utils.getDateFromParse(arrivalDateStr));

                    // This commit happens synchronously, straight after the Trip reply, so the
                    // dates are stored before any of the nested lookups finish.
                    mEditorTripInfo = mSharedPreferencesTripInfo.edit();

                    mEditorTripInfo.putString("departure_date", departureDateDbString);
                    mEditorTripInfo.putString("arrival_date", arrivalDateDbString);
                    mEditorTripInfo.commit();

                    //	LOCATION - ALTERNATE_LOCATION - CITY
                    locationQueryObject = ParseQuery.getQuery("Location");
                    // Departure chain: Location, then its City (which gives str_from), then the
                    // Trip's "BoardingPoint" AlternateLocation, from which the pickup list is
                    // built.
                    locationQueryObject.getInBackground(parseObject.getParseObject("DepartLocaionId").getObjectId(), new GetCallback<ParseObject>() {
                        @Override
                        public void done(final ParseObject fromparseObject, ParseException e) {
                            if (e == null) {
                                fromCityQueryObject = ParseQuery.getQuery("City");
                                fromCityQueryObject.getInBackground(fromparseObject.getParseObject("CityId").getObjectId(), new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject city_parseobject, ParseException e) {
                                        if (e == null) {
                                            str_from = city_parseobject.getString("CityName");

                                            alternateLocationQueryObject = ParseQuery.getQuery("AlternateLocation");
                                            // Starts only after the departure city has been read,
                                            // so str_from is already set when later code writes it
                                            // to preferences.
                                            alternateLocationQueryObject.getInBackground(parseObject.getParseObject("BoardingPoint").getObjectId(), new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(ParseObject alternateParseObject, ParseException e) {
                                                    if (e == null) {
                                                        final ArrayList<PickupPoint> pickupPoints = new ArrayList<PickupPoint>();
                                                        // The departure location's own name is always the
                                                        // first pickup entry, and it has an empty time.
                                                        PickupPoint pickupPoint2 = new PickupPoint(fromparseObject.getString("LocationName"), "");
                                                        pickupPoints.add(pickupPoint2);
                                                        // A second entry is added only when the boarding
                                                        // point's name differs after trimming and ignoring
                                                        // case. For example, "Terminal A" and " terminal a "
                                                        // give one entry, while "Terminal A" and "Gate 3"
                                                        // give two. The second entry carries the Trip's
                                                        // "BoardingTime".
                                                        if (!fromparseObject.getString("LocationName").trim().equalsIgnoreCase(alternateParseObject.getString("AlternatePoint").trim())) {
                                                            PickupPoint pickupPoint = new PickupPoint(alternateParseObject.getString("AlternatePoint"), parseObject.getString("BoardingTime"));
                                                            pickupPoints.add(pickupPoint);
                                                        }
                                                        try {
                                                            // The reply can arrive after the fragment has been
                                                            // detached. In that case no adapter is built and the
                                                            // list stays empty.
                                                            if (getActivity() != null) {
                                                                PickupPointAdapter pickupPointAdapter = new PickupPointAdapter(getActivity(), R.layout.list_item_pickup_point, pickupPoints);
                                                                mPickupPointListView.setAdapter(pickupPointAdapter);

                                                                mPickupPointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                    @Override
                                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                        // The tapped row supplies both the place and its
                                                                        // time. The time is empty for the first row, as set
                                                                        // above.
                                                                        strPickUpPoint = pickupPoints.get(position).getPlace();
                                                                        strPickUpTime = pickupPoints.get(position).getTime();

                                                                        // Stored in "ticketinfo", where pinBookingInLocal
                                                                        // later reads pick_up_point to fill the booking
                                                                        // row's pickupLocation.
                                                                        mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
                                                                        mEditorTicketInfo.putString("pick_up_point", strPickUpPoint);
                                                                        mEditorTicketInfo.putString("pick_up_point_boarding_time", strPickUpTime);
                                                                        mEditorTicketInfo.commit();

                                                                        // Save trip info into shared preference
                                                                        mEditorTripInfo = mSharedPreferencesTripInfo.edit();
                                                                        mEditorTripInfo.putString("from_terminal", strPickUpPoint);
                                                                        mEditorTripInfo.commit();
                                                                    }
                                                                });
                                                            }
                                                        } catch (NullPointerException ex) {
                                                            ex.printStackTrace();
                                                        }

                                                    }
                                                }
                                            });

                                            // Arrival chain, started only after the departure city
                                            // has resolved. Its steps are: arrival Location, then
                                            // its City (which gives str_to), then the same
                                            // "BoardingPoint" lookup again, then every
                                            // AlternateLocation whose LocationId is the arrival
                                            // location.
                                            toLocationQueryObject = ParseQuery.getQuery("Location");
                                            toLocationQueryObject.getInBackground(parseObject.getParseObject("ArrivalLocationId").getObjectId(), new GetCallback<ParseObject>() {
                                                @Override
                                                public void done(final ParseObject toparseObject, ParseException e) {
                                                    if (e == null) {
                                                        toCityQueryObject = ParseQuery.getQuery("City");
                                                        toCityQueryObject.getInBackground(toparseObject.getParseObject("CityId").getObjectId(), new GetCallback<ParseObject>() {
                                                            @Override
                                                            public void done(ParseObject cityparseObject, ParseException e) {
                                                                if (e == null) {
                                                                    Log.e("///P-To", cityparseObject.getString("CityName"));
                                                                    str_to = cityparseObject.getString("CityName");
                                                                    fromAlternateQueryObject = ParseQuery.getQuery("AlternateLocation");
                                                                    // The object fetched here is not read. Its success
                                                                    // is what lets the next query run.
                                                                    fromAlternateQueryObject.getInBackground(parseObject.getParseObject("BoardingPoint").getObjectId(), new GetCallback<ParseObject>() {
                                                                        @Override
                                                                        public void done(ParseObject fromalternateparseObject, ParseException e) {
                                                                            if (e == null) {
                                                                                toAlternateQueryObject = ParseQuery.getQuery("AlternateLocation");
                                                                                // Matches AlternateLocation rows by pointer to the
                                                                                // arrival Location object, which gives the candidate
                                                                                // arrival terminals.
                                                                                toAlternateQueryObject.whereEqualTo("LocationId", toparseObject);
                                                                                toAlternateQueryObject.findInBackground(new FindCallback<ParseObject>() {
                                                                                    @Override
                                                                                    public void done(List<ParseObject> toAlternateObjectlist, ParseException e) {
                                                                                        if (e == null) {
                                                                                            // Skipped when the fragment has been detached. The
                                                                                            // trip preferences are then not written by this
                                                                                            // path.
                                                                                            if (isAdded()) {
                                                                                                // Each matching row rewrites the whole trip record,
                                                                                                // so after the loop to_terminal holds the last row's
                                                                                                // point. With zero matches, none of these keys is
                                                                                                // written here.
                                                                                                for (int k = 0; k < toAlternateObjectlist.size(); k++) {
                                                                                                    str_to_terminal = toAlternateObjectlist.get(k).getString("AlternatePoint");

                                                                                                    // Save trip info into shared preference
                                                                                                    mEditorTripInfo = mSharedPreferencesTripInfo.edit();

                                                                                                    // These keys read fields filled by the company and
                                                                                                    // class callbacks. What is stored is whatever those
                                                                                                    // callbacks have set by the time this reply arrives.
                                                                                                    mEditorTripInfo.putString("bus_company_id", strBusCompanyId);
                                                                                                    mEditorTripInfo.putString("bus_company", strBusCompanyName);
                                                                                                    mEditorTripInfo.putString("bus_company_img_url", strBusCompanyImgurl);
                                                                                                    mEditorTripInfo.putString("bus_class", strBusClass);

                                                                                                    mEditorTripInfo.putString("from", str_from);
                                                                                                    mEditorTripInfo.putString("deptime", strTripDepTime);

                                                                                                    mEditorTripInfo.putString("to", str_to);
                                                                                                    mEditorTripInfo.putString("arrivaltime", strTripArrivalTime);
                                                                                                    mEditorTripInfo.putString("to_terminal", str_to_terminal);
                                                                                                    mEditorTripInfo.commit();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });

                    //	SEAT of TRIP
                    HashMap<String, String> Params = new HashMap<String, String>();
                    // The seat list comes from the "getSeatsOfTrip" cloud function keyed by the
                    // trip's object id. It runs in parallel with the location chains.
                    Params.put("TripId", parseObject.getObjectId());
                    ParseCloud.callFunctionInBackground("getSeatsOfTrip", Params, new FunctionCallback<ArrayList<Ticket_Seat>>() {
                        @Override
                        public void done(ArrayList<Ticket_Seat> ticket_seats, ParseException e) {
                            if (e == null) {
                                // With an empty reply, mSeatByMyTicket is left as it was, and only
                                // the "No Seats Available" text changes.
                                if (ticket_seats.size() > 0) {
                                    int new_seat_count = 0;
                                    List<Seat> seatList = new ArrayList<>();
                                    // Each Ticket_Seat becomes a Seat built from its serial
                                    // number, seat number, status and object id. Serial numbers
                                    // are what bindWithSelectedSeat later matches on.
                                    for (int seat = 0; seat < ticket_seats.size(); seat++) {
                                        // Statuses are compared ignoring case. Any value other
                                        // than the five listed keeps this ALLOCATED default.
                                        Seat.SeatInfo seatInfo = Seat.SeatInfo.ALLOCATED;
                                        String status = ticket_seats.get(seat).getString("Status");
                                        if (status.equalsIgnoreCase("new")) {
                                            seatInfo = Seat.SeatInfo.NEW;
                                            // Only "new" seats count as available. For example, 40
                                            // seats of which 12 are "new" give "12 Seats
                                            // available".
                                            new_seat_count++;
                                        } else if (status.equalsIgnoreCase("hold")) {
                                            seatInfo = Seat.SeatInfo.ON_HOLD;
                                        } else if (status.equalsIgnoreCase("book")) {
                                            seatInfo = Seat.SeatInfo.BOOK;
                                        } else if (status.equalsIgnoreCase("allocated")) {
                                            seatInfo = Seat.SeatInfo.ALLOCATED;
                                        } else if (status.equalsIgnoreCase("sold")) {
                                            seatInfo = Seat.SeatInfo.SOLD;
                                        }
                                        seatList.add(new Seat(ticket_seats.get(seat).getInt("SeatSerialNo"),
                                                ticket_seats.get(seat).getString("SeatNumber"),
                                                seatInfo,
                                                ticket_seats.get(seat).getObjectId()));
                                    }

                                    strTotalSeats = new_seat_count + " Seats available";

                                    mSeatByMyTicket = seatList;
                                } else {
                                    strTotalSeats = "No Seats Available";
                                }

                                // The seat flag is set even when the list is empty, so the gate
                                // can still open once the company and class replies are in.
                                mFinishedLoadSeat = true;
                                showSeatThumbnailOnScreen();

                                txtTripTime.setText(strTripDepTime + " - " + strTripArrivalTime);
                                // A missing or empty price skips this formatting and leaves the
                                // price view unchanged.
                                if (strPrice != null && !strPrice.isEmpty()) {
                                    // Formats with US grouping. For example, "15000" parses to
                                    // 15000.0 and is shown as "15,000 ks".
                                    Double p1 = Double.parseDouble(strPrice);
                                    txtPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(p1).toString() + " ks");
                                }

                                txtTotalSeats.setText(strTotalSeats);
                            } else {
                                // Only the logging runs unconditionally. The toast needs the
                                // fragment to still be attached.
                                Log.e("@getSeatsOfTrip : ", e.getMessage());
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "Sorry, cann't connect to server. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called by each of the three loaders. Drawing happens only after the last of them has
     * finished, since the layout needs the company, the class and the seat list together.
     */
    private void showSeatThumbnailOnScreen() {
        if (mFinishedLoadBusCompanyName && mFinishedLoadBusClass && mFinishedLoadSeat) {
            classifySeatLayoutForShow();
        }
    }

    /**
     * Each layout method follows the same recipe. A SeatUtils populate method arranges the trip's
     * seats for one bus model, preparedSeatsForShow adds space cells at the given positions, the
     * result is marked with the selection, and the cells are drawn in a grid of the given size.
     * Only the space positions, the populate method and the grid size differ between methods.
     */
    private void showJJFirstClass27SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // Read as cell indexes in showSeatThumbnail's drawing order, with 4 rows: 2, 6, 10 and 14
        // all have i % 4 == 2 and land on grid row 1 of columns 0 to 3, while 17, 18 and 19 fill
        // rows 2, 1 and 0 of column 4.
        Integer[] spacePosition = {2, 6, 10, 14, 17, 18, 19, 22, 26, 30, 34, 38};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateJJFirstClass27SeatList(seatListByMyTicket), spacePositionList);

        // total counts every prepared cell, spaces included. The grid needs at least ceil(total /
        // row) columns, and here 10 × 4 gives room for 40 cells.
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        // Stored so the seat grid click can pass the same row count to the selector screen.
        mRowCount = row;
        // The marked list is kept in the field because the selector screen is later launched with
        // exactly this list.
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showJJFirstClass29SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34, 38};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateJJFirstClass29SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showJJFirstClass36SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // With 4 rows, every listed index has i % 4 == 2, so one blank cell sits on grid row 1 of
        // each of the first twelve columns.
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34, 38, 42, 46};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateJJFirstClass36SeatList(seatListByMyTicket), spacePositionList);

        int total = seatForShows.size();
        int column = 12;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showJJBusinessClass48SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // With 5 rows, 2, 7, 12 and so on all have i % 5 == 2. Read as indexes in drawing order,
        // they fall on grid row 2 of successive columns.
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47, 52, 57};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateJJBusinessClass48SeatList(seatListByMyTicket), spacePositionList);

        int total = seatForShows.size();
        int column = 12;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showJJBusinessClass54SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // The run 37, 38, 39 gives rows 2, 1 and 0 of column 7 in a 5-row grid, so that column is
        // left mostly blank. The other listed indexes fall on row 2. The grid is 14 × 5, which
        // gives 70 cells.
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 38, 39, 42, 47, 52, 57, 62, 67};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateJJBusinessClass54SeatList(seatListByMyTicket), spacePositionList);

        int total = seatForShows.size();
        int column = 14;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showEliteBusinessClass25SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // With 4 rows, 1, 5, 9 and 13 have i % 4 == 1 and fall on grid row 2. The run 17, 18, 19
        // blanks rows 2 to 0 of column 4.
        Integer[] spacePosition = {1, 5, 9, 13, 17, 18, 19, 21, 25, 29, 33};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateEliteBusinessClass25SeatList(seatListByMyTicket), spacePositionList);

        int total = seatForShows.size();
        int column = 9;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showEliteBusinessClass31SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateEliteBusinessClass31SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showEliteExecutiveClass36SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // A 9-column, 5-row grid holds 45 cells. The listed indexes each fall on grid row 2 of
        // columns 0 to 8.
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateEliteExecutiveClass36SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 9;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showEliteExecutiveClass40SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateEliteExecutiveClass40SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showEliteEconomyClass40SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateEliteEconomyClass40SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showEliteEconomyClass42SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47, 52};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateEliteEconomyClass42SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 11;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showBossBusinessClass27SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateBossBusinessClass27SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 9;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showBossEconomicClass45SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateBossEconomicClass45SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 11;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showHighClassNormalClass45SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateHighClassNormalClass45SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 11;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showHighClassVipClass28SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateHighClassVipClass28SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 9;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showLumbiniVipClass27SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateLumbiniVipClass27SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 9;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showLumbiniNormalClass40SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateLumbiniNormalClass40SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweMandalarFirstClass44SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47, 52};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweMandalarFirstClass44SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 11;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweMandalarSpecialOne40SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweMandalarSpecialOne40SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweMandalarPremierClass31SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweMandalarPremierClass31SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweMandalarPremierClass27SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 6, 10, 14, 18, 22, 26, 30, 34};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweMandalarPremierClass27SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweMandalarBusinessClass29SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // Besides the row-2 blanks at 1, 5, 9 and so on, the runs 17 to 19 and 21 to 23 blank most
        // of columns 4 and 5 of this 11 × 4 grid.
        Integer[] spacePosition = {1, 5, 9, 13, 17, 18, 19, 21, 22, 23, 25, 29, 33, 37, 41};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweMandalarBusinessClass29SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 11;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweMandalarRoyalClass24SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // With 4 rows, 1, 2 and 5, 6 blank rows 2 and 1 of columns 0 and 1, 13 to 15 and 17 to 19
        // blank rows 2 to 0 of columns 3 and 4, and the remaining indexes fall on row 2.
        Integer[] spacePosition = {1, 2, 5, 6, 9, 13, 14, 15, 17, 18, 19, 21, 25, 29, 33, 37};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweMandalarRoyalClass24SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweTaungYoeNormalClass44SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42, 47, 52};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweTaungYoeNormalClass44SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 11;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweTaungYoeVipClass28SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // Pairs such as 1, 2 and 14, 15 and 18, 19 blank two adjacent rows in one column. The
        // single indexes fall on grid row 1 of a 4-row grid.
        Integer[] spacePosition = {1, 2, 6, 10, 14, 15, 18, 19, 22, 26, 30, 34};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweTaungYoeVipClass28SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweTaungYoeNormalClass41SeatThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        Integer[] spacePosition = {2, 7, 12, 17, 22, 27, 32, 37, 42};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweTaungYoeNormalClass41SeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 10;
        int row = 5;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    private void showShweTaungYoeHiAceThumbnail(List<Seat> seatListByMyTicket, List<Seat> selectedSeatList) {
        // A 4 × 4 grid with 16 cells. Indexes 0, 1 and 2 map to rows 3, 2 and 1 of column 0, so
        // the first visible cell is row 0 of column 0 (index 3). Index 7 blanks row 0 of column 1,
        // and 10 and 14 fall on row 1 of columns 2 and 3.
        Integer[] spacePosition = {0, 1, 2, 7, 10, 14};
        ArrayList<Integer> spacePositionList = new ArrayList<>();
        for (Integer position : spacePosition) {
            spacePositionList.add(position);
        }

        List<SeatForShow> seatForShows = SeatUtils.preparedSeatsForShow(SeatUtils.populateShweTaungYoeHiAceSeatList(seatListByMyTicket), spacePositionList);
        int total = seatForShows.size();
        int column = 4;
        int row = 4;
        mRowCount = row;
        mReadySeatListForShows = bindWithSelectedSeat(seatForShows, selectedSeatList);
        showSeatThumbnail(mReadySeatListForShows, total, column, row);
    }

    /**
     * For each selected seat, the first non-space cell with the same serial number is marked
     * checked. Matching uses serial numbers only. A selected seat with no matching cell marks
     * nothing, and with an empty selection the list comes back unchanged.
     */
    private List<SeatForShow> bindWithSelectedSeat(List<SeatForShow> seatForShows, List<Seat> selectedSeatList) {
        for (int selectedIndex = 0; selectedIndex < selectedSeatList.size(); selectedIndex++) {
            for (int showIndex = 0; showIndex < seatForShows.size(); showIndex++) {
                if (!seatForShows.get(showIndex).isSpace()) {
                    // The inner break stops at the first match, so duplicate serial numbers in the
                    // layout get at most one check per selected seat.
                    if (seatForShows.get(showIndex).getSeat().getSeatSerialNo() == selectedSeatList.get(selectedIndex).getSeatSerialNo()) {
                        SeatForShow seatForShow = seatForShows.get(showIndex);
                        seatForShow.setChecked(true);
                        seatForShows.set(showIndex, seatForShow);
                        break;
                    }
                }
            }
        }
        return seatForShows;
    }


    /**
     * Clears and rebuilds the grid on every call, so redraws after a new selection do not stack
     * views. One TextView is added per cell, and space cells are added as invisible views so they
     * keep their position in the grid.
     */
    private void showSeatThumbnail(List<SeatForShow> seatForShows, int total, int column, int row) {
        mSeatThumbnailGridLayout.removeAllViews();
        mSeatThumbnailGridLayout.setColumnCount(column);
        mSeatThumbnailGridLayout.setRowCount(row);
        // Seats are laid out column by column, filling each column from the bottom row up
        int r = row - 1;
        int c = 0;
        // Cells run down each column from the bottom row up, then move to the next column. With
        // row = 4, indexes 0 to 3 go to rows 3, 2, 1, 0 of column 0 and index 4 to row 3 of column
        // 1. In general the column is i / row and the grid row is row - 1 - i % row.
        for (int i = 0; i < total; i++, r--) {

            if (r == -1) {
                r = row - 1;
                c++;
            }
            try {
                // A detached fragment has no activity to build views from, so cells are skipped.
                // The loop still advances, and the grid is left partly filled.
                if (getActivity() != null) {
                    final TextView txtView = new TextView(getActivity());
                    final GridLayout.LayoutParams param = new GridLayout.LayoutParams();

                    param.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    param.width = GridLayout.LayoutParams.WRAP_CONTENT;
                    param.rightMargin = 5;
                    param.topMargin = 5;
                    param.setGravity(Gravity.CENTER);
                    param.columnSpec = GridLayout.spec(c);
                    param.rowSpec = GridLayout.spec(r);

                    txtView.setLayoutParams(param);
                    txtView.setGravity(Gravity.CENTER);

                    if (seatForShows.get(i).isSpace()) {
                        txtView.setVisibility(View.INVISIBLE);
                    } else {
                        // A checked cell, meaning one chosen by the user, takes the allocated look
                        // whatever its server status is, so the user's own picks stand out.
                        if (seatForShows.get(i).isChecked()) {
                            txtView.setBackgroundResource(R.drawable.shape_seat_allocated_thumbnail);
                        } else {
                            if (seatForShows.get(i).getSeat().getSeatInfo() == Seat.SeatInfo.NEW) {
                                txtView.setBackgroundResource(R.drawable.shape_seat_new_thumbnail);
                            } else if (seatForShows.get(i).getSeat().getSeatInfo() == Seat.SeatInfo.ON_HOLD) {
                                txtView.setBackgroundResource(R.drawable.shape_seat_hold_thumbnail);
                            } else if (seatForShows.get(i).getSeat().getSeatInfo() == Seat.SeatInfo.BOOK) {
                                // BOOK shares the hold drawable. ALLOCATED, SOLD and any other
                                // status get the free drawable.
                                txtView.setBackgroundResource(R.drawable.shape_seat_hold_thumbnail);
                            } else {
                                txtView.setBackgroundResource(R.drawable.shape_seat_free_thumbnail);
                            }
                        }
                    }
                    mSeatThumbnailGridLayout.addView(txtView);
                    // Hides the loading overlay on the first drawn cell. If no layout method
                    // matches the company and class, this never runs and the overlay stays.
                    mLoadingProgressContainer.setVisibility(View.GONE);
                }

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the seat selector with RESULT_OK are handled. A cancelled selector
        // leaves the current selection unchanged.
        if (requestCode == REQUEST_CODE_SEAT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                // The seat list is handled before the price, because the price branch stores
                // ticket_names from txtSelectedSeatNo, which this branch has just refreshed.
                if (extras.containsKey("selected_seat_list")) {
                    mSelectedSeatList.clear();
                    // The selection is replaced by the list the selector returned, not merged with
                    // it.
                    mSelectedSeatList = (List<Seat>) extras.getSerializable("selected_seat_list");
                    txtSelectedSeatNo.setText("");
                    txtTotalPrice.setText("0 ks");
                    // Redraws the thumbnail so the new selection shows as checked cells. This
                    // needs the company and class to have loaded already.
                    classifySeatLayoutForShow();

                    ticketIdset.clear();
                    if (mSelectedSeatList.size() > 0) {
                        String seatNumbers = "";
                        for (int i = 0; i < mSelectedSeatList.size(); i++) {
                            seatNumbers += mSelectedSeatList.get(i).getSeatNo() + ", ";
                            ticketIdset.add(mSelectedSeatList.get(i).getSeatObjId());
                        }
                        // Seat numbers are joined with ", " and the trailing separator is cut off.
                        // For example, "A1" and "B2" build "A1, B2, ", which is displayed as "A1,
                        // B2". An empty selection skips this and leaves the text blank.
                        txtSelectedSeatNo.setText(seatNumbers.substring(0, seatNumbers.length() - 2));
                    }

                }

                // The total price and the ticket details are stored only when this extra is
                // present. ticket_id_set therefore reflects the ids gathered just above only if
                // the price is also returned.
                if (extras.containsKey("selected_seat_price")) {
                    strprices = extras.getString("selected_seat_price");

                    // Same US grouping as the per-seat price. For example, "30000" is displayed as
                    // "30,000 ks".
                    Double p1 = Double.parseDouble(strprices);
                    txtTotalPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(p1).toString() + " ks");

                    mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();
                    // pinBookingInLocal later reads pick_up_point from this same "ticketinfo"
                    // file, so these keys sit alongside the pickup entries written by the list
                    // click.
                    mEditorTicketInfo.putString("trip_id", mTripId);
                    mEditorTicketInfo.putString("ticket_names", txtSelectedSeatNo.getText().toString());
                    mEditorTicketInfo.putString("ticket_prices", strprices);
                    mEditorTicketInfo.putString("per_ticket_price", strPrice);
                    mEditorTicketInfo.putStringSet("ticket_id_set", ticketIdset);
                    mEditorTicketInfo.commit();
                }
            }
        }
    }

    /**
     * Dispatches on the exact, case-sensitive company name. A known name goes to that company's
     * class table, and anything else goes to showGeneralBusSeatLayout. It is reached through the
     * loading gate, after a selector result, and after a seat conflict, and each of these needs
     * the company name and class to be set.
     */
    private void classifySeatLayoutForShow() {
        switch (strBusCompanyName) {
            case "GoBus Express":
                showGoBusBusSeatLayout();
                break;
            case "JJ Express":
                showJJBusSeatLayout();
                break;
            case "Elite Express":
                showEliteBusSeatLayout();
                break;
            case "Boss Express":
                showBossBusSeatLayout();
                break;
            case "High Class":
                showHighClassBusSeatLayout();
                break;
            case "LUMBINI Express":
                showLumbiniBusSeatLayout();
                break;
            case "Shwe Mandalar Express":
                showShweMandalarBusSeatLayout();
                break;
            case "Shwe Taung Yoe":
                showShweTaungYoeBusSeatLayout();
                break;
            // Unknown company names still get a layout if their class label appears in the general
            // table.
            default:
                showGeneralBusSeatLayout();
                break;
        }
    }

    /**
     * Uses the same six class labels, and the same layout methods for them, as the Shwe Mandalar
     * case below. Any other label draws nothing.
     */
    private void showGoBusBusSeatLayout() {

        switch (strBusClass) {

            case "Special One (40)":
                showShweMandalarSpecialOne40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Royal Class (24)":
                showShweMandalarRoyalClass24SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (44)":
                showShweMandalarFirstClass44SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Premier Class (27)":
                showShweMandalarPremierClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Premier Class (31)":
                showShweMandalarPremierClass31SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Business Class (29)":
                showShweMandalarBusinessClass29SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            default:
                break;
        }
    }

    /**
     * Five labels map to their layouts here. An unmatched label leaves the grid empty and the
     * loading overlay shown.
     */
    private void showJJBusSeatLayout() {

        switch (strBusClass) {
            case "Business Class (48)":
                showJJBusinessClass48SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Business Class (54)":
                showJJBusinessClass54SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (27)":
                showJJFirstClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (29)":
                showJJFirstClass29SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (36)":
                showJJFirstClass36SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Six class labels are recognised here. Labels from other companies fall to the empty default,
     * not to the general table.
     */
    private void showEliteBusSeatLayout() {

        switch (strBusClass) {

            case "Business Class (25)":
                showEliteBusinessClass25SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Business Class (31)":
                showEliteBusinessClass31SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Economy Class (40)":
                showEliteEconomyClass40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Economy Class (42)":
                showEliteEconomyClass42SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Executive Class (36)":
                showEliteExecutiveClass36SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Executive Class (40)":
                showEliteExecutiveClass40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Only two labels are recognised. Any other label leaves the seat map undrawn.
     */
    private void showBossBusSeatLayout() {

        switch (strBusClass) {

            case "Business Class (27)":
                showBossBusinessClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Economic Class (45)":
                showBossEconomicClass45SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Two labels, each with its own grid size: 11 × 5 for the 45-seat label and 9 × 4 for the
     * 28-seat label.
     */
    private void showHighClassBusSeatLayout() {

        switch (strBusClass) {

            case "Normal Class (45)":
                showHighClassNormalClass45SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "VIP Class (28)":
                showHighClassVipClass28SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Two labels, drawn with a 10 × 5 grid for the 40-seat label and a 9 × 4 grid for the 27-seat
     * label.
     */
    private void showLumbiniBusSeatLayout() {

        switch (strBusClass) {

            case "Normal Class (40)":
                showLumbiniNormalClass40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "VIP Class (27)":
                showLumbiniVipClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Six labels, each bound to its own populate method and space list.
     */
    private void showShweMandalarBusSeatLayout() {

        switch (strBusClass) {

            case "Special One (40)":
                showShweMandalarSpecialOne40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Royal Class (24)":
                showShweMandalarRoyalClass24SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (44)":
                showShweMandalarFirstClass44SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Premier Class (27)":
                showShweMandalarPremierClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Premier Class (31)":
                showShweMandalarPremierClass31SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Business Class (29)":
                showShweMandalarBusinessClass29SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            default:
                break;
        }
    }

    /**
     * "HiAce" is the only label here without a seat count in parentheses. It uses the small 4 × 4
     * grid.
     */
    private void showShweTaungYoeBusSeatLayout() {

        switch (strBusClass) {

            case "Normal Class (44)":
                showShweTaungYoeNormalClass44SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "VIP Class (28)":
                showShweTaungYoeVipClass28SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Normal Class (41)":
                showShweTaungYoeNormalClass41SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "HiAce":
                showShweTaungYoeHiAceThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Fallback table for unknown company names, matched on the class label alone. Where companies
     * share a label, this table picks one layout.
     */
    private void showGeneralBusSeatLayout() {
        switch (strBusClass) {
            case "Business Class (48)":
                showJJBusinessClass48SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Business Class (54)":
                showJJBusinessClass54SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (27)":
                showJJFirstClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (29)":
                showJJFirstClass29SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (36)":
                showJJFirstClass36SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Business Class (25)":
                showEliteBusinessClass25SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Business Class (31)":
                showEliteBusinessClass31SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Economy Class (40)":
                showEliteEconomyClass40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Economy Class (42)":
                showEliteEconomyClass42SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Executive Class (36)":
                showEliteExecutiveClass36SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Executive Class (40)":
                showEliteExecutiveClass40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Business Class (27)":
                showBossBusinessClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Economic Class (45)":
                showBossEconomicClass45SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Normal Class (45)":
                showHighClassNormalClass45SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            // This label also appears in the Shwe Taung Yoe table, where it maps to a different
            // layout method. Here it draws the High Class layout.
            case "VIP Class (28)":
                showHighClassVipClass28SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Normal Class (40)":
                showLumbiniNormalClass40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "VIP Class (27)":
                showLumbiniVipClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Special One (40)":
                showShweMandalarSpecialOne40SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Royal Class (24)":
                showShweMandalarRoyalClass24SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "First Class (44)":
                showShweMandalarFirstClass44SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            case "Premier Class (27)":
                showShweMandalarPremierClass27SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Premier Class (31)":
                showShweMandalarPremierClass31SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Business Class (29)":
                showShweMandalarBusinessClass29SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            // This label and "Normal Class (41)" and "HiAce" draw the same layouts as in the Shwe
            // Taung Yoe table.
            case "Normal Class (44)":
                showShweTaungYoeNormalClass44SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "Normal Class (41)":
                showShweTaungYoeNormalClass41SeatThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;

            case "HiAce":
                showShweTaungYoeHiAceThumbnail(mSeatByMyTicket, mSelectedSeatList);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one "bookingConfirm" cloud call per selected seat and collects the replies into two
     * shared lists. Each reply calls confirmSeat, which acts only once every seat has answered. It
     * is entered only from the continue button, after the button has checked that at least one
     * seat is selected.
     */
    private void confirmIsSeatAvailable() {
        mProgressDialog.show();
        // The id-to-number map is rebuilt before any request goes out, so every reply can be
        // turned back into a seat number.
        mSeatIdSeatNoMaps.clear();

        int seatLoop;
        for (seatLoop = 0; seatLoop < mSelectedSeatList.size(); seatLoop++) {
            Seat seat = mSelectedSeatList.get(seatLoop);
            mSeatIdSeatNoMaps.put(seat.getSeatObjId(), seat.getSeatNo());
        }
        // A fresh pair of lists is made per attempt, and all callbacks of this attempt share them.
        // Replies from an earlier attempt therefore fill their own lists, not these.
        final ArrayList<String> availableSeats = new ArrayList<String>();
        final ArrayList<String> unavailableSeats = new ArrayList<String>();
        for (seatLoop = 0; seatLoop < mSelectedSeatList.size(); seatLoop++) {
            HashMap<String, String> mParam = new HashMap<String, String>();
            mParam.put("SeatId", mSelectedSeatList.get(seatLoop).getSeatObjId());
            // The device id from TelephonyManager is sent with every seat. This call needs the
            // phone-state permission on the device.
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            mParam.put("imei", imei);
            ParseCloud.callFunctionInBackground("bookingConfirm", mParam, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    // The screen may have been left while the seats were being confirmed.
                    if (!isAdded()) {
                        return;
                    }
                    if (e == null) {
                        // The reply is read as a map holding "objectId", the seat id, and a
                        // Boolean "Status". True files the seat as available and false as
                        // unavailable.
                        HashMap<String, Object> response = (HashMap<String, Object>) object;
                        String seatObjectId = (String) response.get("objectId");
                        boolean status = (Boolean) response.get("Status");
                        if (status) {
                            availableSeats.add(seatObjectId);
                        } else {
                            unavailableSeats.add(seatObjectId);
                        }

                        // Called after every reply. For example, with 3 seats the first two
                        // replies leave the total below 3 and confirmSeat returns, and the third
                        // completes the count.
                        confirmSeat(availableSeats, unavailableSeats);
                    } else {
                        Log.e(TAG, "Can not connect to server.\nPlease check your internet connection and try again.", e);
                        e.printStackTrace();
                        // A failed call adds no entry, so this attempt's total cannot reach the
                        // selected count and confirmSeat never proceeds for it. The dialog is
                        // dismissed here so the screen is usable again.
                        mProgressDialog.dismiss();
                        Toast.makeText(getActivity(), "Sorry, cann't connect to server. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until the replies received equal the number of selected seats. After that, it
     * either pins the booking, if every seat is available, or shows the conflict dialog.
     */
    private void confirmSeat(ArrayList<String> availableSeats, ArrayList<String> unavailableSeats) {
        Log.e("@confirmSeat ", "availableseat size : " + availableSeats.size() + " and unavaliableseat size : " + unavailableSeats.size());
        if (availableSeats.size() + unavailableSeats.size() == mSelectedSeatList.size()) {
            Log.d(TAG, "confirmSeat : ready");
            // Any single unavailable seat stops the booking, even when others came back available.
            if (unavailableSeats.size() == 0) {
                Log.d(TAG, "confirmSeat : All Seat Ok!");
                pinBookingInLocal();
            } else {
                Log.d(TAG, "confirmSeat : All Seat Not Ok!");
                mProgressDialog.dismiss();
                // The dialog is dismissed before the conflict dialog opens, so the two are not
                // shown together. The loops below only log.
                onSelectedSeatAlreadyTaken(unavailableSeats);
                Log.d(TAG, "confirmSeat : Unavailable Seat");
                Log.d(TAG, "confirmSeat : ---------------");
                for (String seatObjId : unavailableSeats) {
                    Log.d(TAG, "confirmSeat : " + seatObjId + " - " + mSeatIdSeatNoMaps.get(seatObjId));
                }

                if (availableSeats.size() > 0) {
                    Log.d(TAG, "confirmSeat : ***************");
                    Log.d(TAG, "confirmSeat : Available Seat");
                    Log.d(TAG, "confirmSeat : ---------------");
                    for (String seatObjId : availableSeats) {
                        Log.d(TAG, "confirmSeat : " + seatObjId + " - " + mSeatIdSeatNoMaps.get(seatObjId));
                    }
                }
            }
        } else {
            Log.d(TAG, "confirmSeat : not-ready");
        }

    }

    /**
     * Inserts one draft booking row with the total price, a "new" status, the chosen pickup place,
     * a dirty flag of 1 and the trip id. If the insert returns a uri, it opens passenger input
     * with the seat count and the list.
     */
    public void pinBookingInLocal() {
        Log.e(" pinBookingInLocal : ", "Prices : " + strprices);
        ContentValues cv = new ContentValues();
        cv.put("totalPrice", strprices);
        cv.put("status", "new");
        // Read from the "ticketinfo" file written by the pickup list click. It is null if that key
        // was never written.
        cv.put("pickupLocation", mSharedPreferencesTikcetInfo.getString("pick_up_point", null));
        cv.put("dirty", 1);
        cv.put("tripId", mTripId);

        Uri uri = getActivity().getContentResolver().insert(GoBusProviderData.DummyBookingProvider.CONTENT_URI, cv);
        Log.e("@ BD Save Value : ", "" + cv.toString());

        // A null uri means the insert gave no row, and then passenger input does not open.
        if (uri != null) {
            Intent intent = new Intent(getActivity(), PassengerInfoInputActivity.class)
                    .putExtra("seat_count", mSelectedSeatList.size())
                    .putExtra("seat_list", (Serializable) mSelectedSeatList);
            startActivity(intent);
        }
        // Dismissed whether or not the insert succeeded, which closes the dialog opened in
        // confirmIsSeatAvailable.
        mProgressDialog.dismiss();
    }

    /**
     * Builds a seat-number list from the ids the server rejected and shows a non-cancelable
     * dialog. Its OK button releases the whole selection and redraws the map.
     */
    private void onSelectedSeatAlreadyTaken(ArrayList<String> alreadyTakenSeatList) {
        String seatNo = "";
        for (int i = 0; i < alreadyTakenSeatList.size(); i++) {
            seatNo += mSeatIdSeatNoMaps.get(alreadyTakenSeatList.get(i));
            // Joins the numbers with " & " between items. For example, three ids give "A1 & B2 &
            // C3" and one id gives just "A1".
            if (alreadyTakenSeatList.size() != 1) {
                if (i < alreadyTakenSeatList.size() - 1) {
                    seatNo += " & ";
                }
            }
        }

        Log.d(TAG, "onSelectedSeatAlreadyTaken : " + seatNo);

        int count = alreadyTakenSeatList.size();
        // The plural form is chosen by how many seats clashed. String.format then puts the joined
        // seat numbers into that message.
        String message = getResources().getQuantityString(R.plurals.seat_conflict_message, count);
        String text = String.format(message, seatNo);

        new AlertDialog.Builder(getActivity())
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The whole selection is released, including seats the server accepted, so
                        // the user starts the choice over.
                        Intent intent = new Intent(getActivity(), ClearSelectedSeatService.class)
                                .putExtra(Intent.EXTRA_DATA_REMOVED, (Serializable) mSelectedSeatList);
                        getActivity().startService(intent);

                        // The list is cleared after the service start, because the intent above
                        // carries this same list object.
                        mSelectedSeatList.clear();
                        txtSelectedSeatNo.setText("-");
                        txtTotalPrice.setText("0 ks");
                        // Redrawing with the emptied selection removes every checked mark from the
                        // thumbnail.
                        classifySeatLayoutForShow();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collects the ids of the current selection, which is empty on the first resume, and
        // starts a new countdown over them each time the screen comes to the front.
        ArrayList<String> seatIdList = new ArrayList<>();
        for (int i = 0; i < mSelectedSeatList.size(); i++) {
            Log.d(TAG, "SeatId : " + mSelectedSeatList.get(i).getSeatObjId());
            seatIdList.add(mSelectedSeatList.get(i).getSeatObjId());
        }
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity(), seatIdList);
        mCountDownUtils.startCountDown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the instance created in the matching onResume, so the countdown runs only while
        // this screen is in the foreground.
        mCountDownUtils.stopCountDown();
    }

    /**
     * Restarts the countdown with the current seat ids after a seat status change. The previous
     * instance is stopped first.
     */
    public void onSeatStatusUpdated() {
        ArrayList<String> seatIdList = new ArrayList<>();
        for (int i = 0; i < mSelectedSeatList.size(); i++) {
            Log.d(TAG, "SeatId : " + mSelectedSeatList.get(i).getSeatObjId());
            seatIdList.add(mSelectedSeatList.get(i).getSeatObjId());
        }
        // This dereferences mCountDownUtils, so it must not run before the first onResume has
        // created one.
        mCountDownUtils.stopCountDown();
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity(), seatIdList);
        mCountDownUtils.startCountDown();
    }
}
