/*
 * Defines the SQLite schema as string constants grouped in nested interfaces: table names, CREATE
 * statements and column names for the city, booking, DummyBooking and DummyBookingDetail tables.
 * GoBusDbHelper runs the CREATE strings in onCreate and drops tables by the TableNames values in
 * onUpgrade. copyBooking looks up cursor columns by the BookingTableUtil names. Every name here
 * must therefore match the spelling inside its CREATE statement.
 */
package com.torlazo.gobus.database;

public class TableAndColumnsName {

    /**
     * Interface fields are implicitly public static final, so each is a compile-time string
     * constant. PARSE_ID matches the parseId column of the city and DummyBooking tables.
     */
    public interface ParseUtil {
        String PARSE_ID = "parseId";
    }

    /**
     * These are the literal names that onUpgrade drops, so each must stay equal to the name in its
     * CREATE statement.
     */
    public interface TableNames {
        String City = "city";
        String BOOKING = "booking";
        String DUMMY_BOOKING = "DummyBooking";
        String DUMMY_BOOKING_DETAILS = "DummyBookingDetail";
    }

    public interface CityTableUtil {

        //City table SQL query with NOT NULL constraints
        String CREATE_CITY_TABLE = "Create Table If Not Exists city(_id Integer Primary Key Autoincrement," +
                "parseId Text Not Null ," +
                "name Text Not Null,city_mm_name Text Not Null,description Text Not Null);";

        String CITY_NAME_COLM = "name";
        String CITY_NAME_MM_COLM = "city_mm_name";
        String DESCRIPTION = "description";
    }

    public interface BookingTableUtil {
        //Booking table SQL query with NOT  NULL constraints
        String CREATE_BOOKING_TABLE = "Create Table If Not Exists booking( _id Integer Primary Key AutoIncrement " +
                ",bookingId Text Not Null " +
                ",booking_date Real Not Null " +
                ",tmmRefId Text," +
                " userId Text," +
                "tripId Text Not Null " +
                ",ticketId Text Not Null " +
                ",fromCity Text  Not Null " +
                ",toCity Text Not Null " +
                ",busCompanyName Text Not Null " +
                ",busCompanyImgName Text Null " +
                ",busClassName Text Not Null " +
                ",totalSeatName Text Not Null " +
                ",depatureDate Text Not Null " +
                ",depatureTime Text Not Null " +
                ",pick_up_point Text Not Null " +
                ",pick_up_time Text Not Null " +
                ",arrivalDate Text Not Null " +
                ",arrivalTime Text Not NUll " +
                ",userName Text Not Null " +
                ",userNRC Text Not Null " +
                ",mobileNumber Text," +
                " totalPrice Text Not Null " +
                ",fromPicketPoint Text Not Null " +
                ",toPicketpoint Text Not Null " +
                ",paymentStatus Text Not Null " +
                ",paymentType Text Not Null " +
                ",busCompanyId Text Not Null " +
                ",serialno Text default '' " +
                ", UNIQUE (bookingId) On Conflict Ignore" +
                ");";


        String BOOKING_ID = "bookingId";
        String BOOKING_DATE = "booking_date";
        String TMM_REF_ID = "tmmRefId";
        String USER_ID_COLM = "userId";
        String TRIP_ID_COLM = "tripId";
        String TICKET_ID_COLM = "ticketId";
        String FROM_CITY_NAME_COLM = "fromCity";
        String TO_CITY_NAME_COLM = "toCity";
        String BUS_COMPANY_NAME_COLM = "busCompanyName";
        /**
         * Constant names and column strings differ in places, and only the string reaches SQLite.
         * This one holds "busCompanyImgName", and BOARDING_TIME_COLM holds "pick_up_time".
         */
        String BUS_COMPANY_IMG_URL_COLM = "busCompanyImgName";
        String BUS_CLASS_NAME_COLM = "busClassName";
        String TOTAL_SEAT_NAME_COLM = "totalSeatName";
        String DEPTAURE_DATE_COLM = "depatureDate";
        String DEPATURE_TIME_COLM = "depatureTime";
        String BOARDING_PICK_UP_POINT = "pick_up_point";
        String BOARDING_TIME_COLM = "pick_up_time";
        String ARRIVAL_DATE_COLM = "arrivalDate";
        String ARRIVAL_TIME_COLM = "arrivalTime";
        String USER_NAME_COLM = "userName";
        String USER_NRC_COLM = "userNRC";
        String USER_MOBILE_NUMBER = "mobileNumber";
        String TOTAL_PRICE_COLM = "totalPrice";
        String FROM_PICKET_POINT = "fromPicketPoint";
        String TO_PICKET_POINT = "toPicketpoint";
        String PAYMENT_STATUS = "paymentStatus";
        String PAYMENT_TYPE_COLM = "paymentType";
        String BUS_COMPANY_ID = "busCompanyId";
        String SERIAL_NO="serialno";

    }
    //DummyBooking table SQL query with NOT NULL constraints
    public interface  DummyBookingTableUtil{
        /**
         * parseId falls back to a fixed placeholder text when omitted. dirty is Not Null with a
         * default of 0, so a row inserted without it starts at 0.
         */
        String CREATE_DUMMY_BOOKING_TABLE="Create Table If Not Exists DummyBooking(_id Integer Primary Key Autoincrement," +
                "parseId Text Default 'unavaliable'," +
                "tripId Text Not Null," +
                "passengerId Text," +
                "status Text Not Null," +
                "pickupLocation Text Not Null," +
                "totalPrice Text Not Null," +
                "discount Text," +
                "dirty Integer Not Null Default 0," +
                "grandTotal Text" +
                ");";
        String PARSE_ID = "parseId";
        String TRIP_ID = "tripId";
        String PASSENGER_ID = "passengerId";
        String PAYMENT_STATUS = "status";
        String PICKUP_LOCATION = "pickupLocation";
        String TOTAL_PRICE = "totalPrice";
        String DISCOUNT = "discount";
        String DIRTY = "dirty";
        String GRAND_TOTAL = "grandTotal";
    }

    public interface DummyBookingDetailTableUtil{
        /**
         * UNIQUE (TicketId) ON CONFLICT REPLACE: inserting a second row with the same TicketId
         * deletes the earlier row and stores the new one under a new _id. deleted and dirty both
         * start at 0.
         */
        String CREATE_DUMMYBOOKINGDETAIL_TABLE="Create Table If Not Exists DummyBookingDetail(_id Integer Primary Key Autoincrement," +
                "parseid Text," +
                "bookingId Text," +
                "passengerName Text Not Null," +
                "passengerNrc Text Not Null," +
                "doctype Text Not Null ," +
                "phoneNumber Text," +
                "email Text," +
                "QRData Text ," +
                "TicketId Text Not Null," +
                "deleted Integer Not Null Default 0," +
                "dirty Integer Not Null Default 0, " +
                "UNIQUE (TicketId) ON CONFLICT REPLACE" +
                ");";
        /**
         * Lowercase "parseid", while the other tables use "parseId". SQLite matches column names
         * in statements without regard to case, so SQL written with either spelling reaches this
         * column.
         */
        String PARSE_ID="parseid";
        String BOOKIGN_ID="bookingId";
        String DOC_TYPE="doctype";
        String PASSENGER_DOC_NUMBER="passengerNrc";
        String PASSENGER_NAME="passengerName";
        String PHONE_NUMBER="phoneNumber";
        String EMAIL="email";
        String QR_DATA="QRData";
        String DELETED="deleted";
        String TICKET_ID="TicketId";
        String DIRTY="dirty";
    }
}
