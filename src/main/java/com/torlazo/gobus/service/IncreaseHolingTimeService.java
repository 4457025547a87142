/*
 * Refreshes seat holds on the server by fetching each Ticket_Seat by object id and saving it back
 * with status "hold". The ids come from the SEAT_ID_LIST string-list extra or, when that extra is
 * absent, from the TicketId column of every row in the dummy booking detail provider. Fetches and
 * saves are asynchronous, so onHandleIntent returns before they finish. The field mCount, shared
 * by both paths, counts successful saves; once it reaches the number of ids, the current time is
 * stored through PrefUtils.setSeatLastUpdateTime.
 */
package com.torlazo.gobus.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Increase the holding time of ticket seats by setting them back to "hold".
 */

public class IncreaseHolingTimeService extends IntentService {

	/**
	 * Also passed to the superclass constructor as the worker thread's name.
	 */
	private static String TAG = IncreaseHolingTimeService.class.getSimpleName();

	/**
	 * Intent extra key for the ArrayList of Ticket_Seat object ids to refresh.
	 */
	public static String SEAT_ID_LIST = "seat_id_list";

	/**
	 * Success counter of the save callbacks, reset for each intent.
	 */
	private int mCount;


	public IncreaseHolingTimeService() {
		super(TAG);
	}

    @Override
    protected void onHandleIntent(Intent intent) {

        final ArrayList<String> seatidlist = intent.getStringArrayListExtra(SEAT_ID_LIST);
        // Reset before either path starts, because the save callbacks of this intent increment it
        // and compare it with their own total.
        mCount = 0;
        if (seatidlist != null) {
            increaseHoldingTimeFromIntentData(seatidlist);
            // Logged after the fetches are queued, not after they complete.
            Log.d(TAG, "Increase Holding Time Service is started ! ! ! ! !" + seatidlist.size());
        } else {
            increaseHoldingTimeFromDBData();
        }

    }

	private void increaseHoldingTimeFromDBData() {
		final Cursor cursor = getContentResolver().query
				(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// The row count is captured before the loop and is the number of successful saves
			// needed before the timestamp is written.
			final int ticketCount = cursor.getCount();

			do {
				String ticket_id = cursor.getString(cursor.getColumnIndexOrThrow
						("TicketId"));
				Log.d(TAG, "ticket id : " + ticket_id);
				ParseQuery<Ticket_Seat> query = ParseQuery.getQuery(Ticket_Seat.class);
				// The TicketId value of each row is used as the Ticket_Seat object id to fetch.
				query.getInBackground(ticket_id, new GetCallback<Ticket_Seat>() {
					@Override
					public void done(final Ticket_Seat ticket_seat, ParseException e) {
						if (e == null) {
							ticket_seat.setTicketStatus("hold");
							// A save is attempted only after its fetch succeeds; a failed fetch
							// just logs, so the count can then never reach ticketCount.
							ticket_seat.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null) {
										Log.d(TAG, "Increase Holding time success");
										mCount++;
										// The last update time is stored only when every save
										// succeeded.
										if (mCount == ticketCount) {
											PrefUtils.setSeatLastUpdateTime(IncreaseHolingTimeService.this,
													System.currentTimeMillis());
										}

									} else {
										Log.e(TAG, "SAVE ERROR : " + e.getMessage());
									}
								}
							});
						} else {
							Log.e(TAG, e.getMessage());

						}
					}
				});

			} while (cursor.moveToNext());


		}
		// The cursor is closed whether or not it had rows; the callbacks hold only copied strings,
		// so closing here does not affect them.
		if (cursor != null) {
			cursor.close();
		}
	}

	private void increaseHoldingTimeFromIntentData(final ArrayList<String> seatidlist) {

		// Example: with three ids and three successful saves, mCount goes 1, 2, 3, and the
		// timestamp is written in the third callback; if one save fails, it stays at 2 and nothing
		// is written.
		for (int i = 0; i < seatidlist.size(); i++) {
			Log.e(TAG, " id : " + seatidlist.get(i));
			Log.d(TAG, " seat id : " + seatidlist.get(i));

			ParseQuery<Ticket_Seat> query = ParseQuery.getQuery(Ticket_Seat.class);
			query.getInBackground(seatidlist.get(i), new GetCallback<Ticket_Seat>() {
				@Override
				public void done(final Ticket_Seat ticket_seat, ParseException e) {
					if (e == null) {
						ticket_seat.setTicketStatus("hold");
						ticket_seat.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (e == null) {
									Log.d(TAG, "Increase Holding time success");
									mCount++;
									if (mCount == seatidlist.size()) {
										PrefUtils.setSeatLastUpdateTime(IncreaseHolingTimeService.this,
												System.currentTimeMillis());
									}

								} else {
									Log.e(TAG, "SAVE ERROR : " + e.getMessage());
								}
							}
						});
					} else {
						Log.e(TAG, e.getMessage());

					}
				}
			});
		}
	}
}
