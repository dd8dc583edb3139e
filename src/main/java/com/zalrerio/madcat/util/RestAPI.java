/*
 * Defines absolute endpoint addresses for the loyalty backend as compile-time string constants,
 * each built by appending a path to one private base address. The endpoints are grouped by area:
 * sign-in and account, reference lists, content pages, profile and points, and receipt lists by
 * status. IMG_URL points at a separate host.
 */
package com.zalrerio.madcat.util;

public class RestAPI {
    /**
     * Holds the same value as Constants.CLIENT_ID, but the two are separate constants, so changing
     * one does not change the other.
     */
    public static final String CLIENT_ID = "14";
    /**
     * BASE_URL has no trailing slash, so every path below starts with one; SIGN_IN, for example,
     * is BASE_URL followed by "/login".
     */
    private static final String BASE_URL = "https://api.loyalty-service.example";

    public static final String IMG_URL = "http://dealer.loyalty-portal.example/";

    public static final String SIGN_UP = BASE_URL + "/login/signup";
    public static final String SIGN_IN = BASE_URL + "/login";
    public static final String ACCOUNT_TYPE = BASE_URL + "/login/account-type";
    public static final String ACCOUNT_FORGOT_PWD = BASE_URL + "/login/forgot-password-email";
    public static final String ACCOUNT_INFO = BASE_URL + "/profile";
    public static final String ACCOUNT_UPDATE = BASE_URL + "/profile/update";
    public static final String ACCOUNT_TWO = BASE_URL + "/profile/account-two";

    public static final String RACES        = BASE_URL + "/lists/race";
    public static final String SALUTATIONS  = BASE_URL + "/lists/salutation";
    public static final String COUNTRY      = BASE_URL + "/country/country";
    public static final String REGION       = BASE_URL + "/country/regionlists";

    public static final String CMS_TITLES   = BASE_URL + "/pages/menu";
    public static final String CMS_CONTENT  = BASE_URL + "/pages/view-page";

    public static final String PROFILE_EDIT = BASE_URL + "/profile/edit";
    public static final String PROFILE_CHG_PSWRD = BASE_URL + "/profile/change-password";
    public static final String PROFILE_ONE_PTS_EXP_DATE = BASE_URL + "/profile/point-expiring";
    public static final String PROFILE_TWO_PTS_EXP_DATE = BASE_URL + "/profile/point-expiring-account-two";
    public static final String ACCOUNT_ONE_PTS = BASE_URL + "/profile/total-available-point";
    public static final String PROFILE_ACT_TYPE = BASE_URL + "/profile/type";

    /**
     * The four receipt lists differ only in their last path segment, one per status: approved,
     * declined, processing and pending.
     */
    public static final String RECEIPT_APPROVED     = BASE_URL + "/receipt/receipt-list-approves";
    public static final String RECEIPT_DECLINED     = BASE_URL + "/receipt/receipt-list-declines";
    public static final String RECEIPT_PROCESSING   = BASE_URL + "/receipt/receipt-list-processing";
    public static final String RECEIPT_PENDING      = BASE_URL + "/receipt/receipt-list-pending";
}
