package com.torlazo.gobus;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.provider.GoBusProviderData.BookingProvider;
import com.torlazo.gobus.ui.activity.TicketListActivity;
import com.torlazo.gobus.utils.PrefUserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The refresh of My tickets downloads the signed-in user's server bookings into the local table. */
@RunWith(RobolectricTestRunner.class)
public class TicketsDownloadTest {

    @Test
    public void refreshReplacesLocalRowsWithTheUsersServerBookings() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername("tickets-" + System.nanoTime());
        user.setPassword("password123");
        user.signUp();
        Bundle login = new Bundle();
        login.putString(PrefUserUtils.EXTRA_USER_OBJ_ID, user.getObjectId());
        PrefUserUtils.putUserInfo(RuntimeEnvironment.getApplication(), login);

        Activity activity = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_tickets);

        // No server bookings yet: the download ends at once, the list stays empty.
        refresh(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_ticket_empty).getVisibility());

        ParseObject trip = TicketsFixture.trip("LUMBINI Express", 2);
        List<ParseObject> seats = TicketsFixture.takenSeats(trip, 3);
        long bookedAt = System.currentTimeMillis();
        Booking first = TicketsFixture.serverBooking(trip, seats.subList(0, 2), "CB-OTC", user.getObjectId(), bookedAt);
        refresh(activity);
        Wait.until("one ticket", () -> list.getChildCount() == 1);
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                BookingProvider.CONTENT_URI, null, "bookingId=?", new String[]{first.getObjectId()}, null)) {
            row.moveToFirst();
            assertEquals(first.getTotalPrice(), value(row, "totalPrice"));
            assertEquals(seats.get(0).getString("SeatNumber") + ", " + seats.get(1).getString("SeatNumber"),
                    value(row, "totalSeatName"));
            assertEquals(user.getObjectId(), value(row, "userId"));
            assertEquals("CB-OTC", value(row, "paymentType"));
            assertEquals("new", value(row, "paymentStatus"));
            assertEquals("Yangon", value(row, "fromCity"));
            assertEquals("Bagan", value(row, "toCity"));
            assertEquals(trip.getString("BoardingTime"), value(row, "pick_up_time"));
        }

        // A second refresh in the same screen brings the next booking, paid meanwhile.
        Booking second = TicketsFixture.serverBooking(trip, seats.subList(2, 3), "True Money", user.getObjectId(),
                bookedAt + 1000);
        TicketsFixture.markSold(second.getObjectId());
        refresh(activity);
        Wait.until("two tickets", () -> list.getChildCount() == 2);
        String glyphs = TicketsJobTest.rowText(list, 0, R.id.list_item_ticket_payment_status)
                + TicketsJobTest.rowText(list, 1, R.id.list_item_ticket_payment_status);
        assertTrue(glyphs, glyphs.equals("⚠✔") || glyphs.equals("✔⚠"));
    }

    private static void refresh(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until("the download", () -> !progress.isShowing());
    }

    private static String value(Cursor row, String column) {
        return row.getString(row.getColumnIndex(column));
    }
}
