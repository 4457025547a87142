/*
 * Holds one trip row's display data: ids, company name, time, class, price, seat text and logo
 * url. Two constructors fill different subsets, one the three ids and the other the display
 * fields. Fields the chosen constructor skips stay null, or 0.0 for the price, until their setters
 * run. It declares Comparable<Trip>, but compareTo returns 0 for every argument.
 */
package com.torlazo.gobus.model.pojo;

import com.torlazo.gobus.model.table_model.Trip;

public class TripList implements Comparable<Trip>  {

    private String mTripObjID;
    private String mFromLocationID;
    private String mCompanyName;
    private String mTripTime;
    private String mBusClass;
    /**
     * Price is a double here, while Booking keeps its amounts as strings.
     */
    private double mTripPrice;
    /**
     * Seats are one String, not a count or a list.
     */
    private String mSeats;
    private String mbusCompnayLogourl;
    private String mBusClassId;
    private String mBusCmpId;

    public TripList() {  }

    /**
     * Sets only the trip, bus class and company ids. Display fields remain null and mTripPrice
     * stays 0.0.
     */
    public TripList(String tripObjId, String busClassId, String busCmpId) {
        mTripObjID = tripObjId;
        mBusClassId = busClassId;
        mBusCmpId = busCmpId;
    }

    /**
     * Sets the display fields. mBusClassId and mBusCmpId stay null, so getmBusClassId and
     * getmBusCmpId return null for objects built here until their setters are called.
     */
    public TripList(String tripObjId, String fromID, String cmpName, String tripTime, String busClass, double tripPrice, String seats, String bUSCompnayLogourl) {
        mTripObjID = tripObjId;
        mFromLocationID = fromID;
        mCompanyName = cmpName;
        mTripTime = tripTime;
        mBusClass = busClass;
        mTripPrice = tripPrice;
        mSeats = seats;
        mbusCompnayLogourl = bUSCompnayLogourl;
    }

    public String getmTripObjID() {
        return mTripObjID;
    }

    public String getmBusClassId() {
        return mBusClassId;
    }

    public void setmBusClassId(String mBusClassId) {
        this.mBusClassId = mBusClassId;
    }

    public String getmBusCmpId() {
        return mBusCmpId;
    }

    public void setmBusCmpId(String mBusCmpId) {
        this.mBusCmpId = mBusCmpId;
    }

    public void setmTripObjID(String mTripObjID) {
        this.mTripObjID = mTripObjID;
    }

    public String getmFromLocationID() {
        return mFromLocationID;
    }

    public void setmFromLocationID(String mFromLocationID) {
        this.mFromLocationID = mFromLocationID;
    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getmTripTime() {
        return mTripTime;
    }

    public void setmTripTime(String mTripTime) {
        this.mTripTime = mTripTime;
    }

    public String getmBusClass() {
        return mBusClass;
    }

    public void setmBusClass(String mBusClass) {
        this.mBusClass = mBusClass;
    }

    public double getmTripPrice() {
        return mTripPrice;
    }

    public void setmTripPrice(double mTripPrice) {
        this.mTripPrice = mTripPrice;
    }

    public String getmSeats() {
        return mSeats;
    }

    public void setmSeats(String mSeats) {
        this.mSeats = mSeats;
    }

    public String getMbusCompnayLogourl() {
        return mbusCompnayLogourl;
    }

    public void setMbusCompnayLogourl(String mbusCompnayLogourl) {
        this.mbusCompnayLogourl = mbusCompnayLogourl;
    }


    /**
     * Returns 0 for every Trip, so a sort using this comparison treats all entries as equal, and a
     * stable sort keeps their original order. The parameter type is Trip, as fixed by
     * Comparable<Trip>.
     */
    @Override
    public int compareTo(Trip another) {
        return 0;
    }
}
