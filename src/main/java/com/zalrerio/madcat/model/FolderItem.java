package com.zalrerio.madcat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of device images for the image selector; its cover is its newest image.
 */
public class FolderItem {

    public String name;
    public String path;
    public String coverImagePath;
    public List<ImageItem> mediaItems = new ArrayList<>();

    public FolderItem(String name, String path, String coverImagePath) {
        this.name = name;
        this.path = path;
        this.coverImagePath = coverImagePath;
    }
}
