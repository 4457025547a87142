/*
 * Static getters and setters over the default SharedPreferences for the login flag, the last
 * exchange value and its sync time, the promo code id and count, and the seat last-update time.
 * There is also a helper that wipes two separately named preference files. Each write uses commit,
 * which blocks until the value is stored, so a read right after a set sees the new value. Getters
 * fall back to fixed defaults when a key was never written. PrefUserUtils calls markUserLoggedIn
 * after it saves profile data.
 */
package com.torlazo.gobus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static final String TAG = PrefUtils.class.getSimpleName();

    /**
     * Key names in the default preferences; renaming one loses any value saved under the old name.
     */
    public static final String PREF_USER_LOGGED_IN = "pref_user_logged_in";
    public static final String PREF_LAST_EXCHANGE = "pref_last_exchange";
    public static final String PREF_LAST_EXCHANGE_SYNC_TIME = "pref_last_exchange_sync_time";
    public static final String PREF_LOGGED_IN_USER_NAME = "pref_logged_in_user_name";
    public static final String PREF_PROMO_CODE_ID = "pref_promo_code_id";
    public static final String PREF_PROMO_COUNT = "pref_promo_count";
    public static final String PREF_SEAT_LAST_UPDATE_TIME = "pref_seat_last_update_time";


    /**
     * False until markUserLoggedIn has run, and false again after markUserLoggedOut.
     */
    public static boolean hasUserLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_USER_LOGGED_IN, false);
    }

    public static void markUserLoggedIn(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit()
                .putBoolean(PREF_USER_LOGGED_IN, true)
                .commit();
    }

    public static void markUserLoggedOut(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit()
                .putBoolean(PREF_USER_LOGGED_IN, false)
                .commit();
    }

    public static void setLastExchange(Context context, int lastExchange) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(PREF_LAST_EXCHANGE, lastExchange).commit();
    }

    /**
     * Returns 0 when the key was never set, so an unset value looks the same as a stored 0.
     */
    public static int getLastExchange(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_LAST_EXCHANGE, 0);
    }

    public static void setLastExchangeSyncTime(Context context,
                                               long lastExchangeSyncTime) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(PREF_LAST_EXCHANGE_SYNC_TIME, lastExchangeSyncTime)
                .commit();
    }

    /**
     * Returns 0 when no sync time has been stored.
     */
    public static long getLastExchangeSyncTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_EXCHANGE_SYNC_TIME, 0);
    }

    /**
     * Clears every key in the ticketinfo and TripInfo files. Both are separate from the default
     * preferences, so the login flag and promo data survive this call.
     */
    public static void clearTicketTripSession(Context context) {
        SharedPreferences prefsTicketInfo = context.getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTicketInfo = prefsTicketInfo.edit();
        editorTicketInfo.clear();
        editorTicketInfo.commit();

        SharedPreferences prefsTripInfo = context.getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTripInfo = prefsTripInfo.edit();
        editorTripInfo.clear();
        editorTripInfo.commit();
    }

    public static void setPromoCodeId(Context context, String promoCodeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PREF_PROMO_CODE_ID, promoCodeId).commit();
    }

    /**
     * Returns null when no promo code has been set, or after resetPromotionCode.
     */
    public static String getPromoCodeId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_PROMO_CODE_ID, null);
    }

    /**
     * Stored as an int under this key, as getPromoCount reads it back.
     */
    public static void setPromoCount(Context context, int promoCount) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(PREF_PROMO_COUNT, promoCount).commit();
    }

    /**
     * Returns -1 when no count is stored; resetPromotionCode also writes -1, so either way -1
     * reads as no promo count.
     */
    public static int getPromoCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_PROMO_COUNT, -1);
    }

    /**
     * Writing a null string removes the id key, so getPromoCodeId falls back to null. The count is
     * set to -1, the same value as its getter's default. Each write is committed on its own.
     */
    public static void resetPromotionCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PREF_PROMO_CODE_ID, null).commit();
        prefs.edit().putInt(PREF_PROMO_COUNT, -1).commit();
    }

    public static void setSeatLastUpdateTime(Context context,
                                             long lastSeatUpdateTime) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(PREF_SEAT_LAST_UPDATE_TIME, lastSeatUpdateTime)
                .commit();
    }

    /**
     * Returns -1 when never set, unlike the exchange sync time, which defaults to 0.
     */
    public static long getSeatLastUpdateTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_SEAT_LAST_UPDATE_TIME, -1);
    }
}
