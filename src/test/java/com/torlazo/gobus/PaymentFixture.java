/*
 * Builds on the Parse server the state that the payment screens read when a test opens them. It
 * signs in, holds fresh seats through the checkSeat cloud function, and then writes the trip and
 * ticket preferences, one local booking row and one passenger row per seat. A test creates the
 * fixture first and drives the screens with the static helpers open, nextStarted and text.
 * Afterwards the same instance checks what the payment screen booked, on the server with
 * assertBookedOnServer and locally with localBooking. The held seat ids and trip id are the state
 * that links these two phases.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.model.table_model.BookingDetail;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.model.table_model.Trip;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.payment.PaymentCommonActivity;
import com.torlazo.gobus.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The state the seat and passenger screens leave for PaymentDashboardActivity (TicketDetailsFragment's
 * "TripInfo"/"ticketinfo" keys and DummyBooking row, PassengerInfoInputFragment's DummyBookingDetail rows),
 * for "new" seats of a seeded GoBus Express trip held on the server with this test's imei.
 */
final class PaymentFixture {
    /**
     * Sent to checkSeat with every seat, so every hold made by these tests uses one device
     * identity.
     */
    static final String IMEI = "payment-test-imei";

    /**
     * The preferences and content resolver written through this context are the ones the
     * activities under test read.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Held seat ids in the order they were held; write pairs passenger i with entry i, and
     * assertBookedOnServer expects one BookingDetail per entry.
     */
    final List<String> seatIds = new ArrayList<>();
    /**
     * Set by write; assertBookedOnServer requires the server booking to point at this trip.
     */
    String tripId;

    /** One passenger (and held seat) per document type, "NRC" or "PASSPORT". */
    PaymentFixture(String... doctypes) throws ParseException {
        // Signs in first, so every query and cloud call below, and the ACL checks in
        // assertBookedOnServer, run as this user.
        ParseUser.logIn("testuser", "password123");
        ParseObject company = ParseQuery.getQuery("BusCompany").whereEqualTo("Name", "GoBus Express").getFirst();
        // Trips are tried newest first, and a trip is used only when it alone yields as many held
        // seats as document types were asked for.
        for (Trip trip : ParseQuery.getQuery(Trip.class).whereEqualTo("BusCompanyId", company)
                .orderByDescending("createdAt").find()) {
            // Reset for each trip, so one booking never mixes seats from two trips.
            List<Ticket_Seat> held = new ArrayList<>();
            // Only seats still marked "new" are candidates, highest serial number first.
            for (Ticket_Seat seat : ParseQuery.getQuery(Ticket_Seat.class).whereEqualTo("TripId", trip)
                    .whereEqualTo("Status", "new").orderByDescending("SeatSerialNo").find()) {
                Map<String, String> params = new HashMap<>();
                params.put("objectId", seat.getObjectId());
                params.put("imei", IMEI);
                // Only a Boolean.TRUE answer counts as held; false or null skips the seat and goes
                // on to the next one.
                if (Boolean.TRUE.equals(ParseCloud.callFunction("checkSeat", params))) {
                    held.add(seat);
                }
                // Checked after every seat, so for ("PASSPORT", "NRC") the loop stops at the
                // second seat the server agreed to hold.
                if (held.size() == doctypes.length) {
                    write(trip, company, held, doctypes);
                    return;
                }
            }
        }
        // Reached when no trip of the company has enough "new" seats that checkSeat will hold.
        throw new AssertionError("no free GoBus Express seats left");
    }

    /**
     * Uses commit rather than apply, so the values are stored before the test builds an activity
     * that reads them.
     */
    private void write(Trip trip, ParseObject company, List<Ticket_Seat> seats, String[] doctypes) {
        tripId = trip.getObjectId();
        String names = "";
        Set<String> ids = new HashSet<>();
        for (Ticket_Seat seat : seats) {
            seatIds.add(seat.getObjectId());
            ids.add(seat.getObjectId());
            // Joins seat numbers with ", ", so seats 12 and 11 give "12, 11".
            names += (names.isEmpty() ? "" : ", ") + seat.getSeatNumber();
        }
        // The trip price must parse as a whole number; it is multiplied by the seat count, so
        // 12000 gives 12000 for one seat and 24000 for two.
        String total = String.valueOf(Integer.parseInt(trip.getPrice()) * seats.size());
        // Route, terminal and class texts are fixed here; only the dates, times and company id
        // come from the server objects.
        context.getSharedPreferences("TripInfo", 0).edit()
                .putString("departure_date", Utils.getDbDateString(Utils.getDateFromParse(trip.getDepatureDate())))
                .putString("arrival_date", Utils.getDbDateString(Utils.getDateFromParse(trip.getArrivalDate())))
                .putString("from_terminal", "Sule Pagoda Road Office")
                .putString("bus_company_id", company.getObjectId())
                .putString("bus_company", "GoBus Express")
                .putString("bus_company_img_url", "")
                .putString("bus_class", "Special One (40)")
                .putString("from", "Yangon")
                .putString("deptime", trip.getDepatureTime())
                .putString("to", "Nay Pyi Taw")
                .putString("arrivaltime", trip.getArrivalTime())
                .putString("to_terminal", "Thabyegone Market")
                .commit();
        // ticket_id_set holds the same ids as seatIds, but as a set without their order.
        context.getSharedPreferences("ticketinfo", 0).edit()
                .putString("pick_up_point", "Sule Pagoda Road Office")
                .putString("pick_up_point_boarding_time", trip.getBoardingTime())
                .putString("trip_id", tripId)
                .putString("ticket_names", names)
                .putString("ticket_prices", total)
                .putString("per_ticket_price", trip.getPrice())
                .putStringSet("ticket_id_set", ids)
                .commit();
        ContentValues booking = new ContentValues();
        booking.put("totalPrice", total);
        booking.put("status", "new");
        booking.put("pickupLocation", "Sule Pagoda Road Office");
        booking.put("dirty", 1);
        booking.put("tripId", tripId);
        // A single booking row covers all seats, and its totalPrice equals ticket_prices.
        context.getContentResolver().insert(GoBusProviderData.DummyBookingProvider.CONTENT_URI, booking);
        // Names run "Passenger 1", "Passenger 2" and so on, and doctypes[i] gives passenger i
        // their document type.
        for (int i = 0; i < doctypes.length; i++) {
            addPassenger(seatIds.get(i), "Passenger " + (i + 1), doctypes[i], 0);
        }
    }

    /**
     * Tests also call this directly, with deleted set to 1 for a released seat's row or with a
     * seat id the server does not have.
     */
    void addPassenger(String ticketId, String name, String doctype, int deleted) {
        ContentValues cv = new ContentValues();
        cv.put("TicketId", ticketId);
        cv.put("passengerName", name);
        cv.put("doctype", doctype);
        // Any doctype other than "NRC" gets the passport-style number.
        cv.put("passengerNrc", doctype.equals("NRC") ? "12/MaYaKa(N)123456" : "MA1234567");
        cv.put("dirty", 1);
        cv.put("deleted", deleted);
        // Only the first passenger carries contact details: a phone number when their document is
        // an NRC, and an email otherwise. The mobile banking test expects this phone number back.
        if (name.equals("Passenger 1")) {
            cv.put(doctype.equals("NRC") ? "phoneNumber" : "email", doctype.equals("NRC") ? "09450001234" : "p1@bus-service.example");
        }
        context.getContentResolver().insert(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, cv);
    }

    /** The booking id the payment screen saved, checked on the server with its Payment, details and seats. */
    String assertBookedOnServer(String paymentType) throws ParseException {
        // The payment screen writes booking_id into TripInfo; this fixture never does. If it is
        // absent, bookingId is null and the get call below fails.
        String bookingId = context.getSharedPreferences("TripInfo", 0).getString("booking_id", null);
        Booking booking = ParseQuery.getQuery(Booking.class).get(bookingId);
        assertEquals(tripId, booking.getTripId().getObjectId());
        assertEquals(paymentType, ParseQuery.getQuery(Payment.class).whereEqualTo("BookingId", booking).getFirst().getPaymentType());
        // One detail per held seat, so rows marked deleted or with unknown seat ids must not reach
        // the server for this check to pass.
        assertEquals(seatIds.size(), ParseQuery.getQuery(BookingDetail.class).whereEqualTo("BookingId", booking).count());
        // Only the signed-in passenger may change the booking, or read and change its passengers.
        assertFalse(booking.getACL().getPublicWriteAccess());
        // Only the first detail's ACL is inspected.
        BookingDetail detail = ParseQuery.getQuery(BookingDetail.class).whereEqualTo("BookingId", booking).getFirst();
        assertFalse(detail.getACL().getPublicReadAccess() || detail.getACL().getPublicWriteAccess());
        assertTrue(detail.getACL().getWriteAccess(ParseUser.getCurrentUser()));
        for (String seatId : seatIds) {
            // Every held seat must have moved from "new" to "book".
            assertEquals("book", ParseQuery.getQuery(Ticket_Seat.class).get(seatId).getTicketStatus());
        }
        return bookingId;
    }

    /** The local booking row (ticket list, search badge) for the booking id, or null. */
    Cursor localBooking(String bookingId) {
        Cursor c = context.getContentResolver().query(GoBusProviderData.BookingProvider.CONTENT_URI, null,
                "bookingId = ?", new String[]{bookingId}, null);
        // Returns the cursor already on its first row so that callers can read columns at once, or
        // null when no row matches.
        return c.moveToFirst() ? c : null;
    }

    static Intent nextStarted(Activity activity) {
        // A one-element array, because the lambda may only capture effectively final locals.
        // Robolectric's getNextStartedActivity removes the intent it returns, so the intent is
        // kept here rather than fetched a second time.
        Intent[] next = new Intent[1];
        Wait.until("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks the view and starts the screen that the click asked for; the payment screen once its amounts are in. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int view) throws ClassNotFoundException {
        from.findViewById(view).performClick();
        Intent intent = nextStarted(from);
        // The class is read from the intent's component name, so T is only as right as the
        // caller's variable type; a mismatch throws ClassCastException at the call site.
        T next = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        if (next instanceof PaymentCommonActivity) {
            // Also covers subclasses. Their amounts arrive later, and the loading container is
            // hidden once the amounts are in.
            Wait.until("the amounts", () -> next.findViewById(R.id.loading_progress_container).getVisibility() == View.GONE);
        }
        return next;
    }

    static String text(Activity activity, int id) {
        // Fails with ClassCastException when the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
