/*
 * Pairs a drawable icon with a name; both fields are public and the constructor sets them.
 */
package com.zalrerio.madcat.model;

import android.graphics.drawable.Drawable;

public class SideModel {

    public Drawable icon;
    public String name;

    public SideModel(Drawable icon, String name){
        this.icon = icon;
        this.name = name;
    }
}
