/*
 * Gathers app-wide constants in one place: a request tag, password length bounds, a client id and
 * a push service key, the server and rewards addresses, relative API paths, and the ping command.
 * Every member is a static final value except pingCommand, which reads a system property each time
 * it is called.
 */
package com.zalrerio.madcat.util;

public class Constants {

    public static final String VOLLEY             = "VOLLEY";

    public static final int MIN_PWD_LEN  = 6;
    public static final int MAX_PWD_LEN  = 12;

    public static final String CLIENT_ID = "14";
    public static final String ONESIGNAL_API_KEY = "YOUR_ONESIGNAL_API_KEY";

    public static final String URL_SERVER_PROD    = "https://api.loyalty-service.example/";
    /**
     * URL_SERVER is an alias of the production address, so any code that uses it follows whatever
     * URL_SERVER_PROD holds.
     */
    public static final String URL_SERVER   = URL_SERVER_PROD;

    public static final String URL_REWARDS  = "https://dealer.loyalty-portal.example/site/app-login";

    /**
     * These paths have no leading slash, while URL_SERVER ends with one, so joining the two as
     * URL_SERVER + "profile" gives exactly one slash between them.
     */
    public static final String URL_API_CMSPAGES             = "pages/menu";
    public static final String URL_API_COUNTRIES            = "country/country";
    public static final String URL_API_RACES                = "lists/race";
    public static final String URL_API_REGIONS              = "country/regionlists";
    public static final String URL_API_SALUTATIONS          = "lists/salutation";
    public static final String URL_API_PROFILE_UPDATE       = "profile/update";
    public static final String URL_API_FORGOT_PWD_EMAIL     = "login/forgot-password-email";
    public static final String URL_API_RECEIPTS_UPLOAD     = "receipt/upload-receipt";
    public static final String URL_API_PROFILE              = "profile";
    public static final String URL_API_PROFILE_ANNOUNCEMENT = "profile/announcement";

    /**
     * The command whose exit code tells the content screens whether they are online. The system
     * property madcat.ping points it elsewhere, as the build does to ping this machine.
     */
    public static String pingCommand() {
        return System.getProperty("madcat.ping", "/system/bin/ping -c 1 8.8.8.8");
    }

}
