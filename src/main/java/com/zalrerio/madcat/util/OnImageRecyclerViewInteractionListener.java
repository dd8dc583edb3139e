package com.zalrerio.madcat.util;

import com.zalrerio.madcat.model.ImageItem;

/**
 * Callback for clicks on image items in a RecyclerView.
 */
public interface OnImageRecyclerViewInteractionListener {
    /**
     * Called when the user clicks on an image item.
     *
     * @param item   Item that is clicked by user.
     */
    void onImageItemInteraction(ImageItem item);
}
