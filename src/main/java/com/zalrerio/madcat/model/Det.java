/*
 * Holds four string values, id, point, unit and total, for one record; the constructor sets all
 * four, and the lowercase get and set pairs read or replace them one at a time.
 */
package com.zalrerio.madcat.model;

public class Det {

    private String id;
    private String point;
    private String unit;
    private String total;

    /**
     * Package-private, so only classes in this package can create one.
     */
    Det(String id, String point, String unit, String total) {

        this.id = id;
        this.point = point;
        this.unit = unit;
        this.total = total;

    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getpoint() {
        return point;
    }

    public void setpoint(String point) {
        this.point = point;
    }

    public String getunit() {
        return unit;
    }

    public void setunit(String unit) {
        this.unit = unit;
    }

    public String gettotal() {
        return total;
    }

    public void settotal(String total) {
        this.total = total;
    }

}
