package com.zalrerio.madcat.model;

/**
 * A photo picked for upload, by its file path.
 */
public class Img {

    private String img;

    public Img(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
