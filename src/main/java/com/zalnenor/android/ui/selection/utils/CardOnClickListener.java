/*
 * Callbacks from the card list: a tap on a whole card arrives with its screen type, a tap on a
 * card's action button with its action id.
 */
package com.zalnenor.android.ui.selection.utils;

import com.zalnenor.android.ui.selection.model.SelectionCardItem;

public interface CardOnClickListener {

    void onCardItemClick(SelectionCardItem selectionResult, int screenType);

    void onCardActionItemClick(SelectionCardItem selectionResult, int actionType);

}
