/*
 * Shows the user's upcoming bookings from a local content provider in a list, and on demand
 * rebuilds that local table from Parse. A CursorLoader queries BookingProvider for rows whose
 * departure date is today or later, and the adapter displays the delivered cursor. Tapping a row
 * opens TicketActivity, and the multi-choice action mode deletes the checked rows. The refresh
 * action starts a chain of background Parse queries: the user, then their bookings, then each
 * booking's trip, details and payment, then each trip's locations, cities, bus class and company,
 * and each detail's ticket seat. Every stage bumps a counter and sets a flag when the counter
 * reaches its expected total, and only when all seven flags are true does saveInLocalDatabase
 * replace the provider rows and restart the loader. Flags and counters are reset at each refresh,
 * while the lookup maps persist for the fragment's lifetime and act as caches.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.model.table_model.BookingDetail;
import com.torlazo.gobus.model.table_model.BusClass;
import com.torlazo.gobus.model.table_model.BusCompany;
import com.torlazo.gobus.model.table_model.City;
import com.torlazo.gobus.model.table_model.Location;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.model.table_model.Trip;
import com.torlazo.gobus.provider.GoBusProviderData.BookingProvider;
import com.torlazo.gobus.ui.activity.TicketActivity;
import com.torlazo.gobus.ui.adapter.TicketsListNewCodeAdapter;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the loader callbacks itself, so initLoader and restartLoader receive this fragment as
 * the callback for TICKET_LOADER.
 */
public class TicketListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = TicketListFragment.class.getSimpleName();

    private static final boolean IS_DEBUG = true;

    /**
     * The only loader id; onActivityCreated, the delete action and saveInLocalDatabase all use it,
     * so each restartLoader replaces the same loader.
     */
    private static final int TICKET_LOADER = 0;

    /**
     * Projection for the provider query; the position of each name here must match the COL_ index
     * constants below, which the click listener uses to read the cursor.
     */
    private static final String[] TICKET_COLUMNS = {
            "_id",
            "bookingId",
            "tripId",
            "busCompanyId",
            "busCompanyName",
            "busCompanyImgName",
            "busClassName",
            "fromCity",
            "toCity",
            "depatureDate",
            "depatureTime",
            "arrivalTime",
            "paymentStatus"
    };

    // These indices are tied to TICKET_COLUMNS.  If TICKET_COLUMNS change, these
    // must change.
    public static final int COL_BASE_COLUMNS_ID = 0;
    /**
     * Index 1 of TICKET_COLUMNS, the bookingId that the item click passes to TicketActivity.
     */
    public static final int COL_BOOKING_ID = 1;
    public static final int COL_TRIP_ID = 2;
    public static final int COL_BUS_COMPANY_ID = 3;
    public static final int COL_BUS_COMPANY_NAME = 4;
    /**
     * Index 5 reads busCompanyImgName, which saveInLocalDatabase fills with the URL of the company
     * photo.
     */
    public static final int COL_COMPANY_IMG_URL = 5;
    public static final int COL_BUS_CLASS_NAME = 6;
    public static final int COL_FROM_CITY_NAME = 7;
    public static final int COL_TO_CITY_NAME = 8;
    public static final int COL_DEPARTURE_DATE = 9;
    public static final int COL_DEPARTURE_TIME = 10;
    public static final int COL_ARRIVAL_TIME = 11;
    public static final int COL_PAYMENT_STATUS = 12;

    private TicketsListNewCodeAdapter mTicketAdapter;
    private ProgressDialog mProgressDialog;

    /**
     * Set by fetchUserById; saveInLocalDatabase only checks that it is non-null before writing the
     * user columns.
     */
    private ParseUser mParseUser;
    /**
     * Bookings of the current download; its size is the expected total for most per-booking
     * counters, and saveInLocalDatabase builds one row per entry.
     */
    private List<Booking> mBookings;
    /**
     * Keyed by booking objectId, filled as each trip query returns.
     */
    private Map<String, Trip> mBookingTripMaps;
    /**
     * Keyed by booking objectId; a booking with no details still gets an entry holding an empty
     * list.
     */
    private Map<String, List<BookingDetail>> mBookingBookingDetailMaps;
    /**
     * Holds the first payment found for each booking, keyed by booking objectId; a booking with no
     * payment gets no entry.
     */
    private Map<String, Payment> mBookingPaymentMaps;
    /**
     * Keyed by the fetched object's own objectId, as are the city, bus class and bus company maps;
     * none of them is cleared, so later refreshes hit the cache and skip the query.
     */
    private Map<String, Location> mLocationMaps;
    private Map<String, City> mCityMaps;
    private Map<String, BusClass> mBusClassMaps;
    private Map<String, BusCompany> mBusCompanyMaps;
    /**
     * Keyed by the seat's objectId, which equals the BookingDetail ticket id it was queried with,
     * so saveInLocalDatabase can look seats up by ticket id.
     */
    private Map<String, Ticket_Seat> mTicketSeatMaps;

    private ListView mListView;

    /**
     * One flag per fetch stage; onFetchFinished saves only when all seven are true, and each flag
     * stays true until the next refresh resets it.
     */
    private boolean mTripFetchFinished;
    private boolean mBookingDetailFetchFinished;
    private boolean mLocationCityFetchFinished;
    private boolean mBusClassFetchFinished;
    private boolean mBusCompanyFetchFinished;
    private boolean mTicketSeatFetchFinished;
    private boolean mPaymentFetchFinished;

    /**
     * Completed callbacks per stage; most are compared with mBookings.size(), locations and cities
     * with twice that, and ticket seats with mTotalTicketSeatCount.
     */
    private int mTripFetchFinishedCount;
    private int mBookingDetailFetchFinishedCount;
    /**
     * Sum of the BookingDetail list sizes over all bookings, computed once every booking's details
     * have arrived.
     */
    private int mTotalTicketSeatCount;
    private int mTicketSeatFetchFinishedCount;
    private int mLocationCityFetchFinishedCount;
    private int mBusClassFetchFinishedCount;
    private int mBusCompanyFetchFinishedCount;
    private int mPaymentFetchFinishedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created once and reused by every refresh; it is not cancelable, so it stays up until
        // onParseQueryError or saveInLocalDatabase dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);

        // Created here, not per refresh, so every background callback of every refresh writes into
        // these same maps.
        mBookingTripMaps = new HashMap<>();
        mBookingBookingDetailMaps = new HashMap<>();
        mBookingPaymentMaps = new HashMap<>();
        mLocationMaps = new HashMap<>();
        mCityMaps = new HashMap<>();
        mBusClassMaps = new HashMap<>();
        mBusCompanyMaps = new HashMap<>();
        mTicketSeatMaps = new HashMap<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tickets, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int actionId = item.getItemId();
        switch (actionId) {
            case R.id.action_call_support:
                Utils.callSupportCenter(getActivity());
                handled = true;
                break;
            case R.id.action_refresh:
                // Only starts the download; the list changes once saveInLocalDatabase restarts the
                // loader.
                downloadUserBookings();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts without a cursor; onLoadFinished swaps in the loaded one.
        mTicketAdapter = new TicketsListNewCodeAdapter(getActivity(), null, 0);

        View rootView = inflater.inflate(R.layout.fragment_tickets_list_new_code, container, false);
        View emptyView = rootView.findViewById(R.id.listview_ticket_empty);
        mListView = (ListView) rootView.findViewById(R.id.listview_tickets);
        // The empty view shows whenever the adapter has no rows, including before the first load
        // completes.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mTicketAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter's cursor, or null if none is loaded.
                Cursor cursor = mTicketAdapter.getCursor();

                // Move to the item where is clicked
                if (cursor != null && cursor.moveToPosition(position)) {
                    // The row's bookingId is what TicketActivity receives under the booking_id
                    // extra.
                    Intent intent = new Intent(getActivity(), TicketActivity.class)
                            .putExtra("booking_id", cursor.getString(COL_BOOKING_ID));
                    startActivity(intent);
                }
            }
        });

        // In multiple-modal mode a long press starts the action mode, and taps made while it is
        // active toggle checks instead of opening the ticket.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning true after inflating is what lets the action mode start; false would
                // abort it.
                actionMode.getMenuInflater().inflate(R.menu.context_menu_ticket_list, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // The menu is not altered after creation, so false tells the framework nothing was
                // updated.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                boolean handled = false;
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        // Count the deleted item
                        int deleteCount = 0;

                        Cursor cursor = mTicketAdapter.getCursor();

                        // Walks positions from last to first; for each checked one the cursor row
                        // supplies a bookingId, and every provider row with that bookingId is
                        // deleted.
                        for (int i = cursor.getCount() - 1; i >= 0; i--) {
                            if (mListView.isItemChecked(i)) {

                                if (cursor != null && cursor.moveToPosition(i)) {
                                    // Delete the selected item
                                    String bookingId = cursor.getString(cursor.getColumnIndex("bookingId"));
                                    String whereClause = "bookingId = ?";
                                    String[] whereArgs = new String[]{bookingId};
                                    int rowDeleted = getActivity().getContentResolver().delete(
                                            BookingProvider.CONTENT_URI,
                                            whereClause,
                                            whereArgs);

                                    // Only deletes that removed at least one row are counted, so
                                    // the loader restarts only when the table really changed.
                                    if (rowDeleted != 0) {
                                        deleteCount++;
                                    }
                                }
                            }
                        }

                        // Close the action mode
                        actionMode.finish();

                        // Reload the data
                        if (deleteCount > 0) {
                            // The adapter keeps showing the old cursor, deleted rows included,
                            // until the restarted loader delivers a new one.
                            getLoaderManager().restartLoader(TICKET_LOADER, null, TicketListFragment.this);
                        }

                        handled = true;
                        break;
                }

                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initLoader reconnects to an existing loader with this id, for example after rotation,
        // instead of running the query again.
        getLoaderManager().initLoader(TICKET_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sort order.
        String sortOrder = "_id DESC";

        String selection;
        String[] selectionArgs;

        // Signed-in users see only rows with their userId, others see every row; both branches
        // keep rows whose depatureDate is at or after today's, comparing the strings
        // Utils.getDbDateString produces.
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            SharedPreferences prefs = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
            String userId = prefs.getString("objectId", null);
            selection = "userId=? AND depatureDate >= ?";
            String date = Utils.getDbDateString(new Date());
            selectionArgs = new String[]{userId, date};
        } else {
            selection = "depatureDate >= ?";
            String date = Utils.getDbDateString(new Date());
            selectionArgs = new String[]{date};
        }

        // The loader runs the query in the background and reports to onLoadFinished; _id DESC puts
        // the most recently inserted rows first.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), BookingProvider.CONTENT_URI, TICKET_COLUMNS, selection, selectionArgs, sortOrder);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor returns the old cursor without closing it; the loader owns the cursors it
        // delivers and closes them itself.
        mTicketAdapter.swapCursor(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the adapter's reference here keeps it from reading a cursor the loader is about
        // to close.
        mTicketAdapter.swapCursor(null);
    }

    /**
     * Entry point of the refresh chain, reached only from the refresh menu action.
     */
    private void downloadUserBookings() {
        if (PrefUtils.hasUserLoggedIn(getActivity())) {
            mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
            mProgressDialog.show();

            // Get the user object id from the shared preferences
            SharedPreferences prefs = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
            String userObjId = prefs.getString("objectId", "");

            // Must run before the first query, because this refresh's callbacks increment these
            // counters and flags; the lookup maps are deliberately left filled.
            mTripFetchFinished = mBookingDetailFetchFinished = mLocationCityFetchFinished = mBusClassFetchFinished
                    = mBusCompanyFetchFinished = mTicketSeatFetchFinished = mPaymentFetchFinished = false;
            mTripFetchFinishedCount = mBookingDetailFetchFinishedCount = mTicketSeatFetchFinishedCount
                    = mLocationCityFetchFinishedCount = mBusClassFetchFinishedCount = mBusCompanyFetchFinishedCount
                    = mPaymentFetchFinishedCount = 0;
            // The user object has to be fetched first because the booking query matches
            // PassengerId against a ParseUser, not against an id string.
            fetchUserById(userObjId);
        } else { // If user haven't sign in, No need to fetch booking
            // Without a signed-in user no dialog is shown and no query is sent.
            doToast(R.string.download_tickets_login_toast);
        }
    }

    private void fetchUserById(String userId) {
        ParseQuery<ParseUser> userQuery = ParseQuery.getQuery(ParseUser.class);
        // On success the user is kept for saveInLocalDatabase and passed on to the booking query;
        // any failure ends the chain in onParseQueryError.
        userQuery.getInBackground(userId, new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {
                if (e == null) {
                    mParseUser = object;
                    fetchBooking(object);
                } else {
                    onParseQueryError();
                }
            }
        });
    }

    /**
     * Starts three parallel lookups for each booking. An empty result goes straight to the save.
     */
    private void fetchBooking(final ParseUser user) {
        ParseQuery<Booking> bookingQuery = ParseQuery.getQuery(Booking.class);
        bookingQuery.whereEqualTo("PassengerId", user);
        bookingQuery.findInBackground(new FindCallback<Booking>() {
            @Override
            public void done(List<Booking> objects, ParseException e) {
                if (e == null) {
                    mBookings = objects;
                    // With no bookings no per-booking callback ever arrives, so no stage could
                    // finish; the direct save finds no rows, deletes nothing, but still restarts
                    // the loader and dismisses the dialog.
                    if (objects.isEmpty()) {
                        saveInLocalDatabase();
                    }
                    // Each booking fires three independent queries whose callbacks can complete in
                    // any order, which is why completion is tracked by counters rather than
                    // sequence.
                    for (int i = 0; i < objects.size(); i++) {
                        Booking booking = objects.get(i);
                        fetchTripById(booking);
                        fetchBookingDetails(booking);
                        fetchPayment(booking);
                    }
                } else {
                    onParseQueryError();
                }
            }
        });
    }

    private void fetchTripById(final Booking booking) {
        ParseQuery<Trip> tripParseQuery = ParseQuery.getQuery(Trip.class);
        tripParseQuery.getInBackground(booking.getTripId().getObjectId(), new GetCallback<Trip>() {
            @Override
            public void done(Trip object, ParseException e) {
                if (e == null) {
                    // Stored before the counter call, so that if this callback completes the last
                    // stage, saveInLocalDatabase already finds the trip under its booking's
                    // objectId.
                    mBookingTripMaps.put(booking.getObjectId(), object);
                    isFetchTripFinished();
                    // Each trip adds two location lookups, matching the mBookings.size() * 2 total
                    // in isFetchLocationCityFinished; bus class and company add one lookup each.
                    fetchLocation(object.getArrivalLocationId().getObjectId());
                    fetchLocation(object.getDepartLocaionId().getObjectId());
                    fetchBusClass(object);
                    fetchBusCompany(object);
                } else {
                    onParseQueryError();
                }
            }
        });
    }

    private void fetchBookingDetails(final Booking booking) {
        ParseQuery<BookingDetail> bookingDetailQuery = ParseQuery.getQuery(BookingDetail.class);
        bookingDetailQuery.whereEqualTo("BookingId", booking);
        bookingDetailQuery.findInBackground(new FindCallback<BookingDetail>() {
            @Override
            public void done(List<BookingDetail> objects, ParseException e) {
                if (e == null) {
                    // Stored even when the list is empty, because isFetchBookingDetailFinished
                    // reads the list of every booking.
                    mBookingBookingDetailMaps.put(booking.getObjectId(), objects);
                    isFetchBookingDetailFinished();
                } else {
                    onParseQueryError();
                }
            }
        });
    }

    private void fetchPayment(final Booking booking) {
        ParseQuery<Payment> paymentQuery = ParseQuery.getQuery(Payment.class);
        paymentQuery.whereEqualTo("BookingId", booking);
        paymentQuery.findInBackground(new FindCallback<Payment>() {
            @Override
            public void done(List<Payment> objects, ParseException e) {
                if (e == null) {
                    // Only the first payment is kept; a booking with none still counts toward the
                    // payment stage.
                    if (objects.size() > 0) {
                        mBookingPaymentMaps.put(booking.getObjectId(), objects.get(0));
                    }

                    isFetchPaymentFinished();
                } else {
                    onParseQueryError();
                }
            }
        });
    }

    private void fetchLocation(String objectId) {
        // A cached location skips the query but still runs fetchCity, so every location request
        // ends in one city completion either way.
        if (!mLocationMaps.containsKey(objectId)) {
            ParseQuery<Location> locationParseQuery = ParseQuery.getQuery(Location.class);
            locationParseQuery.getInBackground(objectId, new GetCallback<Location>() {
                @Override
                public void done(Location object, ParseException e) {
                    if (e == null) {
                        Log.d(TAG, "Location: " + object);
                        // Checked again because two trips sharing a location can both miss the
                        // cache before either callback returns; the object stored first is the one
                        // kept.
                        if (!mLocationMaps.containsKey(object.getObjectId())) {
                            mLocationMaps.put(object.getObjectId(), object);
                        }
                        fetchCity(object);
                    } else {
                        onParseQueryError();
                    }
                }
            });
        } else {
            fetchCity(mLocationMaps.get(objectId));
        }
    }

    private void fetchCity(Location location) {
        Log.d(TAG, "Fetching City ..." + location);
        // A cached city counts as finished without a query; each call ends in exactly one
        // isFetchLocationCityFinished or one error.
        if (!mCityMaps.containsKey(location.getCityId().getObjectId())) {
            ParseQuery<City> cityQuery = ParseQuery.getQuery(City.class);
            cityQuery.getInBackground(location.getCityId().getObjectId(), new GetCallback<City>() {
                @Override
                public void done(City object, ParseException e) {
                    if (e == null) {
                        if (!mCityMaps.containsKey(object.getObjectId())) {
                            mCityMaps.put(object.getObjectId(), object);
                        }
                        isFetchLocationCityFinished();
                    } else {
                        onParseQueryError();
                    }
                }
            });
        } else {
            isFetchLocationCityFinished();
        }
    }

    private void fetchBusClass(Trip trip) {
        Log.d(TAG, "BusClass: " + trip.getBusClassId().toString());
        // Same caching as locations: a known bus class counts as finished at once, otherwise after
        // its query returns.
        if (!mBusClassMaps.containsKey(trip.getBusClassId().getObjectId())) {
            ParseQuery<BusClass> busClassQuery = ParseQuery.getQuery(BusClass.class);
            busClassQuery.getInBackground(trip.getBusClassId().getObjectId(), new GetCallback<BusClass>() {
                @Override
                public void done(BusClass object, ParseException e) {
                    if (e == null) {
                        if (!mBusClassMaps.containsKey(object.getObjectId())) {
                            mBusClassMaps.put(object.getObjectId(), object);
                        }
                        isFetchBusClassFinished();
                    } else {
                        onParseQueryError();
                    }
                }
            });
        } else {
            isFetchBusClassFinished();
        }
    }

    private void fetchBusCompany(Trip trip) {
        // One bus company completion per trip, whether it came from the cache or from a query.
        if (!mBusCompanyMaps.containsKey(trip.getBusCompanyId().getObjectId())) {
            ParseQuery<BusCompany> busCompanyQuery = ParseQuery.getQuery(BusCompany.class);
            busCompanyQuery.getInBackground(trip.getBusCompanyId().getObjectId(), new GetCallback<BusCompany>() {
                @Override
                public void done(BusCompany object, ParseException e) {
                    if (e == null) {
                        Log.d(TAG, "BusCompany: " + object.toString());
                        if (!mBusCompanyMaps.containsKey(object.getObjectId())) {
                            mBusCompanyMaps.put(object.getObjectId(), object);
                        }
                        isFetchBusCompanyFinished();
                    } else {
                        onParseQueryError();
                    }
                }
            });
        } else {
            isFetchBusCompanyFinished();
        }
    }

    private void fetchTicketSeat(ParseObject ticketObject) {

        ParseQuery<Ticket_Seat> ticketSeatParseQuery = ParseQuery.getQuery(Ticket_Seat.class);
        // The BookingDetail's ticket pointer id is used directly as the Ticket_Seat objectId, so
        // the seat lands in the map under that same id.
        ticketSeatParseQuery.getInBackground(ticketObject.getObjectId(), new GetCallback<Ticket_Seat>() {
            @Override
            public void done(Ticket_Seat object, ParseException e) {
                // A null seat is handled like a failed query, so it never counts toward
                // mTotalTicketSeatCount.
                if (e == null && object != null) {
                    mTicketSeatMaps.put(object.getObjectId(), object);
                    isFetchTicketSeatsFinished();
                }else{
                    onParseQueryError();
                }
            }
        });
    }

    /**
     * With 3 bookings, the third trip callback sets the flag, and onFetchFinished then checks
     * whether every other stage is done too.
     */
    private void isFetchTripFinished() {
        mTripFetchFinishedCount++;
        if (mTripFetchFinishedCount == mBookings.size()) {
            mTripFetchFinished = true;
        }
        if (mTripFetchFinished)
            onFetchFinished();
    }

    /**
     * Booking details never call onFetchFinished directly; once all have arrived they start the
     * ticket-seat stage, whose completion triggers the check.
     */
    private void isFetchBookingDetailFinished() {
        mBookingDetailFetchFinishedCount++;
        if (mBookingDetailFetchFinishedCount == mBookings.size()) {
            mBookingDetailFetchFinished = true;
        }

        if (mBookingDetailFetchFinished) {
            // Reset before summing so the total reflects only this refresh's bookings.
            mTotalTicketSeatCount = 0;

            // Count the total seat that user bought
            for (int i = 0; i < mBookings.size(); i++) {
                List<BookingDetail> bookingDetails = mBookingBookingDetailMaps.get(
                        mBookings.get(i).getObjectId());
                // Example: bookings with 2 and 3 details give a total of 5, so the seat stage
                // finishes on its fifth callback.
                mTotalTicketSeatCount += bookingDetails.size();
            }

            // Fetching booking seat number
            for (int i = 0; i < mBookings.size(); i++) {
                List<BookingDetail> bookingDetails = mBookingBookingDetailMaps.get(
                        mBookings.get(i).getObjectId());

                for (int j = 0; j < bookingDetails.size(); j++) {
                    BookingDetail detail = bookingDetails.get(j);
                    fetchTicketSeat(detail.getTicketId());
                }
            }
        }
    }

    private void isFetchPaymentFinished() {
        mPaymentFetchFinishedCount++;
        if (mPaymentFetchFinishedCount == mBookings.size()) {
            mPaymentFetchFinished = true;
        }
        if (mPaymentFetchFinished)
            onFetchFinished();
    }

    private void isFetchLocationCityFinished() {
        mLocationCityFetchFinishedCount++;
        // Two locations per trip, each ending in one city completion: 4 bookings need 8 callbacks
        // before this flag is set.
        if (mLocationCityFetchFinishedCount == mBookings.size() * 2) {
            mLocationCityFetchFinished = true;
        }
        if (mLocationCityFetchFinished) {
            onFetchFinished();
        }
    }

    private void isFetchBusClassFinished() {
        // One callback per trip; a class shared between trips still counts once for each trip
        // through the cache path.
        mBusClassFetchFinishedCount++;
        if (mBusClassFetchFinishedCount == mBookings.size()) {
            mBusClassFetchFinished = true;
        }
        if (mBusClassFetchFinished) {
            onFetchFinished();
        }
    }

    private void isFetchBusCompanyFinished() {
        // Same rule as bus classes: one completion per trip, whether it came from the cache or
        // from a query.
        mBusCompanyFetchFinishedCount++;
        if (mBusCompanyFetchFinishedCount == mBookings.size()) {
            mBusCompanyFetchFinished = true;
        }
        if (mBusCompanyFetchFinished) {
            onFetchFinished();
        }
    }

    private void isFetchTicketSeatsFinished() {
        mTicketSeatFetchFinishedCount++;
        // Compared with the total computed in isFetchBookingDetailFinished before any seat query
        // was sent.
        if (mTicketSeatFetchFinishedCount == mTotalTicketSeatCount) {
            mTicketSeatFetchFinished = true;
        }
        if (mTicketSeatFetchFinished) {
            onFetchFinished();
        }
    }

    /**
     * Called as each stage completes; whichever stage finishes last triggers the save, since every
     * earlier call finds at least one flag still false.
     */
    private void onFetchFinished() {
        // The screen may have been left while the download ran; nothing is shown or saved then.
        if (!isAdded()) {
            return;
        }
        if (mTripFetchFinished && mBookingDetailFetchFinished
                && mLocationCityFetchFinished
                && mBusClassFetchFinished
                && mBusCompanyFetchFinished
                && mTicketSeatFetchFinished
                && mPaymentFetchFinished) {

            Log.d(TAG, "Fetching trip finished");
            Toast.makeText(getActivity(), "Fetching trip finished!", Toast.LENGTH_SHORT).show();
            saveInLocalDatabase();

        }
    }

    /**
     * Every failed Parse lookup of the download comes here: its stage stays unfinished, so nothing
     * is saved, and the dialog closes with a message.
     */
    private void onParseQueryError() {
        if (!isAdded()) {
            return;
        }
        // The isShowing check lets several failed queries of one refresh each land here without
        // dismissing twice; each one still shows its own toast.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        doToast(R.string.something_went_wrong_toast);
    }

    private void doToast(int stringId) {
        Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one ContentValues row per booking by joining the maps filled during the fetch chain,
     * then replaces the provider's rows with them.
     */
    private void saveInLocalDatabase() {
        if (!isAdded()) {
            return;
        }
        // mBookings is set by the booking query before any path leads here, so null would mean no
        // booking query has succeeded.
        if (mBookings != null) {
            Vector<ContentValues> cVVector = new Vector<ContentValues>(mBookings.size());

            // Build the content values for each booking
            for (int i = 0; i < mBookings.size(); i++) {

                ContentValues bookingValues = new ContentValues();

                // The three user columns are written as empty strings whenever a user was fetched.
                if (mParseUser != null) {
                    bookingValues.put("userName", "");
                    bookingValues.put("userNRC", "");
                    bookingValues.put("mobileNumber", "");
                }

                // Booking Table
                Booking booking = mBookings.get(i);
                if (!TextUtils.isEmpty(booking.getObjectId())) {
                    bookingValues.put("bookingId", booking.getObjectId());
                }
                if (booking.getBookingDate() != null) {
                    // Stored as epoch milliseconds, while the trip dates below become database
                    // date strings.
                    bookingValues.put("booking_date", booking.getBookingDate().getTime());
                }
                if (!TextUtils.isEmpty(booking.getTmmRefNo())) {
                    bookingValues.put("tmmRefId", booking.getTmmRefNo());
                }
                if (!TextUtils.isEmpty(booking.getPassengerId().getObjectId())) {
                    bookingValues.put("userId", booking.getPassengerId().getObjectId());
                }
                bookingValues.put("serialno", booking.getSerialNo());
                bookingValues.put("fromPicketPoint", booking.getPicketLocation());
                // The same picket location fills both fromPicketPoint and pick_up_point.
                bookingValues.put("pick_up_point", booking.getPicketLocation());

                bookingValues.put("paymentStatus", booking.getPaymentStatus());

                // Payment
                if (mBookingPaymentMaps.containsKey(booking.getObjectId())) {
                    // Only bookings that received a payment get a paymentType; the others leave
                    // that column unset.
                    bookingValues.put("paymentType", mBookingPaymentMaps.get(booking.getObjectId()).getPaymentType());
                }

                // Trip Table
                String bookingId = booking.getObjectId();
                // A booking without a stored trip ends the whole save here: nothing is deleted or
                // inserted and the loader is not restarted.
                if (!mBookingTripMaps.containsKey(bookingId)) {
                    return;
                }

                Trip trip = mBookingTripMaps.get(bookingId);
                bookingValues.put("tripId", trip.getObjectId());
                // ticketId is written empty; seat numbers are stored in totalSeatName instead.
                bookingValues.put("ticketId", "");

                // Convert the Parse dates to database date strings
                bookingValues.put("depatureDate", Utils.getDbDateString(Utils.getDateFromParse(trip.getDepatureDate())));
                bookingValues.put("depatureTime", trip.getDepatureTime());
                bookingValues.put("arrivalDate", Utils.getDbDateString(Utils.getDateFromParse(trip.getArrivalDate())));
                bookingValues.put("arrivalTime", trip.getArrivalTime());

                bookingValues.put("pick_up_time", trip.getBoardingTime());

                // Each name below is set only when its location, city, class or company is in the
                // map; a miss leaves that column unset.
                String departLocationId = trip.getDepartLocaionId().getObjectId();
                if (mLocationMaps.containsKey(departLocationId)) {
                    Location fromLocation = mLocationMaps.get(departLocationId);
                    String departCityId = fromLocation.getCityId().getObjectId();
                    if (mCityMaps.containsKey(departCityId)) {
                        City departCity = mCityMaps.get(departCityId);
                        bookingValues.put("fromCity", departCity.getCityName());
                    }
                }

                // The arrival location supplies both toPicketpoint and, through its city, toCity.
                String arrivalLocationId = trip.getArrivalLocationId().getObjectId();
                if (mLocationMaps.containsKey(arrivalLocationId)) {
                    Location toLocation = mLocationMaps.get(arrivalLocationId);
                    bookingValues.put("toPicketpoint", toLocation.getLocationName());
                    String toCityId = toLocation.getCityId().getObjectId();
                    if (mCityMaps.containsKey(toCityId)) {
                        City toCity = mCityMaps.get(toCityId);
                        bookingValues.put("toCity", toCity.getCityName());
                    }
                }

                String busClassId = trip.getBusClassId().getObjectId();
                if (mBusClassMaps.containsKey(busClassId)) {
                    BusClass busClass = mBusClassMaps.get(busClassId);
                    bookingValues.put("busClassName", busClass.getBusClassName());
                }

                String busCompanyId = trip.getBusCompanyId().getObjectId();
                if (mBusCompanyMaps.containsKey(busCompanyId)) {
                    BusCompany busCompany = mBusCompanyMaps.get(busCompanyId);
                    bookingValues.put("busCompanyId", busCompany.getObjectId());
                    bookingValues.put("busCompanyName", busCompany.getName());
                    // The photo URL goes into busCompanyImgName, the column that
                    // COL_COMPANY_IMG_URL reads.
                    bookingValues.put("busCompanyImgName", busCompany.getPhoto().getUrl());
                }

                // Ticket seats
                List<BookingDetail> bookingDetails = mBookingBookingDetailMaps.get(mBookings.get(i).getObjectId());
                // Seat numbers are joined with ", "; details whose seat is missing from
                // mTicketSeatMaps are left out.
                String allSeatName = "";
                for (BookingDetail detail : bookingDetails) {
                    String ticketId = detail.getTicketId().getObjectId();
                    if (mTicketSeatMaps.containsKey(ticketId)) {
                        Ticket_Seat ticketSeat = mTicketSeatMaps.get(ticketId);
                        allSeatName += ticketSeat.getSeatNumber() + ", ";
                    }
                }
                // Each seat adds ", ", cut after the last one: "A1, A2, " becomes "A1, A2".
                if (!allSeatName.isEmpty()) {
                    allSeatName = allSeatName.substring(0, allSeatName.length() - 2);
                }
                bookingValues.put("totalSeatName", allSeatName);

                // Skipped when empty, which leaves totalPrice unset for that row.
                if (!TextUtils.isEmpty(booking.getTotalPrice())) {
                    bookingValues.put("totalPrice", booking.getTotalPrice());
                }

                cVVector.add(bookingValues);
            }

            // add to database
            if (cVVector.size() > 0) {
                // Delete the old entry in local database
                getActivity().getContentResolver().delete(BookingProvider.CONTENT_URI, null, null);

                // With the table emptied just above, bulkInsert leaves it holding exactly this
                // download's rows; when no row was built the old rows stay untouched.
                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                getActivity().getContentResolver().bulkInsert(BookingProvider.CONTENT_URI, cvArray);
            }
            Log.d(TAG, "Sync Complete. " + cVVector.size() + " Inserted");
            // Restarting reruns onCreateLoader, so the list picks up the new rows with today's
            // date filter.
            getLoaderManager().restartLoader(TICKET_LOADER, null, this);
        }

        // Reached after every completed save, including the one for a user with no bookings.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }
}
