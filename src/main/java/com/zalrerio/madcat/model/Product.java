/*
 * The products page as cached: a Comp that adds nothing of its own.
 */
package com.zalrerio.madcat.model;

public class Product extends Comp {

    public Product(String title, String desc) {
        super(title, desc);
    }
}
