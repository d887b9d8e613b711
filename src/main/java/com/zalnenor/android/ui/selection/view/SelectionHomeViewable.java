/*
 * Lists the calls a presenter makes on the selection home screen: attach the side menu, show the
 * mansion, language or tour step, ask for a password, or open a tour. Each display call takes a
 * flag that decides whether the step is added to the back stack.
 */
package com.zalnenor.android.ui.selection.view;

import com.zalnenor.android.ui.selection.model.SelectionCardItem;

public interface SelectionHomeViewable {
    void attachSlidingMenuFragment();

    void displaySelectMansionFragment(boolean shouldAddToBackStack);

    void displaySelectLanguageFragment(String mansionId, String mansionDisplayName, boolean shouldAddToBackStack);

    void displaySelectTourFragment(String mansionId, String mansionDisplayName,
                                   String languageValue, String languageDisplayName, boolean shouldAddToBackStack);

    void displayAuthenticationDialog(SelectionCardItem itemClicked,
                                     String[] arrPPLangPassword);

    void visitSelectedTour(SelectionCardItem cardItem);

    void visitSelectedTour(SelectionCardItem cardItem, boolean shouldAutoPlayAudio);
}
