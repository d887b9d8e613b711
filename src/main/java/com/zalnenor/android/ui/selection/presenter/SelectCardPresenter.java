/*
 * Builds the mansion, language or tour card screens. It asks a SelectionModel, created here from
 * the Context, for the cards a Bundle describes, then hands them to the view together with the
 * Bundle's "fragment_type" int.
 */
package com.zalnenor.android.ui.selection.presenter;

import android.content.Context;
import android.os.Bundle;

import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionModel;
import com.zalnenor.android.ui.selection.model.SelectionModelImpl;
import com.zalnenor.android.ui.selection.view.SelectionViewable;

public class SelectCardPresenter implements SelectCardPresentable, SelectionConstants {

    private final SelectionModel selectionModel;
    private final SelectionViewable selectionViewable;

    public SelectCardPresenter(Context context, SelectionViewable selectionView) {

        this.selectionViewable = selectionView;
        selectionModel = new SelectionModelImpl(context);
    }

    /**
     * A null Bundle is ignored, so nothing is displayed. Otherwise the view gets the card items
     * and a screen type that is 0 when "fragment_type" is absent.
     */
    public void initializeSelectionView(Bundle arguments) {
        if (arguments != null) {
            selectionViewable.displaySelectionView(selectionModel.getSelectionCardItems(arguments), arguments.getInt("fragment_type"));
        }
    }

    /**
     * Mirrors initialization but goes to the view's update path, so an already shown list is
     * refreshed.
     */
    public void updateSelectionView(Bundle arguments) {
        if (arguments != null) {
            selectionViewable.updateSelectionView(selectionModel.getSelectionCardItems(arguments), arguments.getInt("fragment_type"));
        }
    }

    /**
     * Unlike the two methods above, args is passed to the model without a null check.
     */
    public String getHeaderText(Bundle args) {
        return selectionModel.getSelectionHeaderText(args);
    }
}
