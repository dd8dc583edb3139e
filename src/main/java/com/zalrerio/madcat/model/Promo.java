/*
 * The promotions page as cached: a Comp that adds nothing of its own.
 */
package com.zalrerio.madcat.model;

public class Promo extends Comp {

    public Promo(String title, String desc) {
        super(title, desc);
    }
}
