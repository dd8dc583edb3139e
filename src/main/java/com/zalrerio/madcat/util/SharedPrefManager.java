/*
 * Keeps the signed-in user's session, profile, point totals and cached page content in one private
 * preferences file, behind a lazily created singleton. getInstance must run first, because it
 * records the context and opens the file. Each save method then writes its keys through an editor
 * and apply, and the getters read them back with fallback defaults for keys that were never
 * written. userLogin starts a session, isLoggedIn checks only for a stored token, and logout
 * removes the token, timestamp and password before opening the sign-in screen. waktu and getWaktu
 * work on the app's default preferences file, not the named one.
 */
package com.zalrerio.madcat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Point;
import com.zalrerio.madcat.model.Product;
import com.zalrerio.madcat.model.Promo;
import com.zalrerio.madcat.model.Receipt;
import com.zalrerio.madcat.model.Term;
import com.zalrerio.madcat.model.Title;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.model.UserDetail;
import com.zalrerio.madcat.model.Waktu;
import com.zalrerio.madcat.ui.activities.SignInActivity;

public class SharedPrefManager {
    /**
     * This is package-private, so other classes in this package can open the same file by name.
     */
    static final String SHARED_PREF_NAME = "simplifiedcodingsharedpref";
    /**
     * Unlike the other keys this one is public, so code outside the class can address the language
     * entry that userLogin writes and getUser reads.
     */
    public static final String KEY_LANGUAGE = "keylanguage";

    private static final String KEY_ID = "keyid";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_NAME = "keyname";
    private static final String KEY_EMAIL = "keyemail";
    private static final String KEY_TOKEN = "keyaccesstoken";
    private static final String KEY_STATUS = "keystatus";
    private static final String KEY_TELNO = "keytel";
    private static final String KEY_TYPE    = "type";
    private static final String KEY_VIP     = "vip";
    private static final String KEY_PURCHASE = "keypurchase";
    private static final String KEY_PHONE = "keyphone";
    private static final String KEY_PASSWORD = "keypassword";

    private static final String KEY_WAKTU = "keywaktu";
    private static final String KEY_PROMO_TITLE = "keytitlel";
    private static final String KEY_PROMO_DESC = "keydescl";
    private static final String KEY_TITLE = "keytitle";
    private static final String KEY_SALUT = "keysalut";
    private static final String KEY_MOBILE = "keymobile";
    private static final String KEY_NRIC = "keynric";
    private static final String KEY_DOB = "keydob";
    private static final String KEY_RACE = "keyrace";
    private static final String KEY_REGION = "keyregion";
    private static final String KEY_GENDER = "keygender";
    private static final String KEY_COMPANY = "keycompany";
    private static final String KEY_CIDB = "keycidb";
    private static final String KEY_GRADE = "keygrade";
    private static final String KEY_ADDRESS = "keyaddress";
    private static final String KEY_CITY = "keycity";
    private static final String KEY_STATE = "keystate";
    private static final String KEY_POSTCODE = "keypostcode";
    private static final String KEY_COMPANY_TITLE = "keytitlec";
    private static final String KEY_COMPANY_DESC = "keydescc";
    private static final String KEY_TERM_TITLE = "keytitlea";
    private static final String KEY_TERM_DESC = "keydesca";
    private static final String KEY_PRODUCT_TITLE = "keytitlep";
    private static final String KEY_PRODUCT_DESC = "keydescp";
    private static final String KEY_POINTS_TITLE = "keytitlet";
    private static final String KEY_POINTS_DESC = "keydesct";
    private static final String KEY_DATE = "keydate";
    /**
     * "keyId" differs from KEY_ID's "keyid" only in case; preference keys are case-sensitive, so
     * the two are separate entries.
     */
    private static final String KEY_TITLE_ID = "keyId";
    private static final String KEY_AVAIL_POINTS = "keyavailpts";
    private static final String KEY_EXP_POINTS = "keyexpts";
    private static final String KEY_EXP_POINTS_ACCT_TWO = "keyexpts2";
    private static final String KEY_ACCT_TYPE   = "keyacctype";
    private static final String KEY_COUNTRY_ID = "keycountryID";
    private static final String KEY_NATIONALITY_ID = "keynationalityID";
    private static final String KEY_CUSTID = "keycustID";


    private static long SESSION_TIMEOUT = 10 * 60 * 1000; // 10 minutes in milliseconds

    /**
     * The singleton and the context are static, so both stay for the life of the process; the
     * annotation silences the lint warning about holding a Context in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static SharedPrefManager mInstance;
    @SuppressLint("StaticFieldLeak")
    private static Context mCtx;
    private static SharedPreferences mSharedPref;

    /**
     * The constructor is private, so getInstance is the only way to create the instance, and it
     * sets the static context and file handle it uses.
     */
    private SharedPrefManager(Context context) {
        mCtx = context;
        mSharedPref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every call replaces mCtx with the given context, even when the instance already exists.
     * Later calls such as logout and waktu therefore use whichever context was passed last.
     * synchronized stops two threads from both seeing mInstance as null and building two
     * instances.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        mCtx = context;
        if (mInstance == null) {
            Log.i("Instance", "null");
            mInstance = new SharedPrefManager(mCtx);
        }
        if (mSharedPref == null) {
            mSharedPref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    /**
     * Returns the same store the save methods write to; MultiText caches this handle on its first
     * lookup.
     */
    public SharedPreferences getSharedPref() {
        if (mSharedPref == null) {
            mSharedPref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPref;
    }

    /**
     * Stores the sign-in result and stamps KEY_WAKTU with the current time in milliseconds. The
     * mobile number goes under KEY_PHONE, which getUserEmail reads back. apply updates the
     * in-memory map at once and writes to disk in the background, so an isLoggedIn check right
     * afterwards already sees the token.
     */
    public void userLogin(User user) {
        Log.i("Status_USerLogin", user.getStatus());
        Log.i("name_UserLogin_Before", user.getUsername());
        SharedPreferences.Editor editor = mSharedPref.edit();

        editor.putString(KEY_ID, user.getId());
        editor.putString(KEY_USERNAME, user.getUsername());
        editor.putString(KEY_TOKEN, user.getToken());
        editor.putString(KEY_LANGUAGE, user.getLang());
        editor.putString(KEY_STATUS, user.getStatus());
        editor.putString(KEY_PHONE, user.getMobile());
        editor.putString(KEY_PASSWORD, user.getPassword());
        // This timestamp goes into the named file; getWaktu reads the default preferences file
        // instead.
        editor.putLong(KEY_WAKTU, System.currentTimeMillis());
        Log.i("USERPREF", "type = " + user.getType());
        editor.putInt(KEY_TYPE, user.getType());
        Log.i("USERPREF", "vip = " + user.getVip_cust_id());
        editor.putInt(KEY_VIP, user.getVip_cust_id());
        editor.apply();
        Log.i("User name after", user.getUsername());
    }

    /**
     * Writes the timestamp into the default preferences file from PreferenceManager, which is the
     * file getWaktu reads; KEY_WAKTU in the named file is left unchanged.
     */
    public void waktu(Waktu waktu) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCtx).edit();
        editor.putLong(KEY_WAKTU, waktu.getWaktu());
        editor.apply();

    }
    /**
     * Each single-field saver opens its own editor and applies one key, so calling several in a
     * row makes separate writes; saveProfile writes the same fields in one batch.
     */
    public void saveSalutation(int mode){
        Log.i("SharedPrefManager", "saveFullName() salutation: " + mode);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(KEY_SALUT, mode);
        editor.apply();
    }

    /**
     * Overwrites KEY_USERNAME, the same entry that userLogin sets and getUser returns as the
     * user's name.
     */
    public void saveFullName(String fullname){
        Log.i("SharedPrefManager", "saveFullName() fullname: " + fullname);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_USERNAME, fullname);
        editor.apply();
    }

    public void saveNRIC(String nric){
        Log.i("SharedPrefManager", "saveFullName() nric: " + nric);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_NRIC, nric);
        editor.apply();
    }

    public void saveDOB(String dob){
        Log.i("SharedPrefManager", "saveFullName() dob: " + dob);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_DOB, dob);
        editor.apply();
    }

    /**
     * KEY_MOBILE is separate from KEY_PHONE, which userLogin sets: getProfile reads this one, and
     * getUserEmail reads the other.
     */
    public void saveMobileNo(String mobile){
        Log.i("SharedPrefManager", "saveFullName() mobile: " + mobile);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_MOBILE, mobile);
        editor.apply();
    }

    public void saveTelNo(String tel){
        Log.i("SharedPrefManager", "saveFullName() tel: " + tel);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_TELNO, tel);
        editor.apply();
    }

    public void saveRace(int race){
        Log.i("SharedPrefManager", "saveFullName() race: " + race);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(KEY_RACE, race);
        editor.apply();
    }

    public void saveGender(String gender){
        Log.i("SharedPrefManager", "saveFullName() gender: " + gender);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_GENDER, gender);
        editor.apply();
    }

    public void saveCountry(int country){
        Log.i("SharedPrefManager", "saveFullName() country: " + country);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(KEY_COUNTRY_ID, country);
        editor.apply();
    }

    public void saveRegion(int region){
        Log.i("SharedPrefManager", "saveFullName() region: " + region);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(KEY_REGION, region);
        editor.apply();
    }

    /**
     * Point totals are stored as the strings passed in, without parsing; their getters return "0"
     * until a value has been saved.
     */
    public void saveTotalAvailPoints(String points){
        Log.i("SharedPrefManager", "saveTotalAvailPoints() pts: " + points);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_AVAIL_POINTS, points);
        editor.apply();
    }

    public void saveAcctOneTotalExpPoints(String points){
        Log.i("SharedPrefManager", "saveTotalExpPoints() pts: " + points);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_EXP_POINTS, points);
        editor.apply();
    }

    public void saveAcctTwoTotalExpPoints(String points){
        Log.i("SharedPrefManager", "saveTotalExpPoints() pts: " + points);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_EXP_POINTS_ACCT_TWO, points);
        editor.apply();
    }

    public void saveAccountType(int atype){
        Log.i("SharedPrefManager", "saveAccountType() atype: " + atype);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(KEY_ACCT_TYPE, atype);
        editor.apply();
    }

    /**
     * Each page gets its own pair of keys built from its id, so menuId "5" is stored under
     * "cmsTitle5" and "cmsContent5". Saving the same id again overwrites the pair, and a null id
     * gives the keys "cmsTitlenull" and "cmsContentnull".
     */
    public void saveCMS(String menuId, String menuTitle, String content){
        Log.i("SharedPrefManager", "saveCMS() menuId: " + menuId + ", menuTitle: " + menuTitle);
        Log.i("SharedPrefManager", "saveCMS() content: " + content);
        SharedPreferences.Editor editor = mSharedPref.edit();

        editor.putString("cmsTitle"+menuId, menuTitle);
        editor.putString("cmsContent"+menuId, content);
        editor.apply();
    }

    /**
     * Company, term, product, promo and points content each use one fixed pair of keys, so each
     * save replaces the previous entry of that kind.
     */
    public void saveCompany(Comp comp) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_COMPANY_TITLE, comp.getTitle());
        editor.putString(KEY_COMPANY_DESC, comp.getDesc());
        editor.apply();
    }

    public void saveTerm(Term term) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_TERM_TITLE, term.getTitle());
        editor.putString(KEY_TERM_DESC, term.getDesc());
        editor.apply();
    }

    public void saveProduct(Product product) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_PRODUCT_TITLE, product.getTitle());
        editor.putString(KEY_PRODUCT_DESC, product.getDesc());
        editor.apply();
    }

    public void savePromo(Promo promo) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_PROMO_TITLE, promo.getTitle());
        editor.putString(KEY_PROMO_DESC, promo.getDesc());
        editor.apply();
    }

    public void savePoints(Point point) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_POINTS_TITLE, point.getTitle());
        editor.putString(KEY_POINTS_DESC, point.getDesc());
        editor.apply();
    }

    /**
     * Writes all eleven profile fields in one apply, under the same keys that getProfile reads.
     * Keys written with putInt must be read with getInt, or SharedPreferences throws
     * ClassCastException. KEY_NATIONALITY_ID and KEY_CUSTID are written only here.
     */
    public void saveProfile(UserDetail user) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(KEY_SALUT, user.getSalut());
        editor.putString(KEY_MOBILE, user.getMobile());
        editor.putString(KEY_NRIC, user.getNric());
        editor.putInt(KEY_REGION, user.getRegion());
        editor.putInt(KEY_RACE, user.getRace());
        editor.putString(KEY_DOB, user.getDOB());
        editor.putString(KEY_TELNO, user.getTelNo());
        editor.putString(KEY_GENDER, user.getGender());
        editor.putInt(KEY_COUNTRY_ID, user.getCountryId());
        editor.putInt(KEY_NATIONALITY_ID, user.getNationalityId());
        editor.putInt(KEY_CUSTID, user.getId());
        editor.apply();
    }

    /**
     * Keeps a single receipt's name and invoice date; each call overwrites whatever the previous
     * one stored.
     */
    public void saveReceipt(Receipt receipt) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_NAME, receipt.getName());
        editor.putString(KEY_DATE, receipt.getInvoiceDate());
        editor.apply();
    }

    public void saveTitle(Title title) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_TITLE_ID, title.getId());
        editor.putString(KEY_TITLE, title.getTitle());
        editor.apply();
    }

    /**
     * Overwrites KEY_WAKTU in the named file with the current time, the same entry userLogin
     * stamps.
     */
    public void signinTimestamp() {
        long now = System.currentTimeMillis();
        mSharedPref.edit().putLong(KEY_WAKTU, now).apply();
    }

    /**
     * The result depends only on whether a token is stored. It is false before the first userLogin
     * and after logout removes KEY_TOKEN, whatever the timestamp holds.
     */
    public boolean isLoggedIn() {
        if (getUser().getToken() == null) {
            Log.i("SharedPrefManager", "isLoggedIn() token null");
            return false;
        } else {
            Log.i("SharedPrefManager", "isLoggedIn() token not null");
            return true;
        }

    }

    /**
     * Rebuilds the user with fallbacks for missing keys: name "Full Name", language "en", status
     * "N", type 1 and vip 0. No method here writes KEY_EMAIL, so the email argument is the empty
     * default.
     */
    public User getUser() {
        User user = new User(
                mSharedPref.getString(KEY_ID, null),
                mSharedPref.getString(KEY_USERNAME, "Full Name"),
                mSharedPref.getString(KEY_TOKEN, null),
                mSharedPref.getString(KEY_LANGUAGE, "en"),
                mSharedPref.getString(KEY_STATUS, "N"),
                mSharedPref.getString(KEY_EMAIL, ""),
                mSharedPref.getString(KEY_PASSWORD, "")
                );
        user.setType(mSharedPref.getInt(KEY_TYPE, 1));
        user.setVip_cust_id(mSharedPref.getInt(KEY_VIP, 0));
        return user;
    }

    public String getTotalAvailPoints() {
        String pts = mSharedPref.getString(KEY_AVAIL_POINTS, "0");
        Log.i("SharedPrefManager", "getTotalAvailPoints() pts: " + pts);
        return pts;
    }

    public String getAcctOneTotalExpPoints() {
        String pts = mSharedPref.getString(KEY_EXP_POINTS, "0");
        Log.i("SharedPrefManager", "getTotalExpPoints() pts: " + pts);
        return pts;
    }

    public String getAcctTwoTotalExpPoints() {
        String pts = mSharedPref.getString(KEY_EXP_POINTS_ACCT_TWO, "0");
        Log.i("SharedPrefManager", "getTotalExpPoints() pts: " + pts);
        return pts;
    }

    public int getAccountType() {
        // Returns 2 when no account type has been saved.
        int atype = mSharedPref.getInt(KEY_ACCT_TYPE, 2);
        Log.i("SharedPrefManager", "getAccountType() atype: " + atype);
        return atype;
    }
    /**
     * Returns the mobile number that userLogin stored under KEY_PHONE, or "" before any sign-in.
     * logout does not remove this key, so the value remains after sign-out.
     */
    public String getUserEmail() {
        return mSharedPref.getString(KEY_PHONE, "");
    }

    /**
     * Returns "" after logout, because logout removes KEY_PASSWORD.
     */
    public String getUserPassword() {
        return mSharedPref.getString(KEY_PASSWORD, "");
    }

    /**
     * Reads the default preferences file that waktu writes, returning 0 when it holds no
     * timestamp. userLogin, signinTimestamp and logout change only the named file.
     */
    Waktu getWaktu() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
        Waktu waktu = new Waktu(sharedPref.getLong(KEY_WAKTU, 0));
        return waktu;
    }

    public Title getTitle() {
        return new Title(
                mSharedPref.getString(KEY_TITLE_ID, null),
                mSharedPref.getString(KEY_TITLE, null)
        );
    }

    /**
     * Unlike the other content getters, which fall back to null, this falls back to empty strings,
     * so an id that was never saved gives a Comp with "" title and content.
     */
    public Comp getCMSPage(String menuId) {
        Log.i("SharedPrefManager", "getCMSPage() menuId: " + menuId);
        String pageTitle = mSharedPref.getString("cmsTitle"+menuId, "");
        String pageContent = mSharedPref.getString("cmsContent"+menuId, "");
        Log.i("SharedPrefManager", "getCMSPage() pageTitle: " + pageTitle);
        Log.i("SharedPrefManager", "getCMSPage() pageContent: " + pageContent);
        return new Comp(pageTitle, pageContent);
    }

    public Comp getCompany() {
        return new Comp(
                mSharedPref.getString(KEY_COMPANY_TITLE, null),
                mSharedPref.getString(KEY_COMPANY_DESC, null)
        );
    }

    public Term getTerm() {
        return new Term(
                mSharedPref.getString(KEY_TERM_TITLE, null),
                mSharedPref.getString(KEY_TERM_DESC, null)
        );
    }

    public Product getProduct() {
        return new Product(
                mSharedPref.getString(KEY_PRODUCT_TITLE, null),
                mSharedPref.getString(KEY_PRODUCT_DESC, null)
        );
    }

    /**
     * Opens the file again through mCtx instead of using mSharedPref; the name and mode are the
     * same, so it reads the same data.
     */
    public Promo getPromo() {
        SharedPreferences sharedPref = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Promo promo = new Promo(sharedPref.getString(KEY_PROMO_TITLE, null), sharedPref.getString(KEY_PROMO_DESC, null));
        return promo;
    }

    public Point getPoints() {
        return new Point(
                mSharedPref.getString(KEY_POINTS_TITLE, null),
                mSharedPref.getString(KEY_POINTS_DESC, null)
        );
    }

    /**
     * Fields that were never saved come back as "-" for text and 0 for numbers.
     */
    public UserDetail getProfile() {
        return new UserDetail(
                mSharedPref.getInt(KEY_SALUT, 0),
                mSharedPref.getString(KEY_MOBILE, "-"),
                mSharedPref.getString(KEY_NRIC, "-"),
                mSharedPref.getInt(KEY_REGION, 0),
                mSharedPref.getInt(KEY_RACE, 0),
                mSharedPref.getString(KEY_DOB, "-"),
                mSharedPref.getString(KEY_TELNO, "-"),
                mSharedPref.getString(KEY_GENDER, "-"),
                mSharedPref.getInt(KEY_COUNTRY_ID, 0),
                mSharedPref.getInt(KEY_NATIONALITY_ID, 0),
                mSharedPref.getInt(KEY_CUSTID, 0)
        );
    }

    /**
     * Removes only the token, timestamp and password; the id, name, phone, profile and points stay
     * in the file. It then starts SignInActivity from the last context passed to getInstance, and
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing sign-in screen in the task.
     */
    public void logout() {
        Log.i("SharedPrefManager", "logout()");
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.remove(KEY_TOKEN);
        editor.remove(KEY_WAKTU);
        editor.remove(KEY_PASSWORD);
        // commit writes synchronously, so the removals are on disk before the sign-in screen
        // starts, and isLoggedIn returns false from then on.
        editor.commit();
        Intent intent = new Intent(mCtx, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mCtx.startActivity(intent);
    }
}
