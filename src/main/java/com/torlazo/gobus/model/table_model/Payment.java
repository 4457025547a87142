/*
 * Records a payment against a booking: a pointer to the Booking, a payment type and a note.
 * BOOKING_ID names the same key that setBookingId writes, so queries can use it, for example to
 * find the payments for one booking.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Payment")
public class Payment extends ParseObject{
    /**
     * Table Field items are given below
     */
    public static final String BOOKING_ID = "BookingId";

    private String BookingId;
    private String PaymentStatus;
    private String PaymentType;
    private String Note;

    public void setBookingId(String bookingId){
        // Calls createWithoutData without the ParseObject prefix, as a static method inherited
        // from ParseObject. It makes a Booking pointer from the id without fetching the booking.
        put("BookingId",createWithoutData(Booking.class,bookingId));
    }

    public ParseObject getBookingId(){
        return getParseObject("BookingId");
    }

    public void setPaymentType(String paymenType){
        put("PaymentType",paymenType);
    }

    public String getPaymentType(){
        return getString("PaymentType");
    }

    public void setNote(String note){
        put("Note",note);
    }

    public String getNote(){
        return getString("Note");
    }

    public static ParseQuery<Payment> getQuery(){
        // Returns an unfiltered Payment query.
        return ParseQuery.getQuery(Payment.class);
    }
}
