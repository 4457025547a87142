/*
 * Builds server and local booking data for the ticket tests: it reads seeded trips and seats from
 * the Parse server and saves new Booking, Payment and BookingDetail objects. `trip` and
 * `takenSeats` find existing seed data. `serverBooking` saves a booking with one payment and one
 * detail per seat, and returns it for `localRow` or `markSold`. `localRow` writes the matching
 * local row, and `markSold` changes the server status through the REST API. `row` gives a full set
 * of placeholder columns, which `localRow` then overrides from the trip.
 */
package com.torlazo.gobus;

import android.content.ContentValues;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.model.table_model.BookingDetail;
import com.torlazo.gobus.model.table_model.Payment;
import com.torlazo.gobus.provider.GoBusProviderData.BookingProvider;
import com.torlazo.gobus.utils.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Bookings as the payment job leaves them: Booking, Payment and one BookingDetail per seat on the
 * server (PaymentCommonFragment), and the local booking row (PayAtOtcFragment.saveTicketInBackground).
 */
final class TicketsFixture {
    private TicketsFixture() {
    }

    /**
     * Today plus offset days in local time, e.g. an offset of 2 gives the day after tomorrow at
     * the current clock time.
     */
    static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /** A seeded trip of the company, with its locations, cities, class and company. */
    static ParseObject trip(String company, int dayOffset) throws Exception {
        // The departure date is matched as text in the Parse date format, so only the calendar day
        // counts. The includes fetch the nested locations, cities, class, company and boarding
        // point, so later reads need no more requests. getFirst throws if no trip matches.
        return ParseQuery.getQuery("Trip")
                .whereMatchesQuery("BusCompanyId", ParseQuery.getQuery("BusCompany").whereEqualTo("Name", company))
                .whereEqualTo("DepatureDate", new SimpleDateFormat(Utils.PARSE_DATE_FORMAT).format(day(dayOffset)))
                .include("DepartLocaionId.CityId").include("ArrivalLocationId.CityId")
                .include("BusClassId").include("BusCompanyId").include("BoardingPoint")
                .getFirst();
    }

    /** Seats the seed already took ("book"), so no free seat of another test is used. */
    static List<ParseObject> takenSeats(ParseObject trip, int count) throws Exception {
        // Ordering by serial number with a limit returns the same seats on every run. If fewer
        // seats are taken, the list is shorter, and the callers' subList calls then fail.
        return ParseQuery.getQuery("Ticket_Seat").whereEqualTo("TripId", trip).whereEqualTo("Status", "book")
                .orderByAscending("SeatSerialNo").setLimit(count).find();
    }

    static Booking serverBooking(ParseObject trip, List<ParseObject> seats, String paymentType, String userId,
                                 long bookingDate) throws Exception {
        // The booking and its details are public to read and write; the Payment gets no ACL here.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(true);
        Booking booking = new Booking();
        // A null user id leaves the passenger unset; the job test passes null.
        if (userId != null) booking.setPassengerId(userId);
        booking.setBookingDate(new Date(bookingDate));
        // Price is stored as text. For example, two seats at "12500" give "25000.0", because a
        // double times an int is a double and String.valueOf prints the ".0".
        booking.setTotalPrice(String.valueOf(seats.size() * Double.parseDouble(trip.getString("Price"))));
        booking.setPaymentStatus("new");
        // Reads the BoardingPoint that `trip` includes; a trip built without that object fetched
        // cannot supply it.
        booking.setPicketLocation(trip.getParseObject("BoardingPoint").getString("AlternatePoint"));
        booking.setTripId(trip.getObjectId());
        booking.setACL(acl);
        // The booking is saved first because the payment and every detail store its object id.
        booking.save();
        Payment payment = new Payment();
        payment.setBookingId(booking.getObjectId());
        payment.setNote(paymentType);
        payment.setPaymentType(paymentType);
        payment.save();
        // One detail per seat, each with the booking's id as its QR data.
        for (ParseObject seat : seats) {
            BookingDetail detail = new BookingDetail();
            detail.setBookingId(booking.getObjectId());
            detail.setTicketId(seat.getObjectId());
            detail.setPassengerName("Tickets Tester");
            detail.setPassengerDOCType("NRC");
            detail.setPassengerNRIC("12/MaYaKa(N)654321");
            detail.setQRData(booking.getObjectId());
            detail.setACL(acl);
            detail.save();
        }
        return booking;
    }

    /** The local row of a server booking, as PayAtOtcFragment writes it from the trip and ticket prefs. */
    static void localRow(Booking booking, ParseObject trip, List<ParseObject> seats, String paymentType) {
        // `row` fills every column first, then the lines below overwrite the trip-derived ones;
        // the booking date comes from the server booking. The placeholder departure day of today
        // is replaced further down.
        ContentValues row = row(booking.getObjectId(), Utils.getDbDateString(day(0)), "new", paymentType,
                booking.getBookingDate().getTime());
        ParseObject from = trip.getParseObject("DepartLocaionId");
        ParseObject to = trip.getParseObject("ArrivalLocationId");
        StringBuilder seatNames = new StringBuilder();
        for (ParseObject seat : seats) {
            // A separator is added only once a name is present, so seats "A1" then "A2" give "A1,
            // A2".
            seatNames.append(seatNames.length() == 0 ? "" : ", ").append(seat.getString("SeatNumber"));
        }
        row.put("tripId", trip.getObjectId());
        // The server's date text is parsed and written back in the local database's date form.
        row.put("depatureDate", Utils.getDbDateString(Utils.getDateFromParse(trip.getString("DepatureDate"))));
        row.put("depatureTime", trip.getString("DepatureTime"));
        row.put("arrivalDate", Utils.getDbDateString(Utils.getDateFromParse(trip.getString("ArrivalDate"))));
        row.put("arrivalTime", trip.getString("ArrivalTime"));
        row.put("pick_up_point", booking.getPicketLocation());
        row.put("pick_up_time", trip.getString("BoardingTime"));
        row.put("busClassName", trip.getParseObject("BusClassId").getString("BusClassName"));
        row.put("busCompanyName", trip.getParseObject("BusCompanyId").getString("Name"));
        // Stores the logo file's URL, not the file itself.
        row.put("busCompanyImgName", trip.getParseObject("BusCompanyId").getParseFile("CompanyLogo").getUrl());
        row.put("busCompanyId", trip.getParseObject("BusCompanyId").getObjectId());
        row.put("fromCity", from.getParseObject("CityId").getString("CityName"));
        row.put("toCity", to.getParseObject("CityId").getString("CityName"));
        row.put("fromPicketPoint", from.getString("LocationName"));
        row.put("toPicketpoint", to.getString("LocationName"));
        row.put("totalPrice", booking.getTotalPrice());
        row.put("totalSeatName", seatNames.toString());
        insert(row);
    }

    /** A local row with plain values, for rules that need no server booking. */
    static ContentValues row(String bookingId, String dbDepartureDate, String status, String paymentType,
                             long bookingDate) {
        // Ids are derived from bookingId so several rows stay distinct. The arrival date is the
        // same as the departure date.
        ContentValues row = new ContentValues();
        row.put("bookingId", bookingId);
        row.put("booking_date", bookingDate);
        row.put("tripId", "trip-" + bookingId);
        row.put("ticketId", "[seat-" + bookingId + "]");
        row.put("arrivalDate", dbDepartureDate);
        row.put("arrivalTime", "03:00 PM");
        row.put("depatureDate", dbDepartureDate);
        row.put("depatureTime", "09:00 AM");
        row.put("pick_up_point", "Aung Mingalar Gate 2");
        row.put("pick_up_time", "08:30 AM");
        row.put("busClassName", "Special One (40)");
        row.put("busCompanyName", "GoBus Express");
        row.put("busCompanyImgName", "http://127.0.0.1:1337/none.png");
        row.put("fromCity", "Yangon");
        row.put("toCity", "Nay Pyi Taw");
        row.put("fromPicketPoint", "Aung Mingalar Highway Bus Station");
        row.put("toPicketpoint", "Myoma Bus Station");
        row.put("paymentStatus", status);
        row.put("paymentType", paymentType);
        row.put("totalPrice", "24000.0");
        row.put("totalSeatName", "A1, A2");
        row.put("userName", "Tickets Tester");
        row.put("userNRC", "12/MaYaKa(N)654321");
        row.put("busCompanyId", "company-" + bookingId);
        return row;
    }

    static void insert(ContentValues row) {
        // Goes through the content resolver, so the booking provider's URI handling applies, as it
        // does for the app's own rows.
        RuntimeEnvironment.getApplication().getContentResolver().insert(BookingProvider.CONTENT_URI, row);
    }

    /** The bank or agent marks the booking paid on the server, outside the app. */
    static void markSold(String bookingId) throws Exception {
        // A PUT to the Booking object's REST endpoint. With the master key header, Parse ignores
        // the object's ACL.
        HttpURLConnection http = (HttpURLConnection) new URL(
                "http://127.0.0.1:1337/parse/classes/Booking/" + bookingId).openConnection();
        http.setRequestMethod("PUT");
        http.setDoOutput(true);
        http.setRequestProperty("X-Parse-Application-Id", "gobus");
        http.setRequestProperty("X-Parse-Master-Key", "gobus-master-key");
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"PaymentStatus\":\"sold\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test and reports the code.
        if (http.getResponseCode() != 200) throw new AssertionError("marking sold: " + http.getResponseCode());
    }
}
