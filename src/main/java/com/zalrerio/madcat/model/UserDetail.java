/*
 * Holds a user's profile: string fields such as mobile, NRIC, birth date and address, and integer
 * ids for salutation, region, race, nationality and country. The constructor fills most fields,
 * while address, city, postcode and comp stay null and purchase stays 0 until something sets them.
 * Every string getter turns null or empty into "", so callers get a non-null string; the int
 * getters return the stored value unchanged.
 */
package com.zalrerio.madcat.model;

public class UserDetail {
    private String address;
    private String city;
    private int region;
    private String postcode;
    private String mobile;
    private String nric;
    private String dob;
    private int race;
    private String gender;
    private int nationality_id;
    private int country_id;
    private int id;
    private int salut;
    private String telno;
    private String comp;
    private int purchase;

    /**
     * The arguments come in a different order from the field declarations: salut is first and id
     * is last, so check positions when adding a call. nric, dob, race, gender, telno,
     * nationality_id and country_id have no setter and are set only here.
     */
    public UserDetail(int salut, String mobile, String nric, int region, int race, String dob, String telno, String gender, int country_id,
                      int nationality_id, int id) {
        this.region = region;
        this.mobile = mobile;
        this.nric = nric;
        this.salut = salut;
        this.race = race;
        this.dob = dob;
        this.telno = telno;
        this.gender = gender;
        this.country_id = country_id;
        this.nationality_id = nationality_id;
        this.id = id;
    }

    public String getAddress() {
        // Null and empty both come back as ""; every string getter below repeats the same check.
        if (address == null || address.isEmpty()) {
            return "";
        } else {
            return address;
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        if (city == null || city.isEmpty()) {
            return "";
        } else {
            return city;
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public String getPostcode() {
        if (postcode == null || postcode.isEmpty()) {
            return "";
        } else {
            return postcode;
        }
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getMobile() {
        if (mobile == null || mobile.isEmpty()) {
            return "";
        } else {
            return mobile;
        }
    }

    public String getTelNo() {
        if (telno == null || telno.isEmpty()) {
            return "";
        } else {
            return telno;
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNric() {
        if (nric == null || nric.isEmpty()) {
            return "";
        } else {
            return nric;
        }
    }

    public String getDOB() {
        if (dob == null || dob.isEmpty()) {
            return "";
        } else {
            return dob;
        }
    }

    public int getRace() {
        return race;
    }

    public String getGender() {
        if (gender == null || gender.isEmpty()) {
            return "";
        } else {
            return gender;
        }
    }

    public int getNationalityId() {
        return nationality_id;
    }

    public int getCountryId() {
        return country_id;
    }

    public String getComp() {
        if (comp == null || comp.isEmpty()) {
            return "";
        } else {
            return comp;
        }
    }

    public int getSalut() {
        return salut;
    }

    public void setSalut(int salut) {
        this.salut = salut;
    }

    /**
     * purchase is not a constructor argument, so it reads 0 until setPurchase is called.
     */
    public int getPurchase(){
        return purchase;
    }

    public void setPurchase(int purchase) {this.purchase = purchase; }

    public int getId() {return id;}

    public void setId(int id) {this.id = id;}
}
