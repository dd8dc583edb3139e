/*
 * Holds the member's identity, session token, language, status and credentials as strings that
 * only the constructor sets. The two ints are not constructor arguments and change only through
 * their setters.
 */
package com.zalrerio.madcat.model;

/**
 * The signed-in member as SharedPrefManager keeps it. The sixth constructor argument is the
 * sign-in email, which getMobile returns and userLogin stores under the key getUserEmail reads.
 */
public class User {

    private String id;
    private String username;
    private String token;
    private String lang;
    private String status;
    private String mobile;
    /**
     * Kept exactly as it was passed in; nothing here transforms it.
     */
    private String password;
    /**
     * Stays 0 until setType is called, so a User built from the constructor alone reports type 0.
     */
    private int type;
    /**
     * Also starts at 0 and changes only through setVip_cust_id.
     */
    private int vip_cust_id;

    public User(String id, String username, String token, String lang, String status, String mobile, String password) {
        this.id = id;
        this.username = username;
        this.token = token;
        this.lang = lang;
        this.status = status;
        this.mobile = mobile;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getLang() {
        return lang;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVip_cust_id() {
        return vip_cust_id;
    }

    public void setVip_cust_id(int vip_cust_id) {
        this.vip_cust_id = vip_cust_id;
    }
}
