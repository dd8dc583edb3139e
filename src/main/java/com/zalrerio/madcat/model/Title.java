/*
 * An id and title pair, both strings, fixed at construction and with no setters.
 */
package com.zalrerio.madcat.model;

public class Title {

    private String id;
    private String title;

    public Title(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
