/*
 * Looks up localized string and array resources by appending the saved language code, in lower
 * case, to a base resource name. Both methods share one cached preferences handle, which is
 * fetched from SharedPrefManager on the first call and reused after that.
 */
package com.zalrerio.madcat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MultiText {
    private static SharedPreferences preferences;

    public static String getString(Context context, String name) {
        if (preferences == null) {
            preferences = SharedPrefManager.getInstance(context).getSharedPref();
        }

        String lang = preferences.getString("key_language", "EN");
        lang = lang.toLowerCase();
        Log.i("MultiText", "getString() Saved language: " + lang);
        // getIdentifier resolves the joined name, so base "welcome_" with saved "EN" becomes
        // "welcome_en"; if no such resource exists it returns 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(
                name + lang, "string", context.getPackageName()));
    }

    public static String[] getArray(Context context, String name) {
        if (preferences == null) {
            preferences = SharedPrefManager.getInstance(context).getSharedPref();
        }

        String lang = preferences.getString("key_language", "EN");
        lang = lang.toLowerCase();
        Log.i("MultiText", "getArray() Saved language: " + lang);
        return context.getResources().getStringArray(context.getResources().getIdentifier(
                name + lang, "array", context.getPackageName()));
    }
}
