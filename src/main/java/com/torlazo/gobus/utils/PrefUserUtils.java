/*
 * Copies a signed-in user's profile from a Bundle into a private named preferences file, then sets
 * the logged-in flag in the default preferences through PrefUtils.
 */
package com.torlazo.gobus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class PrefUserUtils {

    /**
     * These are the keys read from the incoming Bundle. Some differ from the keys written below:
     * user_name is stored as username and mobile_number as ph.
     */
    public static final String EXTRA_USER_OBJ_ID = "objectId";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_PASSPORT_NUMBER = "passport";
    public static final String EXTRA_NRC_NUMBER = "nrc";
    public static final String EXTRA_MOBILE_NUMBER = "mobile_number";
    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_EMAIL = "email";

    public enum DocType {
        NRC,
        PASSPORT
    }

    public static void putUserInfo(Context context, Bundle data) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String userObjId = data.getString(EXTRA_USER_OBJ_ID);
        String userName = data.getString(EXTRA_USER_NAME);
        String email = data.getString(EXTRA_EMAIL);
        String documentType = data.getString(EXTRA_DOCUMENT_TYPE);
        String nrc = data.getString(EXTRA_NRC_NUMBER);
        String passport = data.getString(EXTRA_PASSPORT_NUMBER);
        String mobile = data.getString(EXTRA_MOBILE_NUMBER);

        editor.putString("objectId", userObjId);
        editor.putString("username", userName);
        editor.putString("email", email);
        editor.putString("doc_type", documentType);

        // The doc_type string picks which number goes under the single nrc key: the NRC number
        // when it equals NRC's enum name, otherwise the passport number. When the type is null,
        // nothing is written under nrc.
        if (documentType != null) {
            if (documentType.equals(DocType.NRC.toString()))
                editor.putString("nrc", nrc);
            else
                editor.putString("nrc", passport);
        }
        editor.putString("ph", mobile);
        // commit writes synchronously, so the profile is stored before the login flag is set.
        editor.commit();
        PrefUtils.markUserLoggedIn(context);
    }
}
