/*
 * Stores per-passenger details for a booking on the Parse server: name, identity number and
 * document type, email, phone, QR data, and pointers to a Booking row and a Ticket_Seat row.
 * Setters for the ids wrap each id as a pointer, while the getters return ParseObjects. To read an
 * id back, a caller must call getObjectId on the result.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("BookingDetail")
public class BookingDetail extends ParseObject {

    /** Static field items are given below */
    public static final String BOOKING_ID = "BookingId";

    /** The type of the passenger's identity document */
    private String PassengerDOCType;
    private String Email;
    private String TicketId;
    private String PassengerName;
    private String PassengerNRIC;
    private String PhoneNumber;

    /** QR Code related variables */
    private String QRData;

    public void setPassengerDOCType(String passengerDOCType) {
        put("PassengerDOCType", passengerDOCType);
    }

    public String getPassengerDOCType() {
        return getString("PassengerDOCType");
    }

    public void setEmail(String email) {
        put("Email", email);
    }

    public String getEmail() {
        return getString("Email");
    }

    public void setBookingId(String bookingId) {
        // Builds the pointer from the class name string "Booking" rather than Booking.class. This
        // string must equal the @ParseClassName on Booking, or the pointer refers to a different
        // server class.
        put("BookingId", ParseObject.createWithoutData("Booking", bookingId));
    }

    public ParseObject getBookingId() {
        return getParseObject("BookingId");
    }

    public void setTicketId(String ticketId) {
        // Stores a pointer to Ticket_Seat by objectId; the row itself is not fetched here.
        put("TicketId", ParseObject.createWithoutData(Ticket_Seat.class, ticketId));
    }

    /**
     * Stored and returned as a plain string; this class neither encodes nor decodes it.
     */
    public void setQRData(String QRData) {
        put("QRData", QRData);
    }

    public String getQRData() {
        return getString("QRData");
    }

    /**
     * Returns only a pointer unless the query included TicketId; read the id with getObjectId.
     */
    public ParseObject getTicketId() {
        return getParseObject("TicketId");
    }

    public void setPassengerName(String passengerName) {
        put("PassengerName", passengerName);
    }

    public String getPassengerName() {
        return getString("PassengerName");
    }

    /**
     * Stored as plain text with no format check.
     */
    public void setPassengerNRIC(String passengerNRIC) {
        put("PassengerNRIC", passengerNRIC);
    }

    public String getPassengerNRIC() {
        return getString("PassengerNRIC");
    }

    public void setPhoneNumber(String phoneNumber) {
        put("PhoneNumber", phoneNumber);
    }

    public String getPhoneNumber() {
        return getString("PhoneNumber");
    }
}
