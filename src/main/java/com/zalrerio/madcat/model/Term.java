/*
 * A Comp that adds no fields; it carries only a title and a description.
 */
package com.zalrerio.madcat.model;

public class Term extends Comp {

    public Term(String title, String desc) {
        super(title, desc);
    }
}
