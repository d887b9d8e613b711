package com.belritix.smartmansions.ui;

import com.belritix.smartmansions.tools.TourState;

/**
 * What to do when the button that a right swipe shows is tapped.
 */
public interface SwipeControllerActions {

    /**
     * @param position the adapter position of the swiped row
     * @param state the row's tour state when the button was tapped
     */
    void onRightClicked(int position, TourState state);
}
