package com.torlazo.gobus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharePrefUtils {

    private static final String FIRST_TIME = "first_time";
    private static final String ONE_TIME = "one_time";
    private static SharePrefUtils pref;
    protected SharedPreferences.Editor mEditor;
    public SharedPreferences mSharePreferences;
    public SharedPreferences fbSharePreferences;
    protected SharedPreferences.Editor fEditor;

    //Preference Manager
    private SharedPreferences mSharedPreferencesTikcetInfo;
    private SharedPreferences.Editor mEditorTicketInfo;
    private SharedPreferences mSharedPreferencesTripInfo;
    private SharedPreferences.Editor mEditorTripInfo;


    public static  final  String IS_LOGIN = "IsLoggedIn";
    public static  final  String KEY_NAME = "name";
    public static final  String KEY_EMAIL = "email";
    public static  final  String KEY_ID = "userId";


    public SharePrefUtils(Context context) {
        mSharePreferences = context.getSharedPreferences("com.torlazo.myticketmanager",
                Context.MODE_PRIVATE);
        mEditor = mSharePreferences.edit();

        fbSharePreferences = context.getSharedPreferences("FB",Context.MODE_PRIVATE);
        fEditor = fbSharePreferences.edit();


        mSharedPreferencesTikcetInfo = context.getSharedPreferences("ticketinfo", Context.MODE_PRIVATE);
        mEditorTicketInfo = mSharedPreferencesTikcetInfo.edit();

        mSharedPreferencesTripInfo = context.getSharedPreferences("TripInfo", Context.MODE_PRIVATE);
        mEditorTripInfo = mSharedPreferencesTripInfo.edit();

    }

    public static SharePrefUtils getInstance(Context context) {
        if (pref == null) {
            pref = new SharePrefUtils(context);
        }
        return pref;
    }

    public boolean isFirstTime() {
        return mSharePreferences.getBoolean(FIRST_TIME, true);
    }

    public void setFirstTime(boolean isStart) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putBoolean(FIRST_TIME, isStart);
        editor.commit();
    }

    public boolean isMyanmarText(String text){
        String mPtn = "[^\\u0000-\\u0080]+";
        Pattern p = Pattern.compile(mPtn);
        Matcher m = p.matcher(text);
        return m.find();
    }

    public void noMoreFirstTime() {
        mEditor.putBoolean(FIRST_TIME, false).commit();
    }

    public void setOneTime() {
        mEditor.putBoolean(ONE_TIME, true).commit();
    }

    public boolean toShowOneTime() {
        return mSharePreferences.getBoolean(ONE_TIME, true);
    }

    public void showedOneTime() {
        mEditor.putBoolean(ONE_TIME, false).commit();
    }

    public void createLoginSession(String name, String email, String userID) {
        fEditor.putBoolean(IS_LOGIN, true);
        fEditor.putString(KEY_NAME, name);
        fEditor.putString(KEY_EMAIL, email);
        fEditor.putString(KEY_ID, userID);
        fEditor.commit();
    }

    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, fbSharePreferences.getString(KEY_NAME, null));

        // user email id
        user.put(KEY_EMAIL, fbSharePreferences.getString(KEY_EMAIL, null));

        // user id
        user.put(KEY_ID, fbSharePreferences.getString(KEY_ID, null));
        // return user
        return user;
    }

    public boolean isLoggedIn(){
        return fbSharePreferences.getBoolean(IS_LOGIN, false);
    }

    public void sessionLogOut()
    {
        mEditor.clear();
        mEditor.commit();
        fEditor.clear();
        fEditor.commit();
        mEditorTicketInfo.clear();
        mEditorTicketInfo.commit();

        mEditorTripInfo.clear();
        mEditorTripInfo.commit();
    }

}
