/*
 * Builds a bus search form with three inputs: a from-city spinner filled from a fixed list of
 * seven cities, a to-city spinner whose choices depend on the chosen origin, and a travel-date
 * field. Choosing an origin runs queryToCity, which reads the allowed destinations from the city
 * content provider and rebuilds the to-spinner. Each spinner's listener stores the chosen id and
 * English name in fields. Tapping the date first fetches the server's clock over Volley, then
 * opens a date picker whose earliest day comes from that time; onDateSet stores the pick. The
 * search button checks these fields, sends an analytics event, clears the dummy booking tables and
 * starts SearchResultActivity with the fields as extras.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.R;
import com.torlazo.gobus.manager.GoBusApplication;
import com.torlazo.gobus.model.pojo.CityForShow;
import com.torlazo.gobus.model.table_model.City;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.SearchResultActivity;
import com.torlazo.gobus.ui.adapter.CitySpinnerAdapter;
import com.torlazo.gobus.ui.fragment.payment.PaymentCommonFragment;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constants makes GOBUS_STATUS_OK usable unqualified, and the fragment itself is the
 * date picker's listener, so picks arrive at onDateSet.
 */
public class SearchFragment extends Fragment implements Constants, DatePickerDialog.OnDateSetListener {
    private static final String LOG_TAG = SearchFragment.class.getSimpleName();
    private SharedPreferences mSharedPreferences;
    private int mNotificationsCount = 0;
    private boolean mShow = false;
    private TextView txtDepartDate;
    /**
     * Holds the last picked date, or the server date the picker first opened at; it is kept
     * between openings so the picker reopens on it, and it stays null until the picker is first
     * shown.
     */
    private Date mDepartDate;
    private Spinner spnFrom, spnTo;

    /**
     * Selection state written by the spinner listeners and read by the search button; the IDs are
     * the cities' parseId values and the names are English names.
     */
    String FromCityID;
    String ToCityID;
    String mFromCityName;
    String mToCityName;
    /**
     * Parallel arrays for the current to-spinner, filled by queryToCity or setToData; index i in
     * each array describes the city at spinner position i.
     */
    String[] ToCityArr;
    String[] ToCityIDArr;
    String[] ToCityMMNameArr;
    /**
     * Travel date in dd-MM-yyyy form; only onDateSet sets it, and it is sent as the DATE extra.
     */
    String strDate;

    private Button btnSearch;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        init(rootView);

        return rootView;
    }

    /**
     * setFromAdapter must run after spnTo is found, because its selection listener fills spnTo
     * straight away.
     */
    private void init(View rootView) {
        txtDepartDate = (TextView) rootView.findViewById(R.id.txt_travel_date);
        spnFrom = (Spinner) rootView.findViewById(R.id.txt_search_depart);
        spnTo = (Spinner) rootView.findViewById(R.id.txt_search_to);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search_buses);

        setFromAdapter();
        txtDepartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServerTime();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same id for origin and destination means an invalid trip; the comparison
                // ignores case.
                if (FromCityID.equalsIgnoreCase(ToCityID)) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please choose Correct Trip Direction!", Toast.LENGTH_SHORT).show();
                } else if (txtDepartDate.getText().toString().equalsIgnoreCase("Travel Date")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please choose Correct Trip Date!", Toast.LENGTH_SHORT).show();
                } else {
                    // The network check comes after the field checks, so an offline user still
                    // sees form errors first.
                    if (!NetworkManager.isOnline(getActivity().getApplication())) {
                        Toast.makeText(getActivity(), "Please open internet connection and try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        /************* Google Analytics **************/
                        GoBusApplication application = (GoBusApplication) getActivity().getApplication();
                        mTracker = application.getDefaultTracker();
                        mTracker.setScreenName("SearchFragment");
                        // The category joins origin name, destination name and trimmed date with
                        // no separator, e.g. "Action" + "A" + "B" + "05-03-yyyy" gives
                        // "ActionAB05-03-yyyy".
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action" + mFromCityName + mToCityName + strDate.trim()).setAction("SearchButton").build());
                        mTracker.enableAdvertisingIdCollection(false);
                        /************* End Google Analytics **************/

                        if (deleteBookingAndBookingDetails(getActivity().getContentResolver())) {
                            // deleteBookingAndBookingDetails returns true, so this intent starts
                            // once both dummy tables have been cleared; SearchResultActivity reads
                            // the extras under the keys FROM, TO, FROMNAME, TONAME and DATE.
                            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                            intent.putExtra("FROM", FromCityID);
                            intent.putExtra("TO", ToCityID);
                            intent.putExtra("FROMNAME", mFromCityName);
                            intent.putExtra("TONAME", mToCityName);
                            intent.putExtra("DATE", strDate.trim());
                            startActivity(intent);
                        }




                    }
                }
            }
        });
    }

    private boolean deleteBookingAndBookingDetails(ContentResolver contentResolver) {


        // A null selection and null args, by ContentResolver convention, target every row, first
        // of the dummy booking table and then of its detail table, so a new search starts with no
        // leftover booking data.
        contentResolver.delete(GoBusProviderData.DummyBookingProvider.CONTENT_URI, null, null);
        contentResolver.delete(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, null);

        // The delete counts are not checked; the caller only ever sees true.
        return true;
    }

    private void setFromAdapter() {
        // Origins are fixed in code rather than read from the provider; each CityForShow holds an
        // id, an English name and a second name from string resources.
        final ArrayList<CityForShow> cities = new ArrayList<>();
        // These ids are the keys matched in queryToCity's switch, so changing one here needs the
        // matching case changed there too.
        CityForShow ygnCity = new CityForShow("Klsa0sQrMw", getResources().getString(R.string.yangon_en),  getResources().getString(R.string.yangon));
        CityForShow mdyCity = new CityForShow("A471gH1HNh", getResources().getString(R.string.mandalay_en), getResources().getString(R.string.mandalay));
        CityForShow nptCity = new CityForShow("EGDFFZrIM7", getResources().getString(R.string.naypyitaw_en), getResources().getString(R.string.naypyitaw));
        CityForShow baganCity = new CityForShow("cbdrg59f2z", getResources().getString(R.string.bagan_en), getResources().getString(R.string.bagan));
        CityForShow taunggyi = new CityForShow("YtBv5w5Pyd", getResources().getString(R.string.taunggyi_en), getResources().getString(R.string.taunggyi));
        CityForShow nyaungShweInnlay = new CityForShow("SALoWVomP0", getResources().getString(R.string.nyaung_shwe_innlay_en), getResources().getString(R.string.nyaung_shwe_innlay));
        CityForShow mawlamyine = new CityForShow("UnDPk4wP0n", getResources().getString(R.string.mawlamyine_en), getResources().getString(R.string.mawlamyine));

        cities.add(ygnCity);
        cities.add(mdyCity);
        cities.add(nptCity);
        cities.add(baganCity);
        cities.add(taunggyi);
        cities.add(nyaungShweInnlay);
        cities.add(mawlamyine);

        // A city's spinner position equals its index in cities, which the listener below relies
        // on.
        CitySpinnerAdapter adapter = new CitySpinnerAdapter((AppCompatActivity) getActivity(), cities);
        spnFrom.setAdapter(adapter);
        spnFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection after an adapter is set, so
                // position 0 fills FromCityID and the to-spinner without any user action.
                FromCityID = cities.get(position).getId();
                mFromCityName = cities.get(position).getNameInEnglish();
                // Every origin change rebuilds the destination list with a synchronous provider
                // query.
                queryToCity(FromCityID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads destinations from City objects in the Parse local datastore instead, excluding one
     * CityName and ordered oldest first by createdAt. The result arrives in a callback; only on
     * success are the arrays rebuilt and spnTo given a plain ArrayAdapter of names, while on error
     * the spinner keeps its old adapter.
     */
    private void setToData(String cityName) {
        ParseQuery<City> query = City.getQuery();
        query.fromLocalDatastore();
        query.orderByAscending("createdAt");
        query.whereNotEqualTo("CityName", cityName);
        query.findInBackground(new FindCallback<City>() {
            @Override
            public void done(List<City> objects, ParseException e) {
                if (e == null) {
                    // The arrays are sized to the result and filled in result order, so spinner
                    // position i maps to index i; ToCityMMNameArr is left as it was.
                    ToCityArr = new String[objects.size()];
                    ToCityIDArr = new String[objects.size()];

                    int i = 0;
                    for (ParseObject po : objects) {
                        ToCityArr[i] = po.getString("CityName");
                        ToCityIDArr[i] = po.getObjectId();
                        i++;
                    }

                    final ArrayAdapter<String> adapterTo = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, ToCityArr);
                    adapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnTo.setAdapter(adapterTo);
                    spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                            // arg2 is the spinner position, used as the index into the arrays just
                            // built.
                            ToCityID = ToCityIDArr[arg2];
                            mToCityName = ToCityArr[arg2];

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
        });
    }

    // show wdullaer datepicker
    private void showWdullaerDatePicker(Date serverDate) {
        // get Date from Defined Date
        Calendar calendar = Calendar.getInstance();
        // A previous pick takes priority; only the first opening seeds mDepartDate with the server
        // date.
        if (mDepartDate != null) {
            calendar.setTime(mDepartDate);
        } else {
            mDepartDate = serverDate;
            calendar.setTime(mDepartDate);
        }
        // Calendar's month is zero-based, the same form newInstance takes and onDateSet returns.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE); // defined day

        // Define current & minimum date
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTime(serverDate);
        // after 15:59 server time the earliest bookable day moves one day further
        int nextDay = (minCalendar.get(Calendar.HOUR_OF_DAY) > 15) ?
                minCalendar.get(Calendar.DATE) + 2 : minCalendar.get(Calendar.DATE) + 1;
        // E.g. a server time of 16:30 on the 10th gives a minimum of the 12th, and 09:00 on the
        // 10th gives the 11th; Calendar's default leniency rolls a day past month end into the
        // next month, and the server's time of day is kept.
        minCalendar.set(Calendar.DATE, nextDay);
        Date nextDate = minCalendar.getTime();
        // If the stored date falls before the minimum, the opening day is replaced by nextDay so
        // the picker does not open on a day it will not allow.
        if (nextDate.compareTo(mDepartDate) > 0) {
            day = nextDay;
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(SearchFragment.this, year, month, day);
        // The picker blocks every day before minCalendar.
        datePickerDialog.setMinDate(minCalendar);
        datePickerDialog.show(getActivity().getFragmentManager(), "depart_date");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Maps the origin's parseId to a WHERE clause on the provider's parseId column, with one "=?"
     * per allowed destination and the ids bound as arguments. The first case allows every city
     * except the origin, while the others list one to four destinations explicitly. It then reads
     * the rows into the parallel arrays and a CityForShow list, and gives spnTo a fresh adapter
     * and listener.
     */
    private void queryToCity(String fromCityID) {
        String selections = null;
        String[] selectionArgs = null;
        switch (fromCityID){
            // "!=?" with the origin id as the only argument selects all other cities.
            case "Klsa0sQrMw":
                selections = "parseId" + "!=?";
                selectionArgs = new String[] {fromCityID};
                break;

            case "A471gH1HNh":
                selections = "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? ";
                selectionArgs = new String[] {"Klsa0sQrMw", "EGDFFZrIM7", "YtBv5w5Pyd"};
                break;

            case "EGDFFZrIM7":
                    selections = "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? ";
                selectionArgs = new String[] {"cbdrg59f2z", "A471gH1HNh", "YtBv5w5Pyd", "Klsa0sQrMw"};
                break;

            case "YtBv5w5Pyd":
                    selections = "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? ";
                selectionArgs = new String[] {"Klsa0sQrMw", "EGDFFZrIM7", "cbdrg59f2z", "A471gH1HNh"};
                break;

            case "cbdrg59f2z":
                selections = "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? OR " +
                        "parseId" + " =? ";
                selectionArgs = new String[] {"Klsa0sQrMw", "YtBv5w5Pyd", "SALoWVomP0", "EGDFFZrIM7"};
                break;

            case "SALoWVomP0":
                selections = "parseId" + " =? OR " +
                        "parseId" + " =? ";
                selectionArgs = new String[] {"Klsa0sQrMw", "cbdrg59f2z"};
                break;

            // This origin has a single destination: the id that setFromAdapter lists first.
            case "UnDPk4wP0n":
                selections = "parseId" + " =? ";
                selectionArgs = new String[] {"Klsa0sQrMw"};
                break;

            // An unmatched id leaves selections and selectionArgs null, so the query carries no
            // WHERE clause.
            default:
                break;
        }

        ContentResolver cr = getActivity().getContentResolver();
        // The highest _id comes first, and that order sets the destination spinner positions.
        String sortOrder = "_id DESC";
        Cursor cursor = cr.query(GoBusProviderData.CityProvider.CONTETN_URI,
                null, selections, selectionArgs, sortOrder);

        ArrayList<CityForShow> cities = new ArrayList<>();

        // For a null or empty cursor nothing below runs, so spnTo keeps its previous adapter and
        // the arrays keep their old contents.
        if (cursor != null && cursor.moveToFirst()) {
            ToCityArr = new String[cursor.getCount()];
            ToCityIDArr = new String[cursor.getCount()];
            ToCityMMNameArr = new String[cursor.getCount()];

            int i = 0;
            do {
                // The arrays and cities are filled in the same loop, so adapter position i matches
                // array index i.
                ToCityIDArr[i] = cursor.getString(cursor.getColumnIndex("parseId"));
                ToCityArr[i] = cursor.getString(cursor.getColumnIndex("name"));
                ToCityMMNameArr[i] = cursor.getString(cursor.getColumnIndex("city_mm_name"));

                String cityParseId = cursor.getString(cursor.getColumnIndex("parseId"));
                String cityEnName = cursor.getString(cursor.getColumnIndex("name"));
                String cityMMName = cursor.getString(cursor.getColumnIndex("city_mm_name"));
                cities.add(new CityForShow(cityParseId, cityEnName, cityMMName));

                i++;
            } while (cursor.moveToNext());


            // The cast requires the host activity to be an AppCompatActivity.
            CitySpinnerAdapter adapter = new CitySpinnerAdapter((AppCompatActivity) getActivity(), cities);
            spnTo.setAdapter(adapter);
            // As with the origin spinner, the initial selection fires this listener, so ToCityID
            // follows the first destination after every origin change.
            spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    ToCityID = ToCityIDArr[arg2];
                    mToCityName = ToCityArr[arg2];
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        }
        // The cursor is closed on every path where one was returned, empty or not.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The Calendar starts from the current moment, so mDepartDate keeps the current time of day
     * along with the picked date.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // save defined date from date picker dialog
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        mDepartDate = calendar.getTime();

        // This format is for display only and uses the device's default locale, unlike the stored
        // form below.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        // The dd-MM-yyyy form is what is passed on as the DATE extra. Month is zero-based from the
        // picker and one-based after formatting, e.g. month 2, day 5 gives "05-03-yyyy". Western
        // digits whatever the device locale, as the trips' DepatureDate holds them.
        SimpleDateFormat simpleDateFormatForDb = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // Replacing the text also removes the "Travel Date" text that the search button rejects.
        txtDepartDate.setText(sdf.format(mDepartDate));
        strDate = simpleDateFormatForDb.format(mDepartDate);
    }

    /**
     * Runs only when online, and otherwise shows a toast. It shows a progress dialog, sends a GET
     * for the server time, and on an OK status converts serverTime and opens the picker. A non-OK
     * status, a JSON error or a network error each show a toast and dismiss the dialog.
     */
    private void getServerTime() {
        if (NetworkManager.isOnline(getActivity())) {
            // The dialog is final so the anonymous listeners below can dismiss it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait ...");
            dialog.show();

            StringRequest serverTimeRequest = new StringRequest(Request.Method.GET, "http://bus-service.example/check/payment/time",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // org.json throws JSONException for a malformed body, a
                                // non-numeric status or a missing serverTime, and all of these go
                                // to the catch below.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getInt("status") == GOBUS_STATUS_OK) {
                                        // success
                                        String serverTime = jsonObject.getString("serverTime");
                                        Date date = Utils.getDateFromGoBusServer(serverTime);
                                        // The picker gets the server's date, so its minimum day
                                        // follows the server clock rather than the device clock.
                                        showWdullaerDatePicker(date);

                                        Log.d(LOG_TAG, "ServerTime: " + serverTime + " * " + date.toString());
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Sorry, internal server error!\nPlease try again later.", Toast.LENGTH_SHORT).show();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Sorry, internal server error!\nPlease try again later.", Toast.LENGTH_SHORT).show();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs once Volley gives up on the request, after the retry policy's attempts
                    // are used up or on an error response.
                    Toast.makeText(getActivity(), "Sorry, cann't connect to Server.\nPlease try again later.", Toast.LENGTH_SHORT).show();
                    Log.e(PaymentCommonFragment.class.getSimpleName(), "VolleyError: " + error);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 30000;// 30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            serverTimeRequest.setRetryPolicy(policy);

            // Backing out of the dialog cancels the request, and Volley delivers no response for a
            // cancelled request, so the picker does not appear afterwards.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (serverTimeRequest != null) {
                        serverTimeRequest.cancel();
                    }
                }
            });
            // The application singleton owns the shared Volley request queue.
            GoBusApplication.getInstance().addToRequestQueue(serverTimeRequest);
        } else {
            // No progress dialog is shown on this path.
            Toast.makeText(getActivity(), "No internet connection! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
