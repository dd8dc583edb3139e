/*
 * A Country spinner item, shown by its name, that also stores a position.
 */
package com.zalrerio.madcat.model;

public class Race extends Country {

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
