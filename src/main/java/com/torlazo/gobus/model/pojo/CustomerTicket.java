package com.torlazo.gobus.model.pojo;

/**
 * A POJO class for the customer's ticket to show to the GUI (RecyclerView).
 */
public class CustomerTicket {

    /** The booking ID of the ticket's purchasing transaction */
    private String mBookingId;

    /** The unique objectId of the Trip */
    private String mTripId;

    /** The bus company's name which will be shown as ticket title */
    private String mBusCompanyName;

    /** The bus company's logo image url */
    private String mBusCompanyLogoUrl;

    /** The class name of the bus (e.g. VIP Class, Premier Class, etc) */
    private String mBusClassName;

    /** The name of city, which the customer will depart from */
    private String mTripFromCity;

    /** The name of city, which the customer will arrive to */
    private String mTripToCity;

    /** The Trip departure date */
    private String mTripDepartureDate;

    /** The departure time of the customer's bought trip */
    private String mTripDepTime;

    /** The estimated arrival time of the customer's bought trip */
    private String mTripArrivalTime;

    /** The names of the seats which are selected by customer */
    private String mTicketSeatNames;

    /** The payment status of the booking transaction done by the customer */
    private String mTicketPaymentStatus;

    /** The ID of the bus company linked with the booking */
    private String mBusCompanyId;

    /** Empty default constructor */
    public CustomerTicket() { }

    /** All args parameterized constructor */
    public CustomerTicket(String bookingId, String tripId, String busCompanyName,
            String busCompanyLogoUrl, String busClassName, String tripFromCity,
            String tripToCity, String tripDepartureDate, String tripDepTime,
            String tripArrivalTime, String ticketSeatNames, String ticketPaymentStatus,
            String busCompanyId) {

        // All fields are plain strings, including dates, times and payment status, so no parsing
        // or validation happens when a ticket is built.
        mBookingId = bookingId;
        mTripId = tripId;
        mBusCompanyName = busCompanyName;
        mBusCompanyLogoUrl = busCompanyLogoUrl;
        mBusClassName = busClassName;
        mTripFromCity = tripFromCity;
        mTripToCity = tripToCity;
        mTripDepartureDate = tripDepartureDate;
        mTripDepTime = tripDepTime;
        mTripArrivalTime = tripArrivalTime;
        // Every seat name is kept in one string, so any splitting into single seats happens
        // outside this class.
        mTicketSeatNames = ticketSeatNames;
        // The status is stored as given, so its values must match whatever wording the booking
        // records use.
        mTicketPaymentStatus = ticketPaymentStatus;
        // The company id comes last in the constructor, after the seat and status strings, so
        // positional calls must keep that order.
        mBusCompanyId = busCompanyId;
    }

    /**
     * Plain accessors follow; each getter returns the field as last set and may be null when the
     * empty constructor was used.
     */
    public String getBookingId() {
        return mBookingId;
    }

    public void setBookingId(String bookingId) {
        mBookingId = bookingId;
    }

    public String getTripId() {
        return mTripId;
    }

    public void setTripId(String tripId) {
        mTripId = tripId;
    }

    public String getBusCompanyName() {
        return mBusCompanyName;
    }

    public void setBusCompanyName(String busCompanyName) {
        mBusCompanyName = busCompanyName;
    }

    public String getBusCompanyLogoUrl() {
        return mBusCompanyLogoUrl;
    }

    public void setBusCompanyLogoUrl(String busCompanyLogoUrl) {
        mBusCompanyLogoUrl = busCompanyLogoUrl;
    }

    public String getBusClassName() {
        return mBusClassName;
    }

    public void setBusClassName(String busClassName) {
        mBusClassName = busClassName;
    }

    public String getTripFromCity() {
        return mTripFromCity;
    }

    public void setTripFromCity(String tripFromCity) {
        mTripFromCity = tripFromCity;
    }

    public String getTripToCity() {
        return mTripToCity;
    }

    public void setTripToCity(String tripToCity) {
        mTripToCity = tripToCity;
    }

    public String getTripDepartureDate() {
        return mTripDepartureDate;
    }

    public void setTripDepartureDate(String tripDepartureDate) {
        mTripDepartureDate = tripDepartureDate;
    }

    public String getTripDepTime() {
        return mTripDepTime;
    }

    public void setTripDepTime(String tripDepTime) {
        mTripDepTime = tripDepTime;
    }

    public String getTripArrivalTime() {
        return mTripArrivalTime;
    }

    public void setTripArrivalTime(String tripArrivalTime) {
        mTripArrivalTime = tripArrivalTime;
    }

    public String getTicketSeatNames() {
        return mTicketSeatNames;
    }

    public void setTicketSeatNames(String ticketSeatNames) {
        mTicketSeatNames = ticketSeatNames;
    }

    public String getTicketPaymentStatus() {
        return mTicketPaymentStatus;
    }

    public void setTicketPaymentStatus(String ticketPaymentStatus) {
        mTicketPaymentStatus = ticketPaymentStatus;
    }

    public String getBusCompanyId() {
        return mBusCompanyId;
    }

    public void setBusCompanyId(String busCompanyId) {
        mBusCompanyId = busCompanyId;
    }
}
