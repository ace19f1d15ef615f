package com.telteno.mobile.sync.groupedgrid;

/**
 * The screen a GroupedGridFragment shows, passed as "extra_grid_type".
 */
public enum GridType {
    HOME,
    SINGLE_FILETYPE_VIEW,
    FOLDER_NAVIGATION_VIEW,
    COLLECTIONS_ROOT_VIEW,
    COLLECTION_ITEMS_VIEW,
    COLLABORATIONS_ROOT_VIEW,
    COLLABORATION_ITEMS_VIEW,
    SEARCH_RESULTS
}
