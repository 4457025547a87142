/*
 * Robolectric tests of the ticket screens, run against bookings put into the local provider
 * through TicketsFixture and checked on screen or by querying BookingProvider. A test inserts
 * rows, builds an activity, then calls Wait.until so background answers posted to the main looper
 * are handled before it asserts. openTicket and openList wrap that wait for a screen to finish
 * loading. deleteChecked goes through the list's action mode, as a long press would. count reads
 * the provider directly, so a test can confirm that a delete reached the database and not just the
 * list.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.provider.GoBusProviderData.BookingProvider;
import com.torlazo.gobus.service.DeleteExpiredTicketService;
import com.torlazo.gobus.ui.activity.SearchActivity;
import com.torlazo.gobus.ui.activity.TicketActivity;
import com.torlazo.gobus.ui.activity.TicketListActivity;
import com.torlazo.gobus.ui.activity.TransactionListActivity;
import com.torlazo.gobus.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What My tickets, Past trips and the ticket rest on: expiry per payment type, the day split, delete, cleanup. */
@RunWith(RobolectricTestRunner.class)
public class TicketsRulesTest {
    /**
     * One minute in milliseconds, used to backdate the creation time of unpaid rows.
     */
    private static final long MINUTE = 60000;
    /**
     * Both dates are computed once, when the class loads, in the database date format so they
     * compare with the dates the screens store and filter on.
     */
    private static final String TODAY = Utils.getDbDateString(TicketsFixture.day(0));
    private static final String YESTERDAY = Utils.getDbDateString(TicketsFixture.day(-1));

    @Test
    public void unpaidBookingExpiresAfterAnHourOverTheCounterOrTrueMoneyAnd45MinutesByMobileBanking() {
        long now = System.currentTimeMillis();
        // Created 50 minutes ago, which is still inside the 60-minute True Money window; mb-50 has
        // the same age but is past the 45-minute mobile banking window, and tmm-61 is one minute
        // past the hour.
        ContentValues trueMoney = TicketsFixture.row("tmm-50", TODAY, "new", "True Money", now - 50 * MINUTE);
        // The popup shows this reference as the True Money id, which is checked against TMM-5050
        // further down.
        trueMoney.put("tmmRefId", "TMM-5050");
        TicketsFixture.insert(trueMoney);
        TicketsFixture.insert(TicketsFixture.row("tmm-61", TODAY, "new", "True Money", now - 61 * MINUTE));
        TicketsFixture.insert(TicketsFixture.row("mb-50", TODAY, "new", "CB-Mobile Banking", now - 50 * MINUTE));

        Activity ticket = openTicket("tmm-50");
        assertTrue(TicketsJobTest.text(ticket, R.id.txt_pay_pending_instruction)
                .startsWith("Payment pending. Please pay at any True Money agent within 1 hour(s)"));
        ticket.findViewById(R.id.btn_payment_instruction).performClick();
        // The payment instruction opens in a PopupWindow, so its views are found through the
        // application shadow's latest popup and not through the activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("TMM-5050", ((TextView) popup.findViewById(R.id.offline_payment_true_money_id)).getText().toString());
        assertEquals("24,000 ks", ((TextView) popup.findViewById(R.id.offline_payment_amount)).getText().toString());
        TextView timeLeft = (TextView) popup.findViewById(R.id.offline_payment_expire_time);
        // The countdown text is updated on the looper and the clock moves on while the test waits,
        // so only the fixed prefix is matched.
        Wait.until("the countdown", () -> timeLeft.getText().toString().startsWith("Please pay within 00:0"));

        // The booking id is passed as the assertion message, so a failure names which of the two
        // expired rows broke.
        for (String expired : new String[]{"tmm-61", "mb-50"}) {
            Activity old = openTicket(expired);
            assertEquals(expired, "Booking Expired. Please contact call center.",
                    TicketsJobTest.text(old, R.id.txt_pay_pending_instruction));
            assertEquals(View.INVISIBLE, old.findViewById(R.id.btn_payment_instruction).getVisibility());
        }
    }

    @Test
    public void myTicketsFromTodayPastTripsBeforeAndSelectedRowsDeleted() {
        TicketsFixture.insert(TicketsFixture.row("past", YESTERDAY, "sold", "CB-OTC", 0));
        TicketsFixture.insert(TicketsFixture.row("today", TODAY, "new", "CB-OTC", 0));
        TicketsFixture.insert(TicketsFixture.row("later", Utils.getDbDateString(TicketsFixture.day(3)), "sold", "CB-OTC", 0));

        // Only the today and three-days-ahead rows are expected here, and the later date comes
        // first, so the list is ordered by date descending.
        ListView tickets = openList(TicketListActivity.class, 2);
        assertEquals("later", bookingIdAt(tickets, 0));
        assertEquals("today", bookingIdAt(tickets, 1));
        // Position 1 is the "today" row, which leaves "later" as the only row.
        deleteChecked(tickets, 1);
        // The list shrinks only after the delete and the reload have gone through the looper, so
        // the count is polled.
        Wait.until("one ticket left", () -> tickets.getCount() == 1);
        assertEquals("later", bookingIdAt(tickets, 0));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView drawer = (ListView) search.findViewById(R.id.navdrawer);
        // The label is checked first so that the click on position 2 is known to hit Past Trips.
        assertEquals("Past Trips", drawer.getAdapter().getItem(2));
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Robolectric only records the started intent; it does not launch the screen, so the next
        // step builds TransactionListActivity itself.
        Intent pastTrips = shadowOf(search).getNextStartedActivity();
        assertEquals(TransactionListActivity.class.getName(), pastTrips.getComponent().getClassName());
        ListView past = openList(TransactionListActivity.class, 1);
        past.performItemClick(past.getChildAt(0), 0, past.getItemIdAtPosition(0));
        // Clicking a past row must start the ticket with that row's booking id as the "booking_id"
        // extra.
        assertEquals("past", shadowOf((Activity) past.getContext()).getNextStartedActivity().getStringExtra("booking_id"));
        deleteChecked(past, 0);
        TextView empty = (TextView) ((Activity) past.getContext()).findViewById(R.id.listview_ticket_empty);
        Wait.until("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No transactions yet.", empty.getText().toString());
        // With no filter, every row is counted: three were inserted and two deleted, so only
        // "later" remains.
        assertEquals(1, count(null));
    }

    @Test
    public void appStartRemovesUnpaidBookingsOfPastDays() {
        TicketsFixture.insert(TicketsFixture.row("unpaid-yesterday", YESTERDAY, "new", "CB-OTC", 0));
        TicketsFixture.insert(TicketsFixture.row("paid-yesterday", YESTERDAY, "sold", "CB-OTC", 0));
        TicketsFixture.insert(TicketsFixture.row("unpaid-today", TODAY, "new", "CB-OTC", 0));

        Application app = RuntimeEnvironment.getApplication();
        // The service start is queued when the application is created, before this test inserts
        // rows. The service runs only at handleIntent below, so it sees the three rows.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DeleteExpiredTicketService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DeleteExpiredTicketService.class, started).create().handleIntent();

        assertEquals(0, count("unpaid-yesterday"));
        assertEquals(1, count("paid-yesterday"));
        assertEquals(1, count("unpaid-today"));
    }

    @Test
    public void ticketLeftWhileItsStatusIsCheckedCloses() throws Exception {
        ParseObject trip = TicketsFixture.trip("Shwe Taung Yoe", 1);
        List<ParseObject> seats = TicketsFixture.takenSeats(trip, 1);
        Booking booking = TicketsFixture.serverBooking(trip, seats, "CB-OTC", null, System.currentTimeMillis());
        TicketsFixture.localRow(booking, trip, seats, "CB-OTC");
        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TicketActivity.class).putExtra("booking_id", booking.getObjectId())).setup();
        // The booking is unpaid, so the first status check ends with this toast.
        Wait.until("the first check", () -> "You need to complete the payment process.".equals(ShadowToast.getTextOfLatestToast()));
        // Refresh, then back out before the server answers.
        shadowOf(ticket.get()).clickMenuItem(R.id.action_refresh);
        // Destroying the activity while the refresh is still in flight is the case under test: the
        // server's answer arrives after destroy.
        ticket.pause().stop().destroy();
        // There is no assertion after this. The test passes if keeping the looper running for two
        // more seconds, long enough for the late answer to be handled, throws nothing.
        long end = System.currentTimeMillis() + 2000;
        Wait.until("the server's answer", () -> System.currentTimeMillis() > end);
    }

    private static Activity openTicket(String bookingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)
                .putExtra("booking_id", bookingId);
        Activity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        // The progress container goes GONE once the booking has been read and bound to the views.
        Wait.until("the ticket", () -> ticket.findViewById(R.id.loading_progress_container).getVisibility() == View.GONE);
        // The server knows no such booking; its check ends with the dialog closed.
        Wait.until("the status check", () -> !ShadowDialog.getLatestDialog().isShowing());
        return ticket;
    }

    private static ListView openList(Class<? extends Activity> screen, int rows) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_tickets);
        // getChildCount counts rows that have been laid out, so this waits for the loader's cursor
        // to be rendered, not only delivered.
        Wait.until(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    private static String bookingIdAt(ListView list, int position) {
        // Column index 1 is read as the booking id, which depends on the projection used by the
        // list's cursor.
        return ((Cursor) list.getItemAtPosition(position)).getString(1);
    }

    /** A long press selects the row (the list's modal choice mode), then the action mode's Delete. */
    private static void deleteChecked(ListView list, int position) {
        list.setItemChecked(position, true);
        // AbsListView keeps the modal action mode in this private field and offers no getter. If
        // no mode was started, the field is null and the next line throws.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        // performIdentifierAction returns true only when the menu holds the Delete item and it was
        // handled.
        assertTrue(mode.getMenu().performIdentifierAction(R.id.action_delete, 0));
    }

    private static int count(String bookingId) {
        // A null bookingId gives a null selection and null arguments, which counts every row. The
        // try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(BookingProvider.CONTENT_URI,
                null, bookingId == null ? null : "bookingId=?", bookingId == null ? null : new String[]{bookingId}, null)) {
            return cursor.getCount();
        }
    }
}
