/*
 * Parse record for one seat sold on a trip, read and written through the field keys the
 * ParseObject holds. BusId and TripId are stored as pointers to Bus and Trip objects built from
 * plain id strings, and their getters give back only the pointer's objectId, or null when unset.
 * Price, status and seat number are kept as strings. getQuery starts a typed query over this
 * class.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Ticket_Seat")
public class Ticket_Seat extends ParseObject{

	public Ticket_Seat(){}

	public String getBusId() {
		// Only the pointer's objectId is read, so the Bus object's own fields are never needed
		// here.
		ParseObject bus = getParseObject("BusId");
		return bus == null ? null : bus.getObjectId();
	}

	public void setBusId(String busId) {
		// createWithoutData makes a pointer holding just the id, and nothing is fetched.
		put("BusId", ParseObject.createWithoutData("Bus", busId));
	}

	public int getSeatSerialNo() {
		// Parse's getInt yields 0 when the field is unset.
		return getInt("SeatSerialNo");
	}

	public void setSeatSerialNo(int seatSerialNo) {
		put("SeatSerialNo", seatSerialNo);
	}

	public String getTripId() {
		ParseObject trip = getParseObject("TripId");
		return trip == null ? null : trip.getObjectId();
	}

	public void setTripId(String TripId) {
		put("TripId", ParseObject.createWithoutData("Trip", TripId));
	}

	public String getTicketPrice() {
		return getString("TicketPrice");
	}

	public void setTicketPrice(String price) {
		put("TicketPrice", price);
	}

	public String getTicketStatus() {
		return getString("Status");
	}

	public void setTicketStatus(String status) {
		put("Status", status);
	}

	public String getSeatNumber() {
		return getString("SeatNumber");
	}

	public void setSeatNumber(String seatNumber) {
		put("SeatNumber", seatNumber);
	}

	public String getSeatType() {
		return getString("SeatType");
	}

	public void setSeatType(String seatType) {
		put("SeatType", seatType);
	}

	public String getDescription() {
		return getString("Description");
	}

	public void setDescription(String des) {
		put("Description", des);
	}

	public static ParseQuery<Ticket_Seat> getQuery() {
		return ParseQuery.getQuery(Ticket_Seat.class);
	}

	
}
