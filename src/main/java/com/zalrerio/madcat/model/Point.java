/*
 * The points page as cached: a Comp that adds nothing of its own.
 */
package com.zalrerio.madcat.model;

public class Point extends Comp {

    public Point(String title, String desc) {
        super(title, desc);
    }
}
