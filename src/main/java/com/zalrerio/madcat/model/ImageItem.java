/*
 * Describes one image by display name, file path and a long time value, and tells the camera
 * placeholder entry apart from real images by its path.
 */
package com.zalrerio.madcat.model;

import android.util.Log;

import com.zalrerio.madcat.util.SelectorSettings;

public class ImageItem {
    private static final String TAG = "ImageItem";
    public String name;
    public String path;
    public long time;

    public ImageItem(String name, String path, long time) {
        this.name = name;
        this.path = path;
        this.time = time;
    }

    public boolean isCamera() {
        return path.equals(SelectorSettings.CAMERA_ITEM_PATH);

    }

    /**
     * Two items are equal when their paths match ignoring case, so "/a/B.jpg" equals "/A/b.JPG";
     * an object of another type logs the cast failure and falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            ImageItem other = (ImageItem) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            Log.e(TAG, "equals: " + Log.getStackTraceString(e));
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", time=" + time +
                '}';
    }


}
