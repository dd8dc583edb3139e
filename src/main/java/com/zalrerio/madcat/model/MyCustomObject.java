/*
 * Pairs an integer key with a display name and a mutable sort order, which starts at 0 until
 * setSortOrder is called; toString returns only the name.
 */
package com.zalrerio.madcat.model;

public class MyCustomObject
{
    // Properties
    private String name;
    private int key;

    private int sort_order = 0;

    public MyCustomObject(int key, String name)
    {
        this.key = key;
        this.name = name;
    }

    public void setSortOrder(int sort_order) {
        this.sort_order = sort_order;
    }

    public int getSortOrder() {
        return this.sort_order;
    }

    public int getKey() {return key;}
    public String getName()
    {
        return name;
    }

    public String toString() {
        return getName();
    }

}
