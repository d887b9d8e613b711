package com.zalnenor.android.ui.selection.presenter;

import android.os.Bundle;

/**
 * Presenter contract for one selection card screen; the Bundle carries the screen type and
 * whatever the model needs to build the cards.
 */
public interface SelectCardPresentable {

    /**
     * Perform any initialization logic required.
     */
    void initializeSelectionView(Bundle arguments);

    /**
     * Called Once the data changes, and the view needs to handle the UI changes.
     *
     * @param arguments
     */
    void updateSelectionView(Bundle arguments);

    /**
     * Gets the header text for selection cards based on the screen type which can be either - mansion/language/tour
     *
     * @param arguments
     */
    String getHeaderText(Bundle arguments);
}
