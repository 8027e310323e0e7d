package com.valmebex.hotshots.util;

import android.view.ViewGroup;

/**
 * Helpers for the children of a ViewGroup.
 */
public class ViewGroupUtilities {

    /**
     * Gives each direct child of the group the same visibility.
     */
    public static void setViewGroupChildrenVisibility(ViewGroup viewGroup, int visibility) {
        // Only direct children change; a grandchild keeps its own setting, though it is hidden
        // along with its parent.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setVisibility(visibility);
        }
    }
}
