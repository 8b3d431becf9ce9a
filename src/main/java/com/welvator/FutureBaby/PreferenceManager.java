package com.welvator.FutureBaby;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own flags ("purchased", "rated", "nextTime"), kept in the SharedPreferences named
 * Constants.SharedPref_Name. init must run before any other call; a key never written reads false.
 */
public class PreferenceManager {

    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(Constants.SharedPref_Name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void removePreference(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
