/*
 * Lists bus trips from one city to another on a chosen date, read from Parse and fetched page by
 * page as the user scrolls. A chain of background callbacks runs in order: the two City ids from
 * the arguments are resolved to their Location rows, all matching active Trip rows are counted,
 * and then one page of trips is fetched. For that page, the bus class, the bus company and the
 * count of new Ticket_Seat rows are then fetched for each trip. Each stage waits for one reply per
 * trip before starting the next, and the last stage appends TripList rows to tripArrayList, which
 * the adapter shows. Scrolling to the footer requests the next page until the count is reached,
 * and tapping a trip with seats opens TicketDetailsActivity.
 */
package com.torlazo.gobus.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.TripList;
import com.torlazo.gobus.model.table_model.Location;
import com.torlazo.gobus.model.table_model.Trip;
import com.torlazo.gobus.ui.activity.TicketDetailsActivity;
import com.torlazo.gobus.ui.adapter.SearchResultAdapter;
import com.torlazo.gobus.ui.widget.ProgressWheel;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends Fragment implements
        AbsListView.OnScrollListener {
    String Seat_tripID;
    View footer;
    TextView txt_changeDate;
    /**
     * Parallel lists filled in query order by setQueryTripArrayList, so index m in each refers to
     * the m-th trip of the current page; busClass, cmpName and seats are filled in reply order and
     * serve to count replies.
     */
    List<String> tripObjID, fromLocationId, tripPrice, busClass, busCompnayLogourl, cmpName,
            seats, tripTime;
    /**
     * Lookups keyed by Parse object id (bus class id, company id or trip id), so values can be
     * matched to trips whatever order the background replies arrive in.
     */
    Map<String, String> cmpNamemap, busClassmap, busCompnayLogourlmp, tripPricemp, fromLocationIdmp, tripTimemp, tripObjIDmp, seatmsap;
    /**
     * Reassigned for every trip inside the lookup loops; each request keeps its own callback, so
     * the field only holds the latest query.
     */
    ParseQuery<ParseObject> busClassQueryOjbect, busCompanyQueryOjbect, seatQueryOjbect;
    /**
     * index is the 1-based number of the next page to fetch, and skipcount is the page size;
     * skipLimit is the row offset derived from them. countlimit is the number of pages and stays
     * -1 until the count query returns, so onScroll cannot page before then.
     */
    public int index = 1, skipcount = 5, skipLimit = 0, countlimit = -1;

    private LinearLayout nodataView;
    /**
     * Per-page trip id, bus class id and company id, in the same order as the page's Trip list.
     */
    ArrayList<TripList> tripRealIDArrayList;
    /**
     * Every row shown so far, across all pages; the adapter is built over this same list, so
     * appending and notifying is enough to show new pages.
     */
    List<TripList> tripArrayList = new ArrayList<>();
    private List<Location> FromLocationList;
    private List<Location> ToLocationList;
    private FrameLayout mLoadingProgressContainer;
    private ListView mSearchResultListView;
    private LayoutInflater inflater;
    private ParseQueryAdapter<Trip> tripListAdapter;
    private String strFromId, strToId, strDate, strTitle;
    private SearchResultAdapter mArrayAdapter;
    private boolean mHasRequestedMore;
    private ProgressWheel progress_wheel;
    private int number = 1;

    private final int MAX_ITEMS_PER_PAGE = 5;

    /**
     * Keeps onScroll from starting a second page fetch while one is running; it stays true once
     * every trip is loaded.
     */
    private boolean isloading = false;
    /**
     * Total matching trips from the count query, compared with the list size to detect the last
     * page.
     */
    private int TOTAL_ITEMS = 0;
    TextView txt_empty;
    LinearLayout emptyFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            // FROM and TO are City object ids, and DATE is a dd-MM-yyyy string that is matched
            // as-is against DepatureDate and parsed again in setQueryTripArrayList.
            strFromId = bundleArgs.getString("FROM");
            strToId = bundleArgs.getString("TO");
            strDate = bundleArgs.getString("DATE");
            strTitle = bundleArgs.getString("TITLE");
        }
        // Loading row shown under the list while more pages can arrive; it is removed once all
        // trips are loaded.
        footer = inflater.inflate(R.layout.loading_layout, null);
        View rootView = inflater.inflate(R.layout.fragment_search_result,
                container, false);
        init(rootView);
        return rootView;
    }

    private void init(final View rootView) {
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        progress_wheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel_trip);
        mLoadingProgressContainer = (FrameLayout) rootView
                .findViewById(R.id.search_loading_progress_container);
        mSearchResultListView = (ListView) rootView
                .findViewById(R.id.fragment_trip_listview);
        emptyFrame = (LinearLayout) rootView.findViewById(R.id.empty_frame);
        txt_empty = (TextView) rootView.findViewById(R.id.txt_empty_text);
        txt_changeDate = (TextView) rootView.findViewById(R.id.no_trip_change_date);
        txt_changeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });
        // Added before any adapter is set, which older ListView versions require for footer views.
        mSearchResultListView.addFooterView(footer);
        mSearchResultListView.setOnScrollListener(this);
        // When offline, no query starts, but the progress wheel set up below is still shown.
        if (NetworkManager.isOnline(getActivity().getApplicationContext())) {
            emptyFrame.setVisibility(View.INVISIBLE);
            getLocationId();
        }

        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the trip count is the footer row, which opens nothing.
                if (position != tripArrayList.size()) {
                    if (tripArrayList.get(position).getmSeats() != null) {
                        // Matches the exact text ticket_seatQuery stores for a trip with no new
                        // seats.
                        if (tripArrayList.get(position).getmSeats().equalsIgnoreCase("No Seats Available")) {
                            Utils.doToast(getActivity().getApplicationContext(), "There is no Seats on that trip");
                        } else {
                            PrefUtils.setSeatLastUpdateTime(getActivity(), -1L);
                            Intent i = new Intent(getActivity(), TicketDetailsActivity.class);
                            // TripID and FromID come from the tapped row; DATE and TITLE are
                            // passed through from this fragment's own arguments.
                            i.putExtra("TripID", tripArrayList.get(position).getmTripObjID());
                            i.putExtra("FromID", tripArrayList.get(position).getmFromLocationID());
                            i.putExtra("DATE", strDate);
                            i.putExtra("TITLE", strTitle);
                            startActivity(i);
                        }
                    } else {
                        Utils.doToast(getActivity().getApplicationContext(), "There is no Seats on that trip");
                    }
                }
            }
        });

        // Brought to the front so it draws above the list while the first page loads.
        progress_wheel.bringToFront();
        progress_wheel.spin();
        progress_wheel.setRimColor(Color.LTGRAY);
        progress_wheel.setVisibility(View.VISIBLE);

    }

    /**
     * Resolves the From city to its Location rows, then the To city to its Location rows, then
     * hands both lists to the count query. Each step runs inside the previous step's callback, so
     * they happen strictly in order. An error from the first City query or from either Location
     * query ends the chain at that step.
     */
    private void getLocationId() {
        ParseQuery<ParseObject> city = ParseQuery.getQuery("City");
        city.getInBackground(strFromId, new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject cityname, ParseException e) {
                if (e == null) {
                    progress_wheel.setVisibility(View.VISIBLE);
                    ParseQuery<Location> f_query = ParseQuery.getQuery("Location");
                    f_query.whereEqualTo("CityId", cityname);
                    f_query.findInBackground(new FindCallback<Location>() {
                        @Override
                        public void done(List<Location> fromObjectLocation, ParseException e) {
                            if (e == null) {
                                FromLocationList = fromObjectLocation;
                                ParseQuery<ParseObject> city = ParseQuery.getQuery("City");
                                city.getInBackground(strToId, new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(final ParseObject cityname, ParseException e) {
                                        ParseQuery<Location> t_query = ParseQuery.getQuery("Location");
                                        t_query.whereEqualTo("CityId", cityname);
                                        t_query.findInBackground(new FindCallback<Location>() {
                                            @Override
                                            public void done(List<Location> ToObjectLocation, ParseException e) {
                                                if (e == null) {
                                                    ToLocationList = ToObjectLocation;
                                                    getQueryTripRowCount(strDate, FromLocationList, ToLocationList);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Fetches every active trip on the date between any From location and any To location, only to
     * count them; the rows themselves are dropped. The count sets TOTAL_ITEMS and countlimit, and
     * then the first page is requested.
     */
    private void getQueryTripRowCount(String strdate, List<Location> fromObjectLocation, List<Location> toObjectLocation) {
        ParseQuery<Trip> tripDateParseQuery = new ParseQuery<Trip>("Trip");
        tripDateParseQuery.whereEqualTo("DepatureDate", strdate);
        tripDateParseQuery.whereContainedIn("DepartLocaionId", fromObjectLocation);
        tripDateParseQuery.whereContainedIn("ArrivalLocationId", toObjectLocation);
        tripDateParseQuery.whereEqualTo("Status", true);
        tripDateParseQuery.orderByDescending("createdAt");
        tripDateParseQuery.findInBackground(new FindCallback<Trip>() {
            @Override
            public void done(List<Trip> list, ParseException e) {
                if (e == null) {
                    try {
                        TOTAL_ITEMS = list.size();
                        final int totalitemscount = list.size();
                        // number of pages of skipcount trips each
                        countlimit = totalitemscount / skipcount;
                        // Rounds up: 12 trips with skipcount 5 give 12 / 5 = 2, plus 1 for the
                        // remainder of 2, so 3 pages.
                        if (totalitemscount % skipcount != 0) {
                            countlimit++;
                        }
                        // First page; index is still 1 here, so no skip is applied.
                        setQueryTripArrayList(strDate, FromLocationList, ToLocationList);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Fetches page number index of the matching trips, ordered by Price ascending, and records
     * per-trip ids, times and prices before starting the bus class lookups. An empty page shows
     * the empty frame and a toast instead.
     */
    private void setQueryTripArrayList(String strdate, final List<Location> fromObjectLocation, final List<Location> toObjectLocation) {
        try {
            // Row offset of the page: index 3 with skipcount 5 gives 5 * 2 = 10, so the query
            // returns rows 11 to 15.
            skipLimit = skipcount * (index - 1);

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date FromDate;

            // A strDate not in dd-MM-yyyy form throws here, and the catch at the end exits the
            // method with no query sent.
            FromDate = formatter.parse(strDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(FromDate);
            calendar.add(Calendar.DATE, 1);
            calendar.getTime();

            ParseQuery<Trip> tripDateParseQuery = new ParseQuery<Trip>("Trip");
            tripDateParseQuery.whereEqualTo("DepatureDate", strdate);
            tripDateParseQuery.setLimit(skipcount);
            // The first page needs no skip; skipLimit is 0 in that case anyway.
            if (index != 1) {
                tripDateParseQuery.setSkip(skipLimit);
            }
            tripDateParseQuery.whereContainedIn("DepartLocaionId", fromObjectLocation);
            tripDateParseQuery.whereContainedIn("ArrivalLocationId", toObjectLocation);
            tripDateParseQuery.whereEqualTo("Status", true);
            tripDateParseQuery.orderByAscending("Price");

            tripDateParseQuery.findInBackground(new FindCallback<Trip>() {
                @Override
                public void done(final List<Trip> triplist, ParseException e) {
                    if (e == null) {
                        try {
                            if (triplist.size() > 0) {
                                // Recreated for each page, so these lists hold only the current
                                // page while tripArrayList keeps all pages.
                                tripRealIDArrayList = new ArrayList<TripList>();
                                tripObjID = new ArrayList<>();
                                fromLocationId = new ArrayList<>();
                                tripTime = new ArrayList<>();
                                tripPrice = new ArrayList<>();
                                tripRealIDArrayList.clear();
                                tripObjID.clear();
                                fromLocationId.clear();
                                tripTime.clear();
                                tripPrice.clear();
                                for (int x = 0; x < triplist.size(); x++) {
                                    tripObjID.add(triplist.get(x).getObjectId());
                                    fromLocationId.add(triplist.get(x).getDepartLocaionId().getObjectId());
                                    tripTime.add(triplist.get(x).getDepatureTime() + " - " + triplist.get(x).getArrivalTime());
                                    tripPrice.add(triplist.get(x).getPrice().toString());
                                    // Stores the trip's id with its BusClassId and BusCompanyId
                                    // object ids, which are used later as map keys.
                                    TripList tripList = new TripList(triplist.get(x).getObjectId(), triplist.get(x).getParseObject("BusClassId").getObjectId(), triplist.get(x).getParseObject("BusCompanyId").getObjectId());
                                    tripRealIDArrayList.add(tripList);
                                }
                                if (tripRealIDArrayList.size() == triplist.size()) {
                                    busClassQuery(triplist);
                                }
                            } else {
                                emptyFrame.setVisibility(View.VISIBLE);
                                mLoadingProgressContainer.setVisibility(View.GONE);
                                progress_wheel.setVisibility(View.INVISIBLE);
                                Toast.makeText(getActivity().getApplicationContext(), "There is no Trip for that day!", Toast.LENGTH_SHORT).show();

                            }

                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            });
        } catch (java.text.ParseException e1) {
        }
    }

    /**
     * Sends one BusClass request per trip, all at once. Replies can come in any order, so each
     * name is kept in busClassmap under its class id, and busClass only counts replies. The reply
     * that brings the count to the page size starts the company lookups. Trips that share a class
     * each send their own request, and each reply adds to busClass. If a request fails, that count
     * is never reached and the chain stops here.
     */
    private void busClassQuery(final List<Trip> triplist) {
        busClassmap = new HashMap<>();
        busClassmap.clear();
        busClass = new ArrayList<>();
        busClass.clear();
        for (int z = 0; z < triplist.size(); z++) {
            busClassQueryOjbect = ParseQuery.getQuery("BusClass");
            busClassQueryOjbect.getInBackground(triplist.get(z).getParseObject("BusClassId").getObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e == null) {
                        busClassmap.put(parseObject.getObjectId(), parseObject.getString("BusClassName"));
                        busClass.add(parseObject.getString("BusClassName"));
                        if (busClass.size() == triplist.size()) {
                            busCompanyQuery(triplist);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same pattern as busClassQuery, applied to BusCompany: name and logo URL are keyed by company
     * id, cmpName counts replies, and the last reply starts the seat lookups.
     */
    private void busCompanyQuery(final List<Trip> triplist) {
        cmpNamemap = new HashMap<>();
        busCompnayLogourlmp = new HashMap<>();
        cmpName = new ArrayList<>();
        busCompnayLogourl = new ArrayList<>();
        cmpName.clear();
        busCompnayLogourl.clear();
        for (int y = 0; y < triplist.size(); y++) {
            busCompanyQueryOjbect = ParseQuery.getQuery("BusCompany");
            busCompanyQueryOjbect.getInBackground(triplist.get(y).getParseObject("BusCompanyId").getObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e == null) {
                        cmpName.add(parseObject.getString("Name"));
                        cmpNamemap.put(parseObject.getObjectId(), parseObject.getString("Name"));
                        // A company with no CompanyLogo gets an empty string as its URL in both
                        // the list and the map.
                        if (parseObject.get("CompanyLogo") == null) {
                            busCompnayLogourl.add("");
                            busCompnayLogourlmp.put(parseObject.getObjectId(), "");
                        } else {
                            busCompnayLogourl.add(parseObject.getParseFile("CompanyLogo").getUrl());
                            busCompnayLogourlmp.put(parseObject.getObjectId(), parseObject.getParseFile("CompanyLogo").getUrl());
                        }
                        if (cmpName.size() == triplist.size()) {
                            ticket_seatQuery(triplist);
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts the Ticket_Seat rows with Status "new" for each trip and turns the count into the
     * seats text, keyed by trip id. The reply that completes the page builds one TripList per
     * trip, appends them to tripArrayList and updates the list view.
     */
    private void ticket_seatQuery(final List<Trip> triplist) {
        seatmsap = new HashMap<>();
        seatmsap.clear();
        seats = new ArrayList<>();
        seats.clear();
        for (int w = 0; w < triplist.size(); w++) {
            final Trip trip = triplist.get(w);
            seatQueryOjbect = ParseQuery.getQuery("Ticket_Seat");
            seatQueryOjbect.whereEqualTo("Status", "new");
            seatQueryOjbect.whereEqualTo("TripId", triplist.get(w));
            seatQueryOjbect.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> parseObjects, ParseException e) {
                    if (e == null) {
                        if (parseObjects.size() > 0) {
                            seats.add(parseObjects.size() + " Seats Available");
                            // The key is the TripId of the first row, which is this trip because
                            // the query filters on it.
                            seatmsap.put(parseObjects.get(0).getParseObject("TripId").getObjectId(), parseObjects.size() + " Seats Available");
                        }
                        if (parseObjects.size() == 0) {
                            seats.add("No Seats Available");
                            // With no rows there is no TripId to read, so the trip captured in the
                            // loop provides the key.
                            seatmsap.put(trip.getObjectId(), "No Seats Available");
                        }
                        if (seats.size() == triplist.size()) {
                            // Walks the page in query order. Fields known per trip come from the
                            // parallel lists, and values that arrived out of order come from the
                            // maps; for example, row m's class name is busClassmap looked up with
                            // its stored class id.
                            for (int m = 0; m < triplist.size(); m++) {
                                TripList tripList = new TripList(tripObjID.get(m), fromLocationId.get(m), cmpNamemap.get(tripRealIDArrayList.get(m).getmBusCmpId()), tripTime.get(m), busClassmap.get(tripRealIDArrayList.get(m).getmBusClassId()), Double.parseDouble(tripPrice.get(m)), seatmsap.get(tripRealIDArrayList.get(m).getmTripObjID()), busCompnayLogourlmp.get(tripRealIDArrayList.get(m).getmBusCmpId()));
                                tripArrayList.add(tripList);
                            }
                            if (tripArrayList.size() > 0) {
                                try {
                                    if (getActivity() != null) {
                                        // One adapter over tripArrayList for every page, so the list
                                        // keeps its scroll position as pages arrive.
                                        if (mArrayAdapter == null) {
                                            mArrayAdapter = new SearchResultAdapter(getActivity(), R.layout.list_item_search_result, tripArrayList);
                                            mSearchResultListView.setAdapter(mArrayAdapter);
                                        } else {
                                            mArrayAdapter.notifyDataSetChanged();
                                        }
                                        // Last page: with 12 trips, this holds once the third page
                                        // brings the list to 12. Paging then stops for good: the
                                        // scroll listener and footer are removed, isloading stays
                                        // true, the whole list is sorted by price ascending, and
                                        // the options menu is rebuilt.
                                        if (mArrayAdapter.getCount() == TOTAL_ITEMS || tripArrayList.size() == TOTAL_ITEMS) {
                                            mSearchResultListView.setOnScrollListener(null);
                                            mSearchResultListView.removeFooterView(footer);
                                            isloading = true;
                                            Collections.sort(tripArrayList, new Comparator<TripList>() {
                                                @Override
                                                public int compare(TripList lhs, TripList rhs) {
                                                    double price1 = lhs.getmTripPrice();
                                                    double price2 = rhs.getmTripPrice();
                                                    return Double.compare(price1, price2);

                                                }
                                            });
                                            ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
                                        } else {
                                            // More pages remain, so the next scroll to the footer
                                            // may fetch one.
                                            isloading = false;
                                        }
                                        // Advanced only after a page is shown, which is why
                                        // onScroll's index != 1 check holds off paging until the
                                        // first page is in place.
                                        index++;
                                    }
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            emptyFrame.setVisibility(View.INVISIBLE);
                            progress_wheel.setVisibility(View.INVISIBLE);
                            mLoadingProgressContainer.setVisibility(View.GONE);

                        }
                    }
                }
            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateView() {
        if (tripListAdapter != null)
            tripListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Counts the rows up to the bottom of the screen; totalItemCount includes the footer row.
        int loadedItems = firstVisibleItem + visibleItemCount;
        // Loads the next page when the footer is reached, no fetch is running, pages remain, and
        // the first page has been shown. For example, after page 1 of 3, index is 2, so 2 <= 3,
        // and 6 visible rows out of 6 (5 trips plus the footer) trigger page 2.
        if (!isloading && (loadedItems >= totalItemCount) && index <= countlimit && index != 1) {
            // Set before the request so that further scroll events during the fetch do nothing;
            // ticket_seatQuery clears it when more pages remain.
            isloading = true;
            setQueryTripArrayList(strDate, FromLocationList, ToLocationList);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_call_center, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item falls through to the superclass result.
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_call_support:
                Utils.callSupportCenter(getActivity());
                break;
            case R.id.action_refresh:
                // mArrayAdapter is set only once the first page has loaded; before that there is
                // nothing to filter.
                if (mArrayAdapter != null) {
                    mArrayAdapter.filter("A");
                }
                break;
            case android.R.id.home:
                // Up navigation closes the whole activity rather than popping this fragment.
                getActivity().finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
