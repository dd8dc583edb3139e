package com.zalrerio.madcat.model;

/**
 * A spinner item: an ArrayAdapter shows toString, which gives the name.
 */
public class Country {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
