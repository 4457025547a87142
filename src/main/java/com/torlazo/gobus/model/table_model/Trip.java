/*
 * Parse record for a scheduled trip, and it also implements Serializable. Its setters take id
 * strings and store pointers to BusCompany, Location, Bus, BusClass, AlternateLocation and _User
 * objects. Dates, times and prices are plain strings, with boolean draft and status flags and an
 * int processing fee beside them. Most pointer getters return the stored ParseObject itself, but
 * getBoardingPoint returns only its objectId. Each getter must use exactly the same key string as
 * its setter, or it reads a different column.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.Serializable;

@ParseClassName("Trip")
public class Trip extends ParseObject implements Serializable{

    /**
     * Column key shared by setProcessingFee and getProcessingFee, so both always touch the same
     * field.
     */
    public static String PROCESSING_FEE = "processingFee";

	public Trip(){}

	private String BusCompanyId, DepartLocaionId, ArrivalLocationId, BusClassId , BusNumber;

	public void setBusCompanyId(String companyId) {
		// createWithoutData(Class, id) uses the subclass's registered Parse class name, so only
		// the id travels in the pointer.
		put("BusCompanyId", ParseObject.createWithoutData(BusCompany.class, companyId));
	}

	public ParseObject getBusCompanyId() {
		return getParseObject("BusCompanyId");
	}

	/**
	 * The key "DepartLocaionId" is spelled as the getter below expects, and both must stay
	 * identical.
	 */
	public void setDepartLocaionId(String locationId) {
		put("DepartLocaionId",
				ParseObject.createWithoutData(Location.class, locationId));
	}

	public void setBusNumber(String busNo){

		put("BusNumber",busNo);
	}
	public String getBusNumber(){

		return getString("BusNumber");

	}

	/**
	 * Returns the pointer object, or null if unset; fields beyond its objectId are present only if
	 * a query included or fetched it.
	 */
	public ParseObject getDepartLocaionId() {
		return getParseObject("DepartLocaionId");
	}

	public void setArrivalLocationId(String locationId) {
		put("ArrivalLocationId",
				ParseObject.createWithoutData(Location.class, locationId));
	}

	public ParseObject getArrivalLocationId() {
		return getParseObject("ArrivalLocationId");
	}

	public void setBusId(String busId) {
		put("BusId", ParseObject.createWithoutData(Bus.class, busId));
	}

	public ParseObject getBusId() {
		return getParseObject("BusId");
	}

	/**
	 * Date and time are separate strings, and no format is parsed or checked here.
	 */
	public String getDepatureDate() {
		return getString("DepatureDate");
	}

	public void setDepatureDate(String tripDate) {
		put("DepatureDate", tripDate);
	}

	public String getDepatureTime() {
		return getString("DepatureTime");
	}

	public void setDepatureTime(String tripTime) {
		put("DepatureTime", tripTime);
	}

	public String getArrivalDate() {
        return getString("ArrivalDate");
    }

	public void setArrivalDate(String arrivalDate) {
        put("ArrivalDate", arrivalDate);
    }

	public String getArrivalTime() {
		return getString("ArrivalTime");
	}

	public void setArrivalTime(String arrivalTime) {
		put("ArrivalTime", arrivalTime);
	}

	/**
	 * Unlike the other pointer getters in this class, this one returns the id string, not the
	 * ParseObject.
	 */
	public String getBoardingPoint() {

		ParseObject boardingPoint = getParseObject("BoardingPoint");
		return boardingPoint == null ? null : boardingPoint.getObjectId();
	}

	public void setBoardingPoint(String boardingPoint) {

		// Stored as an AlternateLocation pointer; getBoardingPoint gives back its objectId.
		put("BoardingPoint",
				ParseObject.createWithoutData(AlternateLocation.class, boardingPoint));

	}

	public ParseObject getBusClassId() {
		return (getParseObject("BusClassId"));
	}

	public void setBusClassId(String busClassId) {
		put("BusClassId", ParseObject.createWithoutData(BusClass.class, busClassId));
	}

	public String getBoardingTime() {
		return getString("BoardingTime");
	}

	public void setBoardingTime(String boardingTime) {
		put("BoardingTime", boardingTime);
	}

	public String getPrice() {
		return getString("Price");
	}

	public void setPrice(String price) {
		put("Price", price);
	}

	/**
	 * getBoolean gives false when the field is unset, so a trip saved without isDraft reads as not
	 * a draft.
	 */
	public boolean isDraft() {
		return getBoolean("isDraft");
	}

	public void setDraft(boolean isDraft) {
		put("isDraft", isDraft);
	}

	/**
	 * Points at the built-in _User class by its string name and stores it under "AdminUser", a key
	 * that differs from the method name.
	 */
	public void setUser(String currentUserID) {
		put("AdminUser", ParseObject
				.createWithoutData("_User", currentUserID));

	}

	/**
	 * Here "Status" holds a boolean, whereas Ticket_Seat keeps its own "Status" as a string.
	 */
	public void setStatus(boolean status) {
		put("Status", status);
	}

	public boolean getStatus() {
		return getBoolean("Status");
	}

	public String getDescription() {
		return getString("Description");
	}

	public void setDescription(String description) {
		put("Description", description);
	}
	
	public static ParseQuery<Trip> getQuery() {
		return ParseQuery.getQuery(Trip.class);
	}

    public void setProcessingFee(int processingFee) {
        put(PROCESSING_FEE, processingFee);
    }

    /**
     * Reads 0 when no fee was ever stored.
     */
    public int getProcessingFee() {
        return getInt(PROCESSING_FEE);
    }
}
