/*
 * Walks the My tickets flow under Robolectric with two counter-paid bookings, each saved on the
 * server and mirrored in a local row. The list is opened from the search screen's toolbar, each
 * ticket is opened from a list row, the pending payment popup is checked, one booking is marked
 * sold, and the list is reopened. The helpers build each next screen from the intent that the
 * Robolectric shadow captured, then wait until the list has filled or the loading view is gone.
 * `rowText` and `text` are also used by TicketsDownloadTest.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.ui.activity.SearchActivity;
import com.torlazo.gobus.ui.activity.TicketActivity;
import com.torlazo.gobus.ui.activity.TicketListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tickets: two bookings paid over the counter, one then marked sold on the server. */
@RunWith(RobolectricTestRunner.class)
public class TicketsJobTest {

    @Test
    public void pendingOtcBookingThenSoldOnServerShowsQrCodeAndSerial() throws Exception {
        ParseObject trip = TicketsFixture.trip("Shwe Taung Yoe", 1);
        List<ParseObject> seats = TicketsFixture.takenSeats(trip, 2);
        long now = System.currentTimeMillis();
        // A minute older than the other booking, so with the newest first it becomes the second
        // row. A null user leaves the passenger unset.
        Booking paid = TicketsFixture.serverBooking(trip, seats.subList(0, 1), "CB-OTC", null, now - 60000);
        // The local row is written directly, because this test does not run the payment screens
        // that would write it.
        TicketsFixture.localRow(paid, trip, seats.subList(0, 1), "CB-OTC");
        Booking pending = TicketsFixture.serverBooking(trip, seats.subList(1, 2), "AGD-OTC", null, now);
        TicketsFixture.localRow(pending, trip, seats.subList(1, 2), "AGD-OTC");

        ListView list = openMyTickets();
        assertEquals("Shwe Taung Yoe", rowText(list, 0, R.id.list_item_ticket_bus_company_name));
        assertEquals("Yangon", rowText(list, 0, R.id.list_item_ticket_from_city));
        assertEquals("Taunggyi", rowText(list, 0, R.id.list_item_ticket_to_city));
        // Both rows show the warning mark, since both local rows were written with status "new".
        assertEquals("⚠", rowText(list, 0, R.id.list_item_ticket_payment_status));
        assertEquals("⚠", rowText(list, 1, R.id.list_item_ticket_payment_status));

        // The newest booking (first row) is still unpaid: its ticket shows the payment-pending panel.
        Activity ticket = openTicket(list, 0);
        // The toast comes after the ticket screen checks the server status, so the test waits for
        // its text.
        Wait.until("the status check", () -> "You need to complete the payment process."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.container_payment_pending_linearLayout).getVisibility());
        assertEquals(View.GONE, ticket.findViewById(R.id.container_qr_code_frameLayout).getVisibility());
        assertTrue(text(ticket, R.id.txt_pay_pending_instruction).startsWith("Payment pending. Please pay at any AGD Bank branch within 1 hour(s)"));
        assertEquals(trip.getString("BoardingTime"), text(ticket, R.id.txt_pay_success_boarding_time));
        ticket.findViewById(R.id.btn_payment_instruction).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(pending.getObjectId(), ((TextView) popup.getContentView().findViewById(R.id.txt_pay_at_otc_booking_id)).getText().toString());
        // The popup shows the pending booking's total, formatted with a thousands separator and a
        // unit.
        assertEquals("25,000 ks", ((TextView) popup.getContentView().findViewById(R.id.txt_pay_at_otc_total_ticket_prices)).getText().toString());

        // The bank marks the other booking sold; its ticket then shows the QR code and a serial number.
        TicketsFixture.markSold(paid.getObjectId());
        Activity soldTicket = openTicket(list, 1);
        TextView serial = (TextView) soldTicket.findViewById(R.id.txt_ticket_serial_no);
        // The serial number appears only after the server answers, so it is polled.
        Wait.until("the serial number", () -> serial.getText().length() > 0);
        assertEquals(View.VISIBLE, soldTicket.findViewById(R.id.container_qr_code_frameLayout).getVisibility());
        assertEquals(View.GONE, soldTicket.findViewById(R.id.container_payment_pending_linearLayout).getVisibility());
        ImageView qr = (ImageView) soldTicket.findViewById(R.id.img_ticket_qr_code);
        assertNotNull(qr.getDrawable());
        // Fetched again from the server so the displayed serial is compared with the stored one.
        Booking server = ParseQuery.getQuery(Booking.class).get(paid.getObjectId());
        assertEquals(server.getSerialNo(), serial.getText().toString());
        assertEquals("sold", server.getPaymentStatus());
        // Clicking the QR code starts a print job.
        qr.performClick();
        // Robolectric's print manager takes the job and has no printer to send it to.
        assertEquals("Feature android.software.print not available",
                ShadowLog.getLogsForTag("PrintManager").get(0).msg);

        // A newly opened list shows a check mark on the sold row, so opening that ticket updated
        // its local row; the first row is still pending.
        ListView again = openMyTickets();
        assertEquals("⚠", rowText(again, 0, R.id.list_item_ticket_payment_status));
        assertEquals("✔", rowText(again, 1, R.id.list_item_ticket_payment_status));
    }

    private static ListView openMyTickets() {
        // Starting from the search screen tests the menu action's intent as well as the list.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((Toolbar) search.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_tickets, 0);
        // Robolectric records started activities instead of launching them, so the list screen is
        // built from the captured intent.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), intent.getComponent().getClassName());
        Activity tickets = Robolectric.buildActivity(TicketListActivity.class, intent).setup().get();
        ListView list = (ListView) tickets.findViewById(R.id.listview_tickets);
        // Waits for exactly two rows, the two local rows written by the test.
        Wait.until("two tickets", () -> list.getChildCount() == 2);
        return list;
    }

    private static Activity openTicket(ListView list, int position) {
        // Clicks the row with the view, position and id that the adapter reports, as a tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Activity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        // The ticket counts as loaded once its loading container is gone.
        Wait.until("the ticket", () -> ticket.findViewById(R.id.loading_progress_container).getVisibility() == View.GONE);
        return ticket;
    }

    static String rowText(ListView list, int position, int id) {
        // Children are indexed by position, which matches the adapter position only while the
        // first row is the first child.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
