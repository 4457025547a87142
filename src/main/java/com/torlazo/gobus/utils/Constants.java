/*
 * Shared constants that classes pick up by implementing this interface. They include the font keys
 * passed to Typefaces.get, payment-method and bank enums, payment server URLs, support call
 * numbers, a status code and payment expiry settings.
 */
package com.torlazo.gobus.utils;

import java.util.Calendar;

public interface Constants {
    String TYPEFACE_FONT_ZAWGYI_ONE = "Zawgyi-One-20080210";
    String TYPEFACE_ROBOTO_REGULAR = "Roboto-Regular";
    String TYPEFACE_ROBOTO_LIGHT = "Roboto-Light";
    String TYPEFACE_ROBOTO_THIN = "Roboto-Thin";
    String TYPEFACE_FONT_AWESOME = "FontAwesome";
    String TYPEFACE_SOURCE_SANS_PRO_REGULAR = "SourceSansPro-Regular";
    String TYPEFACE_SOURCE_SANS_PRO_LIGHT = "SourceSansPro-Light";
    String TYPEFACE_SOURCE_SANS_PRO_SEMI_BOLD = "SourceSansPro-Semibold";

    enum PaymentMethod {
        VISA_MASTER,
        MPU,
        ATM,
        I_BANKING,
        MOBILE_BANKING,
        OTC,
        ODD,
        TMM
    }

    enum Bank {
        AGD,
        AYA,
        CB,
        KBZ,
        UAB,
        NONE
    }

    String GOBUS_TMM_BASE_URL = "http://payments.example/check/payment";
    String GOBUS_SERVER_TIME_URL = "http://payments.example/check/payment/time";

    String CALL_SUPPORT_FOR_PAYMENT_FAIL = "09000000004";
    String CALL_PAYMENT_CENTER_NUMBER = "09000000003";
    String CALL_SUPPORT_CENTER_NUMBER = "09000000001";
    int GOBUS_STATUS_OK = 100;
    /**
     * Each expiry amount pairs with the Calendar field named below it: online is 45 of
     * Calendar.MINUTE and offline is 1 of Calendar.HOUR_OF_DAY.
     */
    int ONLINE_PAYMENT_EXPIRE_TIME = 45;
    int OFFLINE_PAYMENT_EXPIRE_TIME = 1;
    int ONLINE_PAYMENT_EXPIRE_CALENDAR_UNIT = Calendar.MINUTE;
    int OFFLINE_PAYMENT_EXPIRE_CALENDAR_UNIT = Calendar.HOUR_OF_DAY;
}
