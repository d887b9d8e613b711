package com.belritix.smartmansions.tools;

/**
 * An interface which will be used in {@link MapExpandableListAdapter} to handle child-icon click event
 */
public interface OnChildIconClickListener {
    /**
     * Called with the group and child positions of the row whose icon was tapped.
     */
    void onChildIconClicked(int groupPos, int childPos);
}
