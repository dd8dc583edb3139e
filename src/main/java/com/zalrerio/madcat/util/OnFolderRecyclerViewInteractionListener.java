package com.zalrerio.madcat.util;

import com.zalrerio.madcat.model.FolderItem;

/**
 * Callback for clicks on folder items in a RecyclerView.
 */
public interface OnFolderRecyclerViewInteractionListener {
    /**
     * Called when the user clicks on a folder item.
     *
     * @param item   Item that is clicked by user.
     */
    void onFolderItemInteraction(FolderItem item);
}
