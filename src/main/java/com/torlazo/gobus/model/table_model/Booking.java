/*
 * Represents a Booking row on the Parse server: pointers to the passenger and the trip, a booking
 * date, price strings, a payment status, a serial number, a pickup location and a reference
 * number. Each setter writes a named key with put, and the matching getter reads that same key.
 * Prices are stored as strings, so any arithmetic needs parsing by the caller. Saving the object
 * is left to the caller.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Booking")
public class Booking extends ParseObject {

    /** Static table field items are given below */
    public static final String PASSENGER_ID = "PassengerId";
    /**
     * Holds the same key that getTmmRefNo and setTmmRefNo use, so queries can name it without
     * retyping the literal.
     */
    public static final String TMM_REF_NO = "Tmm_refno";

    private String BookingDate;
    private String Discount;
    private String GrandTotal;
    private String PaymentStatus;
    private String PickupLocation;
    private String TotalPrice;
    private String TripId;

    /** Using reference Pattern */
    public void setPassengerId(String passengerId) {
        // Stores a pointer to a ParseUser by id, and createWithoutData does not fetch that user.
        // So getPassengerId returns an unfetched user unless the query included this key.
        put("PassengerId", ParseObject.createWithoutData(ParseUser.class, passengerId));
    }

    public ParseUser getPassengerId() {
        return getParseUser("PassengerId");
    }

    /**
     * Stored as a Date, not a string, so the server can sort and compare it. getBookingDate
     * returns null if it was never set.
     */
    public void setBookingDate(Date date) {
        put("BookingDate", date);
    }

    public Date getBookingDate() {
        return getDate("BookingDate");
    }

    /**
     * TotalPrice, Discount and GrandTotal are all strings. To subtract "500" from "5000", callers
     * must first parse both to numbers; this class does no arithmetic.
     */
    public void setTotalPrice(String totalPrice) {
        put("TotalPrice", totalPrice);
    }

    public String getTotalPrice() {
        return getString("TotalPrice");
    }

    public void setDiscount(String discount) {
        put("Discount", discount);
    }

    public String getDiscount() {
        return getString("Discount");
    }

    public void setPaymentStatus(String paymentStatus) {
        put("PaymentStatus", paymentStatus);
    }

    public String getPaymentStatus() {
        return getString("PaymentStatus");
    }

    public void setGrandTotal(String grandTotal) {
        put("GrandTotal", grandTotal);
    }

    public String getGrandTotal() {
        return getString("GrandTotal");
    }

    public void setSerialNo(String serialNo) {
        put("SerialNo", serialNo);
    }

    public String getSerialNo() {
        return getString("SerialNo");
    }

    /**
     * Writes the "PickupLocation" key, and getPicketLocation reads the same key.
     */
    public void setPicketLocation(String picketLocation) {
        put("PickupLocation", picketLocation);
    }

    public String getPicketLocation() {
        return getString("PickupLocation");
    }

    /**
     * Stores a Trip pointer by objectId. On read, getTripId returns a ParseObject rather than the
     * id string, so callers need getObjectId to get the id back.
     */
    public void setTripId(String tripId) {
        put("TripId", ParseObject.createWithoutData(Trip.class, tripId));
    }

    public ParseObject getTripId() {
        return getParseObject("TripId");
    }

    /**
     * Returns an unfiltered query; callers add constraints such as one on PASSENGER_ID.
     */
    public static ParseQuery<Booking> getQuery(){
        return ParseQuery.getQuery(Booking.class);
    }

    public String getTmmRefNo() {
        return getString("Tmm_refno");
    }

    public void setTmmRefNo(String tmmRefNo) {
        put("Tmm_refno", tmmRefNo);
    }
}
