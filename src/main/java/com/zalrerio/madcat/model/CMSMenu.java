/*
 * Holds one drawer entry's ids, label, kind and icon as plain fields with getters and setters.
 * Nothing here ties id, menuID and relatedID to each other.
 */
package com.zalrerio.madcat.model;

/**
 * One drawer item: a static one (id is its label position) or one from the server's menu.
 */
public class CMSMenu {

    /**
     * Each field stays 0 or null until its setter runs, and no setter checks or converts the value
     * it is given.
     */
    private int id;
    private int menuID;
    private int relatedID;
    private String title;
    private String type;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public int getRelatedID() {
        return relatedID;
    }

    public void setRelatedID(int relatedID) {
        this.relatedID = relatedID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
