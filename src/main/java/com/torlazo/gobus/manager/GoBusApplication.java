package com.torlazo.gobus.manager;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseObject;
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

/**
 * Sets up Parse (subclasses and server from res/values/settings.xml), and holds the app's Volley
 * queue and Analytics tracker.
 */
public class GoBusApplication extends Application {

    private static GoBusApplication sInstance;

    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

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
    }

    public static synchronized GoBusApplication getInstance() {
        return sInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(getResources().getBoolean(R.bool.ga_dry_run));
            mTracker = analytics.newTracker(getString(R.string.ga_tracker_id));
        }
        return mTracker;
    }
}
