/*
 * Releases one seat on the server through the "uncheckSeat" cloud function, sending the seat
 * object id from the EXTRA_TEXT extra and the device identifier. Only when that call returns
 * without an exception does it mark the matching local dummy booking detail rows as deleted and
 * dirty. On failure, local data is left unchanged and the exception message is logged.
 */
package com.torlazo.gobus.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.torlazo.gobus.provider.GoBusProviderData;

import java.util.HashMap;

public class UnCheckSeatService extends IntentService {

    private static final String TAG = UnCheckSeatService.class.getSimpleName();

    public UnCheckSeatService() {
        super("UnCheckSeat");
    }

    /**
     * Only logs, then defers to IntentService, which queues the intent for onHandleIntent on its
     * worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand ");
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Declared final because the callback below uses it to select the local rows.
        final String seatObjId = intent.getStringExtra(Intent.EXTRA_TEXT);

        Log.d(TAG, "unChecking " + seatObjId + " ... ");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


        HashMap<String, String> param = new HashMap<>();
        param.put("SeatId", seatObjId);
        param.put("imei", telephonyManager.getDeviceId());


        ParseCloud.callFunctionInBackground("uncheckSeat", param, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, ParseException e) {
                if (e == null) {
                    // The local update runs whenever there is no exception, whatever Boolean the
                    // function returned.
                    Log.d(TAG, "unChecked! Result: " + aBoolean);


                    // The rows are flagged rather than removed: deleted and dirty are both set to
                    // 1.
                    ContentValues cv = new ContentValues();
                    cv.put("deleted", 1);
                    cv.put("dirty", 1);

                    // The seat object id is matched against the TicketId column.
                    String SELECTIONS = "TicketId" + "=?";
                    String[] SELECTIONS_ARGS = {seatObjId};
                    // update returns the number of rows changed; 0 means no local row had that
                    // TicketId.
                    long id = getContentResolver().update(
                            GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI,
                            cv,
                            SELECTIONS,
                            SELECTIONS_ARGS);
                    Log.e("@ BD Upd id : ", "= = = = = > " + id);

                } else {
                    Log.d(TAG, "unChecked! Result: " + aBoolean + "\nParseException: " + e.getMessage());

                }
            }
        });


    }


}
