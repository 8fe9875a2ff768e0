/*
 * Keeps the login name, password and session id as one string key each in the private
 * SharedPreferences file user_info. saveUserInfo writes all three keys, saveUserSession replaces
 * only the session id, and each getter reads one key back.
 */
package com.lorvitro.checkversion;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private static final String USER_INFO = "user_info";
    private static final String USER_NAME = "user_name";
    private static final String USER_PASSWORD = "user_password";
    private static final String JSESSIONID = "jsession_id";

    public static void saveUserInfo(Context context,String userName,String userPassword,String jsessionId){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME,userName);
        editor.putString(USER_PASSWORD,userPassword);
        editor.putString(JSESSIONID,jsessionId);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static void saveUserSession(Context context,String jsessionId){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the session key changes; the stored name and password stay as they were.
        editor.putString(JSESSIONID,jsessionId);
        editor.commit();
    }
    public static String getUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO,Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet, and callers cannot tell that
        // apart from a saved empty value.
        return preferences.getString(USER_NAME,"");
    }
    public static String getUserPassword(Context context){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO,Context.MODE_PRIVATE);
        return preferences.getString(USER_PASSWORD,"");
    }
    public static String getJsessionId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO,Context.MODE_PRIVATE);
        return preferences.getString(JSESSIONID,"");
    }
}
