/*
 * Shows and edits the signed-in user's profile. On open it requests four choice lists (salutation,
 * race, country, region), and only after all four have been parsed does it request the stored
 * profile and fill the form from it. Each list starts with an id-0 "Not selected" entry. Each list
 * listener appends its items, builds its spinner's adapter, sets its done flag and calls
 * proceedInfo, which starts the profile request once every flag is true. Saving posts the form
 * without unset choices, and on a success reply copies the sent values into SharedPrefManager and
 * closes with RESULT_OK.
 */
package com.zalrerio.madcat.ui.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Country;
import com.zalrerio.madcat.model.Race;
import com.zalrerio.madcat.model.Region;
import com.zalrerio.madcat.model.Salutation;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.Constants;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProfileActivity extends BaseActivity {

    private EditText name, dob, ic, tel, phone, emailET, addressET, cityET, postcodeET;
    private Spinner salutationSp, raceSp, countrySp, regionSp, nationality;
    private TextView regionTV, raceTV, nameTV, genderTV, telTV, icTV, mobileTV, dobTV, nationalityTV,
             countryTV, saluteTV, emailTV, addressTV, cityTV, postcodeTV;
    private EditText race;
    private RadioButton rbFemale, rbMale;
    private RadioGroup genderGroup;
    private Button save;
    private User user;
    /**
     * Each list holds the id-0 placeholder at index 0 and then becomes the backing list of its
     * spinner's ArrayAdapter, so a spinner position is the same as a list index.
     */
    private List<Salutation> salutationList;
    private List<Race> raceList;
    private List<Country> countryList;
    private List<Region> regionList;
    /**
     * Each flag is set by the matching list listener once its spinner has an adapter, and
     * proceedInfo needs all four to be true. A list reply that fails or can't be parsed leaves its
     * flag false.
     */
    private boolean salutDone, raceDone, countryDone, regionDone;

    /**
     * Rewrites the date-of-birth field once it holds at least eight digits, reading them as year,
     * month and day and clamping each to a valid value.
     */
    private TextWatcher mDateEntryWatcher = new TextWatcher() {

        // Holds the last text this watcher wrote. The equals check in onTextChanged uses it to
        // ignore the change event fired by the watcher's own setText, which would otherwise
        // recurse.
        private String current = "";
        private String ddmmyyyy = "YYYY-MM-DD";
        // Reused on each rewrite, only to find the length of the chosen month.
        private Calendar cal = Calendar.getInstance();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("Profiles", "onTextChanged() s: "+s);
            if (!s.toString().equals(current)) {
                // Keeps digits only, so "1990-05-14" becomes "19900514". The current text is
                // stripped the same way so the two can be compared.
                String userInput = s.toString().replaceAll("[^\\d.]|\\.", "");
                String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                // sel starts at the digit count and gains one for i = 2 and one for i = 4 when the
                // count reaches them. For eight digits that gives 10, the length of "YYYY-MM-DD".
                int cl = userInput.length();
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a dash
                if (userInput.equals(cleanC)) sel--;

                // With fewer than eight digits nothing is rewritten and current keeps its old
                // value.
                if (userInput.length() < 8) {
                    ddmmyyyy.substring(userInput.length());
                } else {
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int year  = Integer.parseInt(userInput.substring(0,4));
                    // Digits 5-6 are the month and 7-8 the day. Anything past the eighth digit is
                    // dropped by the rewrite, so typing a ninth digit into a full date leaves the
                    // date as it was.
                    int mon   = Integer.parseInt(userInput.substring(4,6));
                    int day   = Integer.parseInt(userInput.substring(6,8));

                    // Month is kept in 1 to 12 and year in 1900 to 2100. Day is kept in 1 to the
                    // month's length.
                    if(mon < 1) {
                        mon = 1;
                    }
                    else if(mon > 12) {
                        // For input "20121345", the month 13 becomes 12 here and the day 45
                        // becomes 31 below, giving "2012-12-31".
                        mon = 12;
                    }
                    // Day 1 first, so a day past the new month's end can't roll the month over.
                    cal.set(Calendar.DATE, 1);
                    cal.set(Calendar.MONTH, mon - 1);
                    // Clamping the year also keeps it at four digits, which the substring offsets
                    // below depend on.
                    if(year<1900) {
                        year = 1900;
                    }
                    else if(year>2100) {
                        year = 2100;
                    }
                    cal.set(Calendar.YEAR, year);
                    // ^ first set year for the line below to work correctly
                    //with leap years - otherwise, date e.g. 29/02/2012
                    //would be automatically corrected to 28/02/2012

                    day = (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;
                    // A day of 0 becomes 1. Because the year is set first, "20120230" ends as
                    // "2012-02-29" and "20130230" as "2013-02-28".
                    day = (day < 1) ? 1 : day;
                    // Builds exactly eight digits (a four-digit year, then a two-digit month and
                    // day), so the three substrings below split them into YYYY, MM and DD.
                    userInput = String.format("%02d%02d%02d",year, mon, day);

                    userInput = String.format("%s-%s-%s", userInput.substring(0, 4),
                            userInput.substring(4, 6),
                            userInput.substring(6, 8));

                    sel = sel < 0 ? 0:sel;
                    // Stored before setText, so the change event that setText fires sees text
                    // equal to current and returns at once.
                    current = userInput;
                    Log.i("Profiles", "onTextChanged() current: "+current);
                    dob.setText(current);
                    // The caret goes to sel, capped at the text length. With ten characters and
                    // sel 10 it lands after the day, or at 9 when the digits did not change.
                    dob.setSelection(sel < current.length() ? sel : current.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the screen, then starts the load chain: isOnline gates the four list requests, and
     * their listeners end in fetchUserInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.activity_profiles, null, false);
        // Added as the first child of the inherited contentFrame instead of being set as the
        // content view.
        contentFrame.addView(view, 0);

        name = view.findViewById(R.id.name);
        salutationSp = view.findViewById(R.id.profileSp1);
        dob = view.findViewById(R.id.dob);
        phone = view.findViewById(R.id.mobile);
        tel = view.findViewById(R.id.tel);
        ic = view.findViewById(R.id.ic);
        raceSp = view.findViewById(R.id.profileSp2);
        regionSp = view.findViewById(R.id.profileSp4);
        countrySp = view.findViewById(R.id.profileSp3);
        nationality = view.findViewById(R.id.nationality);
        rbFemale = view.findViewById(R.id.radio_female);
        rbMale = view.findViewById(R.id.radio_male);

        saluteTV = view.findViewById(R.id.saluteTV);
        nameTV = view.findViewById(R.id.nameTV);
        genderTV = view.findViewById(R.id.genderTV);
        telTV = view.findViewById(R.id.telTV);
        icTV = view.findViewById(R.id.icTV);
        mobileTV = view.findViewById(R.id.mobTV);
        dobTV = view.findViewById(R.id.dobTV);
        raceTV = view.findViewById(R.id.raceTV);
        nationalityTV = view.findViewById(R.id.nationalityTV);
        countryTV = view.findViewById(R.id.countryTV);
        regionTV = view.findViewById(R.id.regionTV);
        save = view.findViewById(R.id.save);
        genderGroup = view.findViewById(R.id.genderGroup);

        emailTV = view.findViewById(R.id.profileTV6);
        emailET = view.findViewById(R.id.profileET4);
        addressTV = view.findViewById(R.id.profileTV10);
        addressET = view.findViewById(R.id.profileET7);
        cityTV = view.findViewById(R.id.profileTV11);
        cityET = view.findViewById(R.id.profileET8);
        postcodeTV = view.findViewById(R.id.profileTV12);
        postcodeET = view.findViewById(R.id.profileET9);

        // The stored user supplies the username shown first and the access token that each profile
        // request puts in its URL.
        user = SharedPrefManager.getInstance(this).getUser();

        SharedPrefManager.getInstance(this).getProfile();

        // Labels come from MultiText keys. The name field is prefilled with the stored username
        // until the profile reply replaces it with full_name.
        setText();

        // Attached before any request, so a date from the profile reply or from the picker also
        // passes through the watcher.
        dob.addTextChangedListener(mDateEntryWatcher);

        // Both gender buttons start unchecked. infoListener checks one only when the reply holds m
        // or f.
        rbFemale.setChecked(false);
        rbMale.setChecked(false);

        nationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When no user is logged in, the screen closes and the sign-in screen is started.
        if (!SharedPrefManager.getInstance(ProfileActivity.this).isLoggedIn()) {
            finish();
            startActivity(new Intent(ProfileActivity.this, SignInActivity.class));
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInfo();
            }
        });

        // Tapping the date field opens the picker, seeded from the field's current text.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // The lists must exist before the placeholders and the list replies are added to them.
        salutationList = new ArrayList<>();
        raceList = new ArrayList<>();
        countryList = new ArrayList<>();
        regionList = new ArrayList<>();

        // Puts the id-0 placeholder at index 0 of each list before any reply arrives, so fetched
        // items follow it.
        addEmptyDataToSpinner();

        // isOnline runs one ping and waits up to 3 s for it to finish. If it fails, none of the
        // lists are requested, so no spinner gets an adapter and the profile is never loaded.
        if (isOnline()) {
            fetchSalutations();
            fetchRaces();
            fetchCountries();
            fetchRegions();
        }

    }

    /**
     * The placeholder id 0 is what updateInfo's "> 0" checks treat as no choice. It is also the
     * entry infoListener falls back to when a stored id has no match.
     */
    private void addEmptyDataToSpinner() {
        Salutation salutation = new Salutation();
        salutation.setId(0);
        salutation.setName("Not selected");
        salutationList.add(0, salutation);

        Race race = new Race();
        race.setId(0);
        race.setName("Not selected");
        raceList.add(0, race);

        Country country = new Country();
        country.setId(0);
        country.setName("Not selected");
        countryList.add(0, country);

        Region region = new Region();
        region.setId(0);
        region.setName("Not selected");
        regionList.add(0, region);
    }

    /**
     * Returns true only if the ping process exits with 0 within 3 s, so a slow network can't freeze
     * the screen; the process is ended either way. An IOException or an interrupt gives false.
     */
    private boolean isOnline() {
        boolean isConnected = false;

        Runtime runtime = Runtime.getRuntime();
        try
        {
            Process ipProcess = runtime.exec(Constants.pingCommand());
            // waitFor with a timeout returns false if the process is still running after 3 s.
            // exitValue is read only when it returned true, because on a process that is still
            // running it throws.
            boolean exited = ipProcess.waitFor(3, TimeUnit.SECONDS);
            ipProcess.destroy();
            isConnected = (exited && ipProcess.exitValue() == 0);
        }
        catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        return isConnected;
    }

    private void setText() {
        name.setText(user.getUsername());
        MultiText.getString(ProfileActivity.this, "select_");
        saluteTV.setText(MultiText.getString(ProfileActivity.this, "salutation_"));
        nameTV.setText(MultiText.getString(ProfileActivity.this, "fullname_"));
        genderTV.setText(MultiText.getString(ProfileActivity.this, "gender_"));
        telTV.setText(MultiText.getString(ProfileActivity.this, "tel_"));
        icTV.setText(MultiText.getString(ProfileActivity.this, "ic_"));
        mobileTV.setText(MultiText.getString(ProfileActivity.this, "mobile_no_"));
        dobTV.setText(MultiText.getString(ProfileActivity.this, "dob_"));
        raceTV.setText(MultiText.getString(ProfileActivity.this, "race_"));
        nationalityTV.setText(MultiText.getString(ProfileActivity.this, "nationality_"));
        countryTV.setText(MultiText.getString(ProfileActivity.this, "country_"));
        regionTV.setText(MultiText.getString(ProfileActivity.this, "region_"));
        save.setText(MultiText.getString(ProfileActivity.this, "update_"));
        emailTV.setText(MultiText.getString(ProfileActivity.this, "email_address_"));
        addressTV.setText(MultiText.getString(ProfileActivity.this, "addres_"));
        cityTV.setText(MultiText.getString(ProfileActivity.this, "city_"));
        postcodeTV.setText(MultiText.getString(ProfileActivity.this, "postcode_"));
    }

    /**
     * Called only from proceedInfo. Its reply goes to infoListener, which needs every spinner
     * adapter in place to select the stored choices.
     */
    private void fetchUserInfo() {
        String url = "https://api.memberhub.example/profile/edit?access-token=" + user.getToken();

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                infoListener,
                errorListener);

        AppSingleton.getInstance(ProfileActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts form parameters, which getParams builds when the request is sent. The reply goes to
     * updateListener.
     */
    private void updateInfo() {
        String url = "https://api.memberhub.example/profile/update?access-token=" + user.getToken();

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                url,
                updateListener,
                // A failed update, including one whose form could not be read, is told to the user.
                error -> Toast.makeText(ProfileActivity.this, MultiText.getString(ProfileActivity.this,
                        "profile_update_failed_"), Toast.LENGTH_SHORT).show()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Stays empty when neither gender button is checked, which keeps the gender key
                // out of the request.
                String gender = "";

                if (rbMale.isChecked()) {
                    gender = "M";
                } else if (rbFemale.isChecked()) {
                    gender = "F";
                }

                int saluteID, raceID, countryID, regionID;

                // Spinner positions match list indexes, so each selected item carries the id sent
                // below. The placeholder gives 0.
                saluteID = ((Salutation) salutationSp.getSelectedItem()).getId();
                raceID = ((Race) raceSp.getSelectedItem()).getId();
                regionID = ((Region) regionSp.getSelectedItem()).getId();
                countryID = ((Country) countrySp.getSelectedItem()).getId();

                Map<String, String> params = new HashMap<>();
                Log.i("PROFILE","vip_customer_id = " + user.getVip_cust_id());
                Log.i("PROFILE","salutation = " + saluteID);
                Log.i("PROFILE","full_name = " + name.getText().toString());
                Log.i("PROFILE","nric = " + ic.getText().toString());
                Log.i("PROFILE","date_of_birth = " + dob.getText().toString());
                Log.i("PROFILE","mobile_no = " + phone.getText().toString());
                Log.i("PROFILE","telephone_no = " + tel.getText().toString());
                Log.i("PROFILE","Race = " + raceID);
                Log.i("PROFILE", "gender = " + gender);
                Log.i("PROFILE","country_id = " + countryID);
                Log.i("PROFILE","Region = " + regionID);
                // The customer id, full name, NRIC, mobile and telephone are always sent, even
                // when empty. Salutation, race, country, region, gender and date of birth are sent
                // only when set.
                params.put("vip_customer_id", String.valueOf(user.getVip_cust_id()));
                if(saluteID > 0) params.put("salutation", String.valueOf(saluteID));
                params.put("full_name", name.getText().toString());
                params.put("nric", ic.getText().toString());
                if(!dob.getText().toString().isEmpty()) params.put("date_of_birth", dob.getText().toString());
                params.put("mobile_no", phone.getText().toString());
                params.put("telephone_no", tel.getText().toString());
                if(raceID > 0) params.put("Race", String.valueOf(raceID));
                if(!gender.isEmpty()) params.put("gender", gender);
                if(countryID > 0) params.put("country_id", String.valueOf(countryID));
                if(regionID > 0) params.put("Region", String.valueOf(regionID));

                return params;
            }
        };

        AppSingleton.getInstance(ProfileActivity.this).addToRequestQueue(strReq);
    }

    /**
     * Each list request shares errorListener. Its success listener appends to the list and ends in
     * proceedInfo.
     */
    private void fetchSalutations() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://api.memberhub.example/lists/salutation",
                salutationListener,
                errorListener);

        AppSingleton.getInstance(ProfileActivity.this).addToRequestQueue(stringRequest);
    }

    private void fetchRaces() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://api.memberhub.example/lists/race",
                raceListener,
                errorListener);

        AppSingleton.getInstance(ProfileActivity.this).addToRequestQueue(stringRequest);
    }

    private void fetchCountries() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://api.memberhub.example/country/country",
                countryListener,
                errorListener);

        AppSingleton.getInstance(ProfileActivity.this).addToRequestQueue(stringRequest);
    }

    private void fetchRegions() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://api.memberhub.example/country/regionlists",
                regionListener,
                errorListener);

        AppSingleton.getInstance(ProfileActivity.this).addToRequestQueue(stringRequest);
    }

    // The user info is only requested once all four spinner lists have loaded
    private void proceedInfo() {
        // Each list listener calls this after setting its flag, so the last of the four replies to
        // be parsed starts the profile request.
        if (salutDone && raceDone && regionDone && countryDone) {
            fetchUserInfo();
        }
    }

    private void exitActivity() {
        selectedMenuId = 1;
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void openDatePicker() {
        // The field's text must parse as yyyy-MM-dd. Empty or other text throws ParseException,
        // which is logged, and no picker is shown.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;

        try {
            date = sdf.parse(dob.getText().toString());
            Calendar calendar = Calendar.getInstance();
            // Seeds the picker with the parsed date. Calendar's month is zero-based, as
            // DatePickerDialog expects, so it is passed unchanged.
            calendar.setTime(date);

            final Calendar myCalendar = Calendar.getInstance();

            // The chosen date is written back as yyyy-MM-dd in Locale.US, for example 14 May 1990
            // as "1990-05-14". The watcher then rewrites it to the same text.
            DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);
                dob.setText(sdf1.format(myCalendar.getTime()));
            };

            new DatePickerDialog(ProfileActivity.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the reply's userinfo object. It runs only after all four adapters are
     * set, because the selection loops read items from them.
     */
    private Response.Listener<String> infoListener = response -> {
        Log.i("VOLLEY", "response: " + response);

        try {
            JSONObject obj = new JSONObject(response);

            // A reply without it, such as a rejected token's, throws and is only logged.
            JSONObject objUser = obj.getJSONObject("userinfo");

            objUser.optInt("vip_customer_id");
            objUser.optInt("userID");
            // optInt gives 0 for a missing salutation_id, which matches the placeholder at index
            // 0.
            int saluteID = objUser.optInt("salutation_id");
            String fullName = objUser.optString("full_name");
            String dobDate = objUser.optString("date_of_Birth");
            String sex = objUser.optString("gender");
            String NRIC = objUser.optString("nric_passport_no");
            String mobile = objUser.optString("mobile_no");
            String telNo = objUser.optString("telephone_no");
            // Race and Region are read as strings and later compared with each id's decimal text.
            // A missing key gives "", which matches nothing and leaves index 0 selected.
            String raceID = objUser.optString("Race");
            String addr1 = objUser.optString("address");
            String city = objUser.optString("city");
            String postcode = objUser.optString("postcode");
            objUser.optString("nationality_id");
            String stateID = objUser.optString("Region");
            int countryID = objUser.optInt("country_id");

            // Each selection loop selects index 0 on every miss and breaks on the first match, so
            // it ends on the matching position or on the placeholder. Adapter item i is list index
            // i.
            for (int i = 0; i < salutationList.size(); i++) {

                int id = ((Salutation) salutationSp.getAdapter().getItem(i)).getId();

                if (saluteID == id) {
                    salutationSp.setSelection(i);
                    break;
                } else {
                    salutationSp.setSelection(0);
                }
            }

            name.setText(fullName);
            phone.setText(mobile);
            tel.setText(telNo);

            // Gender "m" or "f", in either case, checks the matching button. Anything else clears
            // both.
            if (sex.equalsIgnoreCase("m")) {
                rbMale.setChecked(true);
            } else if (sex.equalsIgnoreCase("f")) {
                rbFemale.setChecked(true);
            } else {
                rbFemale.setChecked(false);
                rbMale.setChecked(false);
            }

            // Goes through the date watcher, which rewrites an eight-digit date as YYYY-MM-DD and
            // clamps it.
            dob.setText(dobDate);
            ic.setText(NRIC);

            for (int i = 0; i < raceList.size(); i++) {

                int id = ((Race) raceSp.getAdapter().getItem(i)).getId();

                if(raceID.equalsIgnoreCase(String.valueOf(id))){
                    raceSp.setSelection(i);
                    break;
                }
                else{
                    raceSp.setSelection(0);
                }
            }

            addressET.setText(addr1);
            cityET.setText(city);
            postcodeET.setText(postcode);

            for (int i = 0; i < regionList.size(); i++) {

                int id = ((Region) regionSp.getAdapter().getItem(i)).getId();

                if(stateID.equalsIgnoreCase(String.valueOf(id))){
                    regionSp.setSelection(i);
                    break;
                }
                else{
                    regionSp.setSelection(0);
                }
            }

            for (int i = 0; i < countryList.size(); i++) {

                int id = ((Country) countrySp.getAdapter().getItem(i)).getId();

                if (countryID == id) {
                    countrySp.setSelection(i);
                    break;
                } else {
                    countrySp.setSelection(0);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Only a message of "success", in any case, counts as success. Any other message, or none,
     * shows the failure toast and keeps the screen open. A reply that is not JSON is only logged.
     */
    private Response.Listener<String> updateListener = response -> {
        Log.i("VOLLEY", "response: " + response);

        try {
            JSONObject obj = new JSONObject(response);

            String msg = obj.optString( "message");

            if (msg.equalsIgnoreCase("success")) {
                Toast toast = Toast.makeText(ProfileActivity.this, MultiText.getString(ProfileActivity.this,
                        "profile_update_success_"), Toast.LENGTH_SHORT);
                toast.show();

                String gender = "";

                if (rbMale.isChecked()) {
                    gender = "M";
                } else if (rbFemale.isChecked()) {
                    gender = "F";
                }

                // Reads the same spinners and fields as getParams, so the stored copy matches what
                // was sent, except that 0 ids and an empty gender are stored here too.
                int saluteID, raceID, countryID, regionID;

                saluteID  = ((Salutation) salutationSp.getSelectedItem()).getId();
                raceID    = ((Race)       raceSp.getSelectedItem()).getId();
                regionID  = ((Region)      regionSp.getSelectedItem()).getId();
                countryID = ((Country)    countrySp.getSelectedItem()).getId();

                SharedPrefManager.getInstance(this).saveSalutation(saluteID);
                SharedPrefManager.getInstance(this).saveFullName(name.getText().toString());
                SharedPrefManager.getInstance(this).saveNRIC(ic.getText().toString());
                SharedPrefManager.getInstance(this).saveDOB(dob.getText().toString());
                SharedPrefManager.getInstance(this).saveMobileNo(phone.getText().toString());
                SharedPrefManager.getInstance(this).saveTelNo(tel.getText().toString());
                SharedPrefManager.getInstance(this).saveRace(raceID);
                SharedPrefManager.getInstance(this).saveGender(gender);
                SharedPrefManager.getInstance(this).saveCountry(countryID);
                SharedPrefManager.getInstance(this).saveRegion(regionID);

                // The screen closes only after the stored copy is written.
                exitActivity();
            } else {
                Toast toast = Toast.makeText(ProfileActivity.this, MultiText.getString(ProfileActivity.this,
                        "profile_update_failed_"), Toast.LENGTH_SHORT);
                toast.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Expects a JSON array of salutation objects. Items are appended after the placeholder, in
     * reply order.
     */
    private Response.Listener<String> salutationListener = response -> {
        Log.i("VOLLEY", "salutation response");

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                Salutation salutation = new Salutation();

                int id = obj.optInt("salutation_id");
                String name = obj.optString("name");
                int position = obj.optInt("position");
                String status = obj.optString("status");

                salutation.setId(id);
                salutation.setName(name);
                salutation.setPosition(position);
                salutation.setStatus(status);

                salutationList.add(salutation);
            }

            // The adapter is built on salutationList itself, so spinner position i is list index
            // i.
            ArrayAdapter<Salutation> arrayAdapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, salutationList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            salutationSp.setAdapter(arrayAdapter);

            // Set only after the adapter is in place. A JSONException skips this line, so the
            // profile is never requested.
            salutDone = true;
            proceedInfo();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    private Response.Listener<String> raceListener = response -> {
        Log.i("VOLLEY", "race response");

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                Race race = new Race();

                // Race ids come from races_id and the sort value from sort_order.
                int id = obj.optInt("races_id");
                String name = obj.optString("name");
                int position = obj.optInt("sort_order");

                race.setId(id);
                race.setName(name);
                race.setPosition(position);

                raceList.add(race);
            }

            ArrayAdapter<Race> arrayAdapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, raceList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            raceSp.setAdapter(arrayAdapter);

            raceDone = true;
            proceedInfo();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Accepts either a single country object or an array of them. Any other JSON value adds
     * nothing, but the adapter and the done flag are still set.
     */
    private Response.Listener<String> countryListener = response -> {
        Log.i("VOLLEY", "country response");

        try {
            Object json = new JSONTokener(response).nextValue();

            if (json instanceof JSONObject) {
                //you have a single object to work with - <code>JSONObject</code> in this case
                JSONObject obj = new JSONObject(response);
                Country country = new Country();

                int id = obj.optInt("country_id");
                String name = obj.optString("name");

                country.setId(id);
                country.setName(name);

                countryList.add(country);

            } else if (json instanceof JSONArray) {
                //you have an array to work with - <code>JSONArray</code> in this case
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    Country country = new Country();

                    int id = obj.optInt("country_id");
                    String name = obj.optString("name");

                    country.setId(id);
                    country.setName(name);

                    countryList.add(country);
                }
            }

            ArrayAdapter<Country> arrayAdapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, countryList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySp.setAdapter(arrayAdapter);

            countryDone = true;
            proceedInfo();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    private Response.Listener<String> regionListener = response -> {
        Log.i("VOLLEY", "region response");

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                Region region = new Region();

                // Region ids come from zone_id.
                int id = obj.optInt("zone_id");
                String name = obj.optString("name");

                region.setId(id);
                region.setName(name);

                regionList.add(region);
            }

            ArrayAdapter<Region> arrayAdapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, regionList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            regionSp.setAdapter(arrayAdapter);

            regionDone = true;
            proceedInfo();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Shared by every request but the update. It only logs, so a failed list request leaves its
     * done flag false.
     */
    private Response.ErrorListener errorListener = error -> Log.e("VOLLEY", "error: " + String.valueOf(error));
}
