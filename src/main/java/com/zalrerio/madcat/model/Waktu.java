/*
 * Wraps a single long value, read and replaced through getWaktu and setWaktu.
 */
package com.zalrerio.madcat.model;

public class Waktu {

    private long waktu;

    public Waktu(long waktu) {

        this.waktu = waktu;

    }

    public long getWaktu() {
        return waktu;
    }

    public void setWaktu(long waktu) {
        this.waktu = waktu;
    }
}
