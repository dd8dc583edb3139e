package com.zalrerio.madcat.model;

/**
 * A content page as it is cached: its title and its HTML description.
 */
public class Comp {

    private String title;
    private String desc;

    public Comp(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
