/*
 * Inflates the shared selection card layout and looks up its title, description, image and action
 * views. The normal typeface is applied to each text view that is found. The fields are
 * package-private so CardSelectionAdapter fills them directly. cardAction is null when the layout
 * has no view with that id, which the adapter checks before use.
 */
package com.zalnenor.android.ui.selection.utils;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class CardViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = CardViewHolder.class.getSimpleName();
    TextView cardTitle;
    TextView cardDescription;
    ImageView cardImage;
    ImageView cardAction;

    public CardViewHolder(LayoutInflater inflater, ViewGroup parent, int fragmentType) {
        super(inflater.inflate(R.layout.layout_selection_card, parent, false));

        cardTitle = itemView.findViewById(R.id.card_title);
        if (cardTitle != null) {
            TypefaceUtils.setTypeFace(cardTitle, Typeface.NORMAL);
        }
        cardDescription = itemView.findViewById(R.id.card_description);
        if (cardDescription != null) {
            TypefaceUtils.setTypeFace(cardDescription, Typeface.NORMAL);
        }

        cardImage = itemView.findViewById(R.id.card_image);
        cardAction = itemView.findViewById(R.id.card_action);

    }
}
