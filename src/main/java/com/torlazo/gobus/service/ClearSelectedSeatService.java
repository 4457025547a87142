/*
 * Releases a batch of seats on the server by calling the "uncheckSeat" cloud function once per
 * seat, tagging each call with the device identifier. The seats arrive as a serializable list of
 * Seat objects under the intent's EXTRA_DATA_REMOVED extra. Every call runs in the background, so
 * onHandleIntent returns once they are queued, and each outcome is only logged.
 */
package com.torlazo.gobus.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.torlazo.gobus.model.pojo.Seat;

import java.util.HashMap;
import java.util.List;

public class ClearSelectedSeatService extends IntentService {
    private static final String TAG = ClearSelectedSeatService.class.getSimpleName();

    public ClearSelectedSeatService() {
        super("ClearSelectedSeatService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand ");
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Seat> selectedSeats = (List<Seat>) intent
                .getSerializableExtra(Intent.EXTRA_DATA_REMOVED);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device identifier is read once and sent with every seat's call, so the server
        // receives the same imei for the whole batch.
        final String IMEI = telephonyManager.getDeviceId();

        for (int i = 0; i < selectedSeats.size(); i++) {
            HashMap<String, String> param = new HashMap<>();
            // Only the seat's object id and the imei are sent; nothing else from the Seat object
            // reaches the server.
            param.put("SeatId", selectedSeats.get(i).getSeatObjId());
            param.put("imei", IMEI);

            ParseCloud.callFunctionInBackground("uncheckSeat", param, new FunctionCallback<Boolean>() {
                @Override
                public void done(Boolean aBoolean, ParseException e) {
                    // No result is stored or retried; success and failure differ only in what is
                    // logged.
                    if (e == null) {
                        Log.d(TAG, "unChecked! Result: " + aBoolean);
                    } else {
                        Log.d(TAG, "unChecked! Result: " + aBoolean + "\nParseException: " + e.getMessage());
                    }
                }
            });
        }
    }
}
