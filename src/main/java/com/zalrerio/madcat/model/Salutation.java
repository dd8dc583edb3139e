/*
 * A Country spinner item, shown by its name, that also stores a position and a status.
 */
package com.zalrerio.madcat.model;

public class Salutation extends Country {

    private int position;
    private String status;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
