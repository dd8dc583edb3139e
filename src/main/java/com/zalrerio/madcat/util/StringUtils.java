/*
 * Static validators and a URL helper: each method works on its own, checks length bounds first
 * where it has them, then defers to Android's Patterns matchers or a digit search, with password
 * limits taken from Constants.
 */
package com.zalrerio.madcat.util;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static String getLastPathSegment(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }

        // Trailing empty pieces are dropped, so "a/b/" gives "b", and "/" splits to an empty
        // array, which the length check turns into "".
        String [] path = url.split("/");
        if (path.length > 0) {
            return path[path.length-1];
        }

        return "";
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNo(String phoneNo) {
        // Only 6 to 14 characters reach the PHONE matcher.
        if (phoneNo == null || phoneNo.length() == 0 || phoneNo.length() < 6 || phoneNo.length() > 14) {
            return false;
        }
        return Patterns.PHONE.matcher(phoneNo).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null
                && password.length() != 0
                && password.length() >= Constants.MIN_PWD_LEN
                && password.length() <= Constants.MAX_PWD_LEN;
    }

    // A name is valid only if it contains no digits.
    public static boolean isValidName(String name) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(name);
        // find looks for a digit anywhere, so an empty name counts as valid.
        return !m.find();
    }
}
