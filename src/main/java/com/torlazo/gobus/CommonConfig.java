/*
 * Shared string constants: a content authority, a REST base URL and a city path, the keys for
 * trip, ticket, booking and user values, and the shared-preference file name and entry keys.
 */
package com.torlazo.gobus;

public class CommonConfig {
    /**
     * Holds the same text as the package name.
     */
    public final static String AUTHORITY = "com.torlazo.gobus";

    /**
     * It has no trailing slash and CITY_URL starts with one, so plain concatenation joins the two
     * into a full path.
     */
    public final static String BASE_URL = "https://api.parse.com/1";




    public static final String TRIP_FROM_TERMINAL = "from_terminal";
    public static final String TRIP_TO_TERMINAL = "to_terminal";
    public static final String TRIP_FROM_DEP_TIME = "deptime";
    public static final String TRIP_TO_ARRIVAL_TIME = "arrivaltime";
    public static final String TRIP_DEPARTRURE_DATE = "departure_date";
    public static final String TRIP_ARRIVAL_DATE = "arrival_date";
    public static final String TRIP_FROM = "from";
    public static final String TRIP_TO = "to";
    public static final String BUS_COMPANY = "bus_company";
    public static final String BUS_CLASS = "bus_class";
    public static final String PICK_UP_POINT = "pick_up_point";
    public static final String BUS_COMPANY_ID = "bus_company_id";

    public static final String PICK_UP_POINT_BOARDING_TIME = "pick_up_point_boarding_time";
    public static final String BUS_COMPANY_IMG_URL = "bus_company_img_url";
    public static final String TICKETS_ID = "ticket_id";
    public static final String TICKETS_ID_SET = "ticket_id_set";
    public static final String TICKETS_DOLLAR_PRICES = "ticket_dollar_prices";
    public static final String TICKETS_PRICES = "ticket_prices";
    public static final String TICKETS_NAMES = "ticket_names";
    public static final String TICKETS_NAMES_SET = "ticket_names_set";
    public static final String TICKET_PAYMENT_STATUS = "payment_status";
    public static final String PAYMENT_ID = "payment_id";
    /**
     * Spelled "trip_id", while the booking table column is "tripId", so a value held under this
     * key cannot be written into a booking row under the same key.
     */
    public static final String TRIP_ID = "trip_id";
    public static final String TICKETS_EXCHANGE_RATE = "exchange_rate";
    public static final String BOOKING_ID = "booking_id";
    public static final String USER_EMAIL = "email";
    public static final String USER_PH = "ph";
    public static final String USER_OBJ_ID = "objectId";
    public static final String USER_PASSPORT = "passport";
    public static final String USER_DOC_TYPE = "doc_type";
    public static final String USER_NRC = "nrc";
    public static final String USER_NAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Name of the shared-preference file. It differs from both AUTHORITY and the package name, so
     * it names a separate file.
     */
    public static final String SHARE_PREFERENCE_NAME = "com.torlazo.myticketmanager";
    public static final String SHARE_PREFERENCE_TRIP_INFO = "TripInfo";
    public static final String SHARE_PREFERENCE_TICKET_INFO = "ticketinfo";
    public static final String IS_LOGIN = "hasLogin";
    public static final String BUS_COMPANY_NAME = "busCompanyName";
    public static final String CITY_URL = "/classes/City";


    /**
     * Holds the same string as BookingTableUtil.BOOKING_DATE, so it also matches the booking
     * table's booking_date column.
     */
    public static final String BOOKING_Date = "booking_date";
}
