package com.zalrerio.madcat.util;

/**
 * What the image selector reads: its intent extras' keys and their defaults.
 */
public class SelectorSettings {

    public static final String SELECTOR_MAX_IMAGE_NUMBER = "selector_max_image_number";
    public static int mMaxImageNumber = 5;

    public static final String SELECTOR_SHOW_CAMERA = "selector_show_camera";
    public static boolean isShowCamera = false;

    public static final String SELECTOR_INITIAL_SELECTED_LIST = "selector_initial_selected_list";

    public static final String SELECTOR_RESULTS = "selector_results";

    /**
     * The path of the grid's camera item; ImageItem.isCamera recognises it.
     */
    public static final String CAMERA_ITEM_PATH = "/CAMERA/CAMERA";
}
