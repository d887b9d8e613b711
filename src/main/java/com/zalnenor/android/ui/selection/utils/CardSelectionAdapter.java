/*
 * Feeds a RecyclerView with selection cards for one screen type fixed at construction: 1 gives
 * tour cards, 2 language cards, and any other value mansion cards. Each bound row shows the card
 * image and its text, hiding text views whose value is empty, and reports a card tap to
 * CardOnClickListener along with the screen type. On tour cards, the action button's icon and
 * content description depend on the licence and on whether the content path exists in assets. Its
 * click handler reads that description back to pick action id 100, 101 or 102. updateAdapterData
 * swaps in a new list.
 */
package com.zalnenor.android.ui.selection.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;

import java.util.List;

public class CardSelectionAdapter extends RecyclerView.Adapter<CardViewHolder> implements SelectionConstants {

    private static final String TAG = CardSelectionAdapter.class.getSimpleName();
    /**
     * May be null; getItemCount then reports 0 and binding does nothing.
     */
    private List<SelectionCardItem> selectionCardItems;
    private CardOnClickListener cardOnClickListener;
    /**
     * Fixed for the adapter's lifetime and passed to every view holder and card click callback.
     */
    private int fragmentType;
    private Resources resources;
    private AssetManagerUtil assetManagerUtil;

    public CardSelectionAdapter(Context context, CardOnClickListener cardOnClickListener, int fragmentType, List<SelectionCardItem> cards) {

        this.cardOnClickListener = cardOnClickListener;
        this.fragmentType = fragmentType;
        this.selectionCardItems = cards;
        resources = context.getResources();
        assetManagerUtil = new AssetManagerUtil(context);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored: every row uses the same layout, and fragmentType is handed to the
        // holder.
        return new CardViewHolder(inflater, parent, fragmentType);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        // For a null or empty list, or a null entry, binding returns early without resetting
        // anything, so the holder keeps whatever it showed before.
        if (selectionCardItems == null || selectionCardItems.isEmpty()) {
            return;
        }

        final SelectionCardItem cardItem = selectionCardItems.get(position);
        if (cardItem == null) {
            return;
        }

        // The image is set for every screen type before the type-specific text is filled in.
        holder.cardImage.setImageResource(cardItem.getCardImageResId());
        populateCardProperties(holder, cardItem, fragmentType);

        // A new listener is installed on every bind, capturing the item at this position and
        // replacing the one from the holder's earlier use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardOnClickListener != null) {
                    cardOnClickListener.onCardItemClick(cardItem, fragmentType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (selectionCardItems != null ? selectionCardItems.size() : 0);
    }

    /**
     * Adds card properties to the cardViewHolder based on the type of card from the selectionCardItem
     *
     * @param holder
     * @param selectionCardItem
     * @param fragmentType
     */
    private void populateCardProperties(CardViewHolder holder, SelectionCardItem selectionCardItem, int fragmentType) {

        // Example: an adapter built with fragmentType 2 fills language cards, while 3, or any
        // value other than 1 and 2, falls to the mansion case.
        switch (fragmentType) {
            case 1:
                populateTourCard(holder, selectionCardItem);
                break;
            case 2:
                populateLanguageCard(holder, selectionCardItem);
                break;
            default:
                populateMansionCard(holder, selectionCardItem);
                break;
        }

    }

    public SelectionCardItem getSelectionCardItemForPosition(int position) {
        // Returns null only when there is no list; a position outside the list makes List.get
        // throw.
        return ((selectionCardItems != null) ? selectionCardItems.get(position) : null);
    }

    /**
     * The new list is taken; an old list other than the new one is cleared first.
     */
    public void updateAdapterData(List<SelectionCardItem> selectionCardItems) {
        // Clearing empties the old list object itself, so any caller still holding it sees it
        // empty afterwards. notifyDataSetChanged then rebinds every row.
        if (this.selectionCardItems != null && this.selectionCardItems != selectionCardItems) {
            this.selectionCardItems.clear();
        }
        this.selectionCardItems = selectionCardItems;
        notifyDataSetChanged();
    }

    /**
     * Populates the Mansion card with data
     *
     * @param holder
     * @param selectionCardItem
     */
    private void populateMansionCard(CardViewHolder holder, SelectionCardItem selectionCardItem) {
        //Set Title
        if (!TextUtils.isEmpty(selectionCardItem.getCardTitle())) {
            // Mansion cards use the generic card title and description. Either view is hidden when
            // its text is null or empty.
            holder.cardTitle.setText(selectionCardItem.getCardTitle());
            holder.cardTitle.setVisibility(View.VISIBLE);
        } else {
            holder.cardTitle.setVisibility(View.GONE);
        }

        //Set Description
        if (!TextUtils.isEmpty(selectionCardItem.getCardDescription())) {
            holder.cardDescription.setText(selectionCardItem.getCardDescription());
            holder.cardDescription.setVisibility(View.VISIBLE);
        } else {
            holder.cardDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the Tour card with data
     *
     * @param holder
     * @param cardItem
     */
    private void populateTourCard(CardViewHolder holder, final SelectionCardItem cardItem) {
        //Set Title
        if (!TextUtils.isEmpty(cardItem.getTourDisplayName())) {
            // Tour cards take their text from the tour display name and tour description instead
            // of the generic card title and description.
            holder.cardTitle.setText(cardItem.getTourDisplayName());
            holder.cardTitle.setVisibility(View.VISIBLE);
        } else {
            holder.cardTitle.setVisibility(View.GONE);
        }

        //Set Description
        if (!TextUtils.isEmpty(cardItem.getTourDescription())) {
            holder.cardDescription.setText(cardItem.getTourDescription());
            holder.cardDescription.setVisibility(View.VISIBLE);
        } else {
            holder.cardDescription.setVisibility(View.GONE);
        }

        //Set Action Button behaviour
        if (holder.cardAction != null) {
            // Runs only when the layout has an action view. Whether the content path exists in
            // assets decides between the start and download icons, but only for licensed tours.
            // Unlicensed tours show the item's own fee icon whatever the assets hold.
            boolean isAvailable = assetManagerUtil.exists(cardItem.getContentPath());

            if (cardItem.isLicenceAvailable()) {
                if (isAvailable) {
                    // Tour type 1 gets the demo icon and any other type the start icon. Both share
                    // the downloaded description, and so the same action, 101.
                    int iconResId = (cardItem.getTourType() == 1) ? R.drawable.icon_demo_tour : R.drawable.icon_start_tour;
                    holder.cardAction.setBackgroundResource(iconResId);
                    holder.cardAction.setContentDescription(resources.getString(R.string.downloaded_button_text));
                } else {
                    holder.cardAction.setBackgroundResource(R.drawable.icon_download_tour);
                    holder.cardAction.setContentDescription(resources.getString(R.string.download_button_text));
                }
            } else {
                holder.cardAction.setBackgroundResource(cardItem.getLicenceFeeIconId());
                holder.cardAction.setContentDescription(resources.getString(R.string.purchase_button_text));
            }

            // The content description set above acts as the button's state. On click it is
            // compared with three string resources: downloaded maps to 101, purchase to 102 and
            // download to 100. For example, a licensed tour whose content is missing gets the
            // download description, so a tap sends 100. If two of these strings were equal, the
            // earlier branch would win.
            holder.cardAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TextUtils.equals(resources.getString(R.string.downloaded_button_text), holder.cardAction.getContentDescription())) {
                        onActionItemClicked(cardItem, 101);
                    } else if (TextUtils.equals(resources.getString(R.string.purchase_button_text), holder.cardAction.getContentDescription())) {
                        onActionItemClicked(cardItem, 102);
                    } else if (TextUtils.equals(resources.getString(R.string.download_button_text), holder.cardAction.getContentDescription())) {
                        onActionItemClicked(cardItem, 100);
                    } else {
                        // Reached only when the description matches none of the three strings.
                        FileLog.d(TAG, "cardAction button clicked but there is no available action for this click");
                    }
                }
            });

        }

    }

    private void onActionItemClicked(SelectionCardItem cardItem, int actionId) {
        // With a null listener the tap is only logged.
        FileLog.d(TAG, "onActionItemClicked for action " + actionId);
        if (cardOnClickListener != null) {
            cardOnClickListener.onCardActionItemClick(cardItem, actionId);
        }
    }

    /**
     * Populates the Language card with data
     *
     * @param holder
     * @param selectionCardItem
     */
    private void populateLanguageCard(CardViewHolder holder, SelectionCardItem selectionCardItem) {
        //Set Title
        if (!TextUtils.isEmpty(selectionCardItem.getLanguageId())) {
            // Language cards show the language id itself as their title.
            holder.cardTitle.setText(selectionCardItem.getLanguageId());
            holder.cardTitle.setVisibility(View.VISIBLE);
        } else {
            holder.cardTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(selectionCardItem.getLanguageDescription())) {
            holder.cardDescription.setText(selectionCardItem.getLanguageDescription());
            holder.cardDescription.setVisibility(View.VISIBLE);
        } else {
            holder.cardDescription.setVisibility(View.GONE);
        }
    }
}
