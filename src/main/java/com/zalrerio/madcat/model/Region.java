/*
 * A Country spinner item with nothing added; it shows its name.
 */
package com.zalrerio.madcat.model;

public class Region extends Country {
}
