/*
 * Removes local bookings whose payment status is still "new" and whose departure date is earlier
 * than now, going through the booking content provider, then logs how many rows the provider
 * reports as deleted.
 */
package com.torlazo.gobus.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.Utils;

import java.util.Date;

public class DeleteExpiredTicketService extends IntentService implements Constants {
    private static final String LOG_TAG = DeleteExpiredTicketService.class.getSimpleName();

    public DeleteExpiredTicketService() {
        super("DeleteExpiredTicketService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        deleteExpiredTicket();
    }

    private void deleteExpiredTicket() {

        String selection = "paymentStatus" + " = ?" + " AND " +
                "depatureDate" + " < ?";
        // The current time is passed as a string from Utils.getDbDateString, and the provider
        // makes the "<" test against the depatureDate column.
        String[] selectionArgs = {"new", Utils.getDbDateString(new Date())};

        // Delete "new" status and expired tickets.
        int rowDeleted = getContentResolver().delete(
                GoBusProviderData.BookingProvider.CONTENT_URI,
                selection,
                selectionArgs);

        // rowDeleted is the count returned by the provider's delete; 0 means nothing matched.
        Log.d(LOG_TAG, "Expired: Delete - " + rowDeleted + " tickets");
    }
}
