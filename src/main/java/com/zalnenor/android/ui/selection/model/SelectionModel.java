package com.zalnenor.android.ui.selection.model;

import android.os.Bundle;

import java.util.List;

/**
 * Builds the card lists and header text for the mansion, language and tour selection screens.
 */
public interface SelectionModel {

    /**
     * Gets the list of card items for selection screen within a bundle.
     * List can be of type mansion, language or tour
     * @param args arguments containing all information passed to the fragment.
     */
    public List<SelectionCardItem> getSelectionCardItems(Bundle args);

    /**
     * Gets selection screen page heading text
     * @param args arguments containing all information passed to the fragment
     * @return page heading text
     */
    public String getSelectionHeaderText(Bundle args);
}
