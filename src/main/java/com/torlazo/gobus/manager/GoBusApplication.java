/*
 * Sets up the app process: it registers the Parse model classes, connects Parse to the server
 * named in the string resources, and starts DeleteExpiredTicketService. It then refreshes the
 * local city table from the server over Volley. All HTTP requests share one lazily built Volley
 * queue, and one Analytics tracker is built on first use. The static instance is set first in
 * onCreate, so getInstance() gives other code this object from then on.
 */
package com.torlazo.gobus.manager;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseObject;
import com.torlazo.gobus.CommonConfig;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.table_model.AlternateLocation;
import com.torlazo.gobus.model.table_model.AppVersion;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.model.table_model.BookingDetail;
import com.torlazo.gobus.model.table_model.Bus;
import com.torlazo.gobus.model.table_model.BusClass;
import com.torlazo.gobus.model.table_model.BusCompany;
import com.torlazo.gobus.model.table_model.City;
import com.torlazo.gobus.model.table_model.Location;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.model.table_model.PromotionCode;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.model.table_model.Trip;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.service.DeleteExpiredTicketService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up Parse (subclasses and server from res/values/settings.xml), and holds the app's Volley
 * queue and Analytics tracker.
 */
public class GoBusApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance() returns null only before the application object is
     * created.
     */
    private static GoBusApplication sInstance;

    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Runs on every process start, before any screen is shown.
        startService(new Intent(this, DeleteExpiredTicketService.class));

        // Parse needs each ParseObject subclass registered before Parse.initialize, or queries
        // return plain ParseObjects instead of these types.
        ParseObject.registerSubclass(AlternateLocation.class);
        ParseObject.registerSubclass(AppVersion.class);
        ParseObject.registerSubclass(Booking.class);
        ParseObject.registerSubclass(BookingDetail.class);
        ParseObject.registerSubclass(Bus.class);
        ParseObject.registerSubclass(BusClass.class);
        ParseObject.registerSubclass(BusCompany.class);
        ParseObject.registerSubclass(City.class);
        ParseObject.registerSubclass(Location.class);
        ParseObject.registerSubclass(Payment.class);
        ParseObject.registerSubclass(PromotionCode.class);
        ParseObject.registerSubclass(Ticket_Seat.class);
        ParseObject.registerSubclass(Trip.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        // Uses Volley and the string resources, not the Parse SDK, so it depends on initialize
        // only for ordering.
        fillCityTable();
    }

    /**
     * Replaces the local city table (read by SearchFragment's To spinner) with the server's City rows.
     */
    private void fillCityTable() {
        // Drops the first character of CITY_URL before appending it to the server URL; the request
        // has no body and no error listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                getString(R.string.parse_server_url) + CommonConfig.CITY_URL.substring(1), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each element of "results" is one City row; optString gives an empty
                        // string for a missing field, so every row still gets all four columns.
                        JSONArray results = response.optJSONArray("results");
                        ContentValues[] values = new ContentValues[results.length()];
                        for (int i = 0; i < values.length; i++) {
                            JSONObject city = results.optJSONObject(i);
                            values[i] = new ContentValues();
                            values[i].put("parseId", city.optString("objectId"));
                            values[i].put("name", city.optString("CityName"));
                            values[i].put("city_mm_name", city.optString("MyanmarName"));
                            values[i].put("description", city.optString("CityDescription"));
                        }
                        // Deleting before inserting makes the table a full copy of the server
                        // list, so rows removed on the server disappear and rows are not
                        // duplicated; it happens only after a response arrives, so on a failed
                        // request the old rows stay.
                        getContentResolver().delete(GoBusProviderData.CityProvider.CONTETN_URI, null, null);
                        getContentResolver().bulkInsert(GoBusProviderData.CityProvider.CONTETN_URI, values);
                    }
                }, null) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Parse-Application-Id", getString(R.string.parse_application_id));
                headers.put("X-Parse-Client-Key", getString(R.string.parse_client_key));
                return headers;
            }
        };
        addToRequestQueue(request);
    }

    public static synchronized GoBusApplication getInstance() {
        return sInstance;
    }

    /**
     * Built on the application context so the queue lives as long as the process, not any one
     * activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Synchronized so two callers cannot each build a tracker; the dry-run flag from resources
     * decides whether hits are really sent.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(getResources().getBoolean(R.bool.ga_dry_run));
            mTracker = analytics.newTracker(getString(R.string.ga_tracker_id));
        }
        return mTracker;
    }
}
