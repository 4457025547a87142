/*
 * Opens the local SQLite database GoBusDB and creates its four tables (city, booking,
 * DummyBooking, DummyBookingDetail) from the schema strings in TableAndColumnsName. Any version
 * change drops all four tables and recreates them empty. copyBooking reads every booking row
 * through the content resolver into one ContentValues per row, copying only the columns the cursor
 * actually has. It returns null when there are no rows. isUpgraded and getOldBooking expose the
 * mUpgraded and mCvVector fields as they are held.
 */
package com.torlazo.gobus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlazo.gobus.provider.GoBusProviderData;

import java.util.Vector;

public class GoBusDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "GoBusDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened. Here that drops every table together with its rows.
     */
    private static int DATABASE_VERSION = 4;
    /**
     * copyBooking uses this to reach the content resolver. The helper keeps the reference for its
     * whole life.
     */
    private Context mContext;
    private boolean mUpgraded;
    /**
     * Meant to hold booking rows in the shape copyBooking returns, one ContentValues per row.
     * getOldBooking returns it.
     */
    private Vector<ContentValues> mCvVector;

    /**
     * Passes the fixed name and version with a null cursor factory, so default cursors are used.
     * SQLiteOpenHelper opens the database on the first getReadableDatabase or getWritableDatabase
     * call, not here, and runs onCreate or onUpgrade at that point.
     */
    public GoBusDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs when the database has no schema yet, and again from onUpgrade after the drops. Each
     * statement is Create Table If Not Exists, so a table that already exists is left as it is.
     * None of the four schemas declares a foreign key, so the order of creation carries no
     * dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Execute query to create city table
        db.execSQL(TableAndColumnsName.CityTableUtil.CREATE_CITY_TABLE); //Not Null Constraint applied

        //Execute query to create booking table
        String create_booking_sql = TableAndColumnsName.BookingTableUtil.CREATE_BOOKING_TABLE;
        db.execSQL(create_booking_sql);

        //Execute query to create DummyBooking table
        String create_dummy_booking_sql = TableAndColumnsName.DummyBookingTableUtil.CREATE_DUMMY_BOOKING_TABLE;
        db.execSQL(create_dummy_booking_sql);

        //Execute query to create DummyBookingDetail table
        String create_dummy_booking_detail_sql = TableAndColumnsName.DummyBookingDetailTableUtil.CREATE_DUMMYBOOKINGDETAIL_TABLE;
        db.execSQL(create_dummy_booking_detail_sql);


    }


    /**
     * Ignores both version numbers. Any upgrade, from any old version, drops all four tables with
     * their rows and rebuilds them empty through onCreate. For example, going from version 3 to 4
     * leaves the booking table with no rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
       // The trailing space separates the keyword from the table name appended below, since none
       // of the appends adds a space.
       final String DROP_TABLE_IF_EXIST = "Drop Table If Exists ";

        db.execSQL(DROP_TABLE_IF_EXIST + TableAndColumnsName.TableNames.City);
        db.execSQL(DROP_TABLE_IF_EXIST + TableAndColumnsName.TableNames.BOOKING);
        db.execSQL(DROP_TABLE_IF_EXIST + TableAndColumnsName.TableNames.DUMMY_BOOKING);
        // Names come from TableNames and must match those in the CREATE strings. Otherwise a drop
        // misses its table, and the If Not Exists create then keeps the old schema.
        db.execSQL(DROP_TABLE_IF_EXIST+TableAndColumnsName.TableNames.DUMMY_BOOKING_DETAILS);

        // Must come after the drops, or every Create Table If Not Exists would find its table
        // still present and do nothing.
        onCreate(db);
    }

    /**
     * Reads every row behind BookingProvider.CONTENT_URI through the content resolver, not through
     * the db argument. Each row is copied into a ContentValues keyed by the booking column names.
     * Returns null when the query yields no cursor or no rows; otherwise it returns a vector with
     * one entry per row, in cursor order.
     */
    private Vector<ContentValues> copyBooking(SQLiteDatabase db) {
        Vector<ContentValues> tempCvVector = null;//holds cursor object during version upgrading

        // Null projection, selection and sort order ask for all columns of all rows, in the
        // provider's default order.
        Cursor previousBooking = mContext.getContentResolver().query(GoBusProviderData.BookingProvider.CONTENT_URI, null, null, null, null);

        // moveToFirst is false for an empty cursor, so an empty table takes the else branch and
        // returns null without building a vector.
        if (previousBooking != null && previousBooking.moveToFirst()) {
            // Sized to the row count so the vector does not have to grow while it is filled.
            tempCvVector = new Vector<ContentValues>(previousBooking.getCount());

            do {
                ContentValues tempCv = new ContentValues();

                //coping from old version database to temp CV
                int bookingIdCoindex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BOOKING_ID);
                if (bookingIdCoindex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BOOKING_ID, previousBooking.getString(bookingIdCoindex));
                }

                int bookingDateColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BOOKING_DATE);
                if (bookingDateColIndex != -1) {
                    // The column is declared Real but is read with getLong, so a fractional part
                    // is dropped; a stored 1.5 becomes 1.
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BOOKING_DATE, previousBooking.getLong(bookingDateColIndex));
                }

                int TMMRefIdColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TMM_REF_ID);
                if (TMMRefIdColIndex != -1) {
                    // getString returns null for a NULL cell, so nullable columns such as
                    // tmmRefId, userId and mobileNumber carry null into the ContentValues.
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TMM_REF_ID, previousBooking.getString(TMMRefIdColIndex));
                }

                int userIdColindex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.USER_ID_COLM);
                if (userIdColindex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.USER_ID_COLM, previousBooking.getString(userIdColindex));
                }

                int tripIdColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TRIP_ID_COLM);
                if (tripIdColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TRIP_ID_COLM, previousBooking.getString(tripIdColIndex));
                }

                int ticketIdColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TICKET_ID_COLM);
                if (ticketIdColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TICKET_ID_COLM, previousBooking.getString(ticketIdColIndex));
                }

                int fromCityNameColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.FROM_CITY_NAME_COLM);
                if (fromCityNameColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.FROM_CITY_NAME_COLM, previousBooking.getString(fromCityNameColIndex));
                }

                int toCityNameColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TO_CITY_NAME_COLM);
                if (toCityNameColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TO_CITY_NAME_COLM, previousBooking.getString(toCityNameColIndex));
                }

                int busCompanyNameColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BUS_COMPANY_NAME_COLM);
                if (busCompanyNameColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BUS_COMPANY_NAME_COLM, previousBooking.getString(busCompanyNameColIndex));
                }

                int busCompanyImgUrlColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BUS_COMPANY_IMG_URL_COLM);
                if (busCompanyImgUrlColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BUS_COMPANY_IMG_URL_COLM, previousBooking.getString(busCompanyImgUrlColIndex));
                }

                int busClassNameColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BUS_CLASS_NAME_COLM);
                if (busClassNameColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BUS_CLASS_NAME_COLM, previousBooking.getString(busClassNameColIndex));
                }

                int totalSeatNameColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TOTAL_SEAT_NAME_COLM);
                if (totalSeatNameColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TOTAL_SEAT_NAME_COLM, previousBooking.getString(totalSeatNameColIndex));
                }

                int departureDateColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.DEPTAURE_DATE_COLM);
                if (departureDateColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.DEPTAURE_DATE_COLM, previousBooking.getString(departureDateColIndex));
                }

                int departureTimeColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.DEPATURE_TIME_COLM);
                if (departureTimeColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.DEPATURE_TIME_COLM, previousBooking.getString(departureTimeColIndex));
                }

                int boardingPickUpPointColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BOARDING_PICK_UP_POINT);
                if (boardingPickUpPointColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BOARDING_PICK_UP_POINT, previousBooking.getString(boardingPickUpPointColIndex));
                }

                int boardingTimeColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BOARDING_TIME_COLM);
                if (boardingTimeColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BOARDING_TIME_COLM, previousBooking.getString(boardingTimeColIndex));
                }

                int arrivalDateColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.ARRIVAL_DATE_COLM);
                if (arrivalDateColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.ARRIVAL_DATE_COLM, previousBooking.getString(arrivalDateColIndex));
                }

                int arrivalTimeColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.ARRIVAL_TIME_COLM);
                if (arrivalTimeColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.ARRIVAL_TIME_COLM, previousBooking.getString(arrivalTimeColIndex));
                }

                int userNameColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.USER_NAME_COLM);
                if (userNameColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.USER_NAME_COLM, previousBooking.getString(userNameColIndex));
                }

                int userNrcColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.USER_NRC_COLM);
                if (userNrcColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.USER_NRC_COLM, previousBooking.getString(userNrcColIndex));
                }

                int userMobileNumberColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.USER_MOBILE_NUMBER);
                if (userMobileNumberColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.USER_MOBILE_NUMBER, previousBooking.getString(userMobileNumberColIndex));
                }

                int totalPriceColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TOTAL_PRICE_COLM);
                if (totalPriceColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TOTAL_PRICE_COLM, previousBooking.getString(totalPriceColIndex));
                }

                int fromPicketPointColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.FROM_PICKET_POINT);
                if (fromPicketPointColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.FROM_PICKET_POINT, previousBooking.getString(fromPicketPointColIndex));
                }

                int toPicketPointColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.TO_PICKET_POINT);
                if (toPicketPointColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.TO_PICKET_POINT, previousBooking.getString(toPicketPointColIndex));
                }
                int paymentStatusColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.PAYMENT_STATUS);
                if (paymentStatusColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.PAYMENT_STATUS, previousBooking.getString(paymentStatusColIndex));
                }

                int paymentTypeColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.PAYMENT_TYPE_COLM);
                if (paymentTypeColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.PAYMENT_TYPE_COLM, previousBooking.getString(paymentTypeColIndex));
                }

                int busCompanyIdColIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.BUS_COMPANY_ID);
                if (busCompanyIdColIndex != -1) {
                    tempCv.put(TableAndColumnsName.BookingTableUtil.BUS_COMPANY_ID, previousBooking.getString(busCompanyIdColIndex));
                }
                int serialNoIndex = previousBooking.getColumnIndex(TableAndColumnsName.BookingTableUtil.SERIAL_NO);
                if (serialNoIndex != -1) {
                    // serialno defaults to '' in the schema, so a row inserted without it reads
                    // back as an empty string, not null.
                    tempCv.put(TableAndColumnsName.BookingTableUtil.SERIAL_NO, previousBooking.getString(serialNoIndex));
                }


                // One entry is added per row even when no column matched, in which case the
                // ContentValues is empty.
                tempCvVector.add(tempCv);


            } while (previousBooking.moveToNext());
            // The cursor is closed right after the loop and also in the else branch, so neither
            // return path leaves it open.
            previousBooking.close();
            // Turns an empty result into null, the same value the no-rows branch returns.
            if (tempCvVector.size() <= 0) {
                tempCvVector = null;
            }
        } else {
            if (previousBooking != null) {
                previousBooking.close();
            }
            return null;
        }

        return tempCvVector;

    }

    /**
     * Returns mUpgraded as held. A boolean field starts as false.
     */
    public boolean isUpgraded() {
        return mUpgraded;
    }

    /**
     * Returns the mCvVector reference itself, not a copy, so callers share one Vector. It is null
     * until assigned.
     */
    public Vector<ContentValues> getOldBooking() {
        return mCvVector;
    }

}
