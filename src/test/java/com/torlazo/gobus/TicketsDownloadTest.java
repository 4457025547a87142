/*
 * Drives the ticket list screen's refresh action under Robolectric against a live Parse server,
 * and checks what the download writes to the local booking table and shows in the list. Each test
 * signs up a new user and stores that user's object id in the user prefs. The `refresh` helper
 * fires the toolbar action, then polls until the progress dialog it opened has closed. The first
 * test adds server bookings between refreshes of one screen, then destroys the screen while a
 * download runs. The second test points one trip reference at an object the server does not have
 * and expects the failure toast.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseACL;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The refresh of My tickets downloads the signed-in user's server bookings into the local table. */
@RunWith(RobolectricTestRunner.class)
public class TicketsDownloadTest {

    @Test
    public void refreshReplacesLocalRowsWithTheUsersServerBookings() throws Exception {
        // Every call signs up a new server user, so bookings made by earlier tests or loops belong
        // to someone else.
        ParseUser user = signIn();

        ActivityController<TicketListActivity> screen = Robolectric.buildActivity(TicketListActivity.class).setup();
        Activity activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.listview_tickets);

        // No server bookings yet: the download ends at once, the list stays empty.
        refresh(activity);
        // With no downloaded rows the list has no children, so the empty view is what shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_ticket_empty).getVisibility());

        ParseObject trip = TicketsFixture.trip("LUMBINI Express", 2);
        List<ParseObject> seats = TicketsFixture.takenSeats(trip, 3);
        long bookedAt = System.currentTimeMillis();
        // The first booking takes the first two of the three taken seats; the third is kept for
        // the second booking below.
        Booking first = TicketsFixture.serverBooking(trip, seats.subList(0, 2), "CB-OTC", user.getObjectId(), bookedAt);
        refresh(activity);
        // The rows are polled rather than read at once, because the list can still be filling
        // after the refresh's dialog closes.
        Wait.until("one ticket", () -> list.getChildCount() == 1);
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                BookingProvider.CONTENT_URI, null, "bookingId=?", new String[]{first.getObjectId()}, null)) {
            row.moveToFirst();
            assertEquals(first.getTotalPrice(), value(row, "totalPrice"));
            // Seat numbers are joined with ", " in seat order, e.g. seats "A1" and "A2" give "A1,
            // A2".
            assertEquals(seats.get(0).getString("SeatNumber") + ", " + seats.get(1).getString("SeatNumber"),
                    value(row, "totalSeatName"));
            assertEquals(user.getObjectId(), value(row, "userId"));
            assertEquals("CB-OTC", value(row, "paymentType"));
            // The status is still "new": the fixture saved the booking that way and nothing has
            // marked it paid.
            assertEquals("new", value(row, "paymentStatus"));
            assertEquals("Yangon", value(row, "fromCity"));
            assertEquals("Bagan", value(row, "toCity"));
            assertEquals(trip.getString("BoardingTime"), value(row, "pick_up_time"));
        }

        // A second refresh in the same screen brings the next booking, paid meanwhile.
        Booking second = TicketsFixture.serverBooking(trip, seats.subList(2, 3), "True Money", user.getObjectId(),
                bookedAt + 1000);
        // Marked sold through the REST API before the refresh, so this download sees one new
        // booking and one sold booking.
        TicketsFixture.markSold(second.getObjectId());
        refresh(activity);
        Wait.until("two tickets", () -> list.getChildCount() == 2);
        String glyphs = TicketsJobTest.rowText(list, 0, R.id.list_item_ticket_payment_status)
                + TicketsJobTest.rowText(list, 1, R.id.list_item_ticket_payment_status);
        // The row order is not pinned here, so either order of one warning mark (new) and one
        // check mark (sold) passes.
        assertTrue(glyphs, glyphs.equals("⚠✔") || glyphs.equals("✔⚠"));

        // Left while a refresh runs: the download's answers find no screen, and nothing fails.
        ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        screen.pause().stop().destroy();
        // Three seconds of clock polling let late answers land; the test passes as long as none of
        // them throws.
        long end = System.currentTimeMillis() + 3000;
        Wait.until("the server's answers", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aLookupThatFailsEndsTheDownloadWithAMessage() throws Exception {
        // One seeded trip and one taken seat serve all four cases; each case copies the trip's
        // fields into a new Trip.
        ParseObject seeded = TicketsFixture.trip("LUMBINI Express", 2);
        List<ParseObject> seats = TicketsFixture.takenSeats(seeded, 1);
        // The trip's departure place, its city, its bus class or its company is gone from the server.
        for (String[] gone : new String[][]{{"DepartLocaionId", "Location"}, {"CityId", "City"},
                {"BusClassId", "BusClass"}, {"BusCompanyId", "BusCompany"}}) {
            // A new user for each case keeps the bookings of earlier cases out of this case's
            // download.
            ParseUser user = signIn();
            ParseACL mine = new ParseACL(user);
            ParseObject trip = ParseObject.create("Trip");
            for (String key : new String[]{"DepartLocaionId", "ArrivalLocationId", "BusClassId", "BusCompanyId",
                    "BoardingPoint", "Price"}) {
                trip.put(key, seeded.get(key));
            }
            // A pointer to an id the server has no object for; createWithoutData makes the
            // reference without fetching anything.
            ParseObject missing = ParseObject.createWithoutData(gone[1], "gone" + gone[1]);
            // A missing city cannot sit on the trip itself, so a new Location holding the missing
            // city becomes the departure place, and the lookup fails one level down.
            if (gone[0].equals("CityId")) {
                ParseObject place = ParseObject.create("Location");
                place.put("CityId", missing);
                place.setACL(mine);
                place.save();
                missing = place;
            }
            // In the city case the new Location goes into DepartLocaionId; in every other case the
            // pair's own key gets the missing pointer.
            trip.put(gone[0].equals("CityId") ? "DepartLocaionId" : gone[0], missing);
            trip.setACL(mine);
            trip.save();
            TicketsFixture.serverBooking(trip, seats, "CB-OTC", user.getObjectId(), System.currentTimeMillis());
            Activity activity = Robolectric.buildActivity(TicketListActivity.class).setup().get();
            refresh(activity);
            // The broken key is the assertion message, so a failure names the case that showed no
            // failure toast.
            assertEquals(gone[0], activity.getString(R.string.something_went_wrong_toast), ShadowToast.getTextOfLatestToast());
        }
    }

    private static ParseUser signIn() throws Exception {
        ParseUser user = new ParseUser();
        // nanoTime keeps usernames distinct across calls, since Parse rejects a signUp with a
        // username that is already taken.
        user.setUsername("tickets-" + System.nanoTime());
        user.setPassword("password123");
        user.signUp();
        Bundle login = new Bundle();
        // The bundle carries only the user's object id into the prefs.
        login.putString(PrefUserUtils.EXTRA_USER_OBJ_ID, user.getObjectId());
        PrefUserUtils.putUserInfo(RuntimeEnvironment.getApplication(), login);
        return user;
    }

    private static void refresh(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Read straight after the action fires, so it is the progress dialog that this refresh
        // opened; the helper relies on the action always showing one.
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until("the download", () -> !progress.isShowing());
    }

    private static String value(Cursor row, String column) {
        // Reads a column of the current row by name, so the cursor must already be positioned, for
        // example by moveToFirst.
        return row.getString(row.getColumnIndex(column));
    }
}
