/*
 * Holds date patterns and static helpers: toasts, dialer intents for support numbers, and
 * conversions between Date and the text forms dd-MM-yyyy, yyyyMMdd and the server's timestamp.
 * Each parse helper builds a new SimpleDateFormat per call. When the text does not match, it
 * prints the stack trace and returns null.
 */
package com.torlazo.gobus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils implements Constants {

    /**
     * The server sends a 24-hour time (HH). The pattern has no zone, so the device time zone is
     * used.
     */
    public static final String GOBUS_SERVER_TIME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "yyyyMMdd";
    public static final String PARSE_DATE_FORMAT = "dd-MM-yyyy";
    public static final String DISPLAY_DATE_FORMAT = "d MMM yyyy";

    public static void doToast(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    public static void callSupportCenter(Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:09555000101"));
        context.startActivity(intent);
    }

    public static void callSupportCenterPaymentFail(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:09555000104"));
        context.startActivity(intent);
    }

    public static void callPaymentCenter(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:09555000103"));
        context.startActivity(intent);
    }


    public static Date getDateFromParse(String dateText) {
        // SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll into
        // the next month instead of failing.
        SimpleDateFormat dbDateFormat = new SimpleDateFormat(PARSE_DATE_FORMAT);
        Date date = null;
        try {
            date = dbDateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getFriendlyDateString(String dateStr) {
        SimpleDateFormat displayDateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
        // dateStr must match yyyyMMdd; otherwise getDateFromDb returns null and format throws. The
        // result shows the day without padding, a short month name from the device locale, and the
        // year.
        return displayDateFormat.format(getDateFromDb(dateStr));
    }


    public static String getDbDateString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(date);
    }

    public static Date getDateFromDb(String dateText) {
        SimpleDateFormat dbDateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = dbDateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getDateFromGoBusServer(String dateText) {
        // The same helper shape as getDateFromDb, with the server pattern; any text after the
        // seconds field is ignored, because parse reads only as far as the pattern.
        SimpleDateFormat dbDateFormat = new SimpleDateFormat(GOBUS_SERVER_TIME_DATE_FORMAT);
        Date date = null;
        try {
            date = dbDateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


}
