package com.belritix.smartmansions.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;

/**
 * Row adapter for floor room lists; rows show an icon, a label and an extra label, all from
 * FloorListItem.
 */
public class FloorMapListAdapter extends ArrayAdapter<FloorListItem> {

    /**
     * Some constants, Tag for Log purpose
     */
    public static final String TAG = "FloorMapListAdapter :-";
    private Context mContext;
    private ArrayList<FloorListItem> mListData;
    private ViewHolder mViewHolder;
    private SimpleListItem mListItem;

    public FloorMapListAdapter(Context context, int layoutResourceId,
                               ArrayList<FloorListItem> listData) {
        super(context, layoutResourceId, listData);
        mContext = context;
        mListData = listData;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The current item is kept in a field, so getView is not reentrant and onDestroy clears
        // whatever row was bound last.
        mListItem = mListData.get(position);
        // A new holder is built on every call but only kept when a view is inflated; a recycled
        // view replaces it with its own tag.
        mViewHolder = new ViewHolder();

        if (view == null) {

            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater
                    .inflate(R.layout.floor_map_room_list_item, parent, false);

            mViewHolder.mRoomStatusIcon = view
                    .findViewById(R.id.floor_list_item_icon);

            mViewHolder.mRoomDetailsTitle = view
                    .findViewById(R.id.floor_list_item_label);
            mViewHolder.mRoomExtraDetailsTitle = view
                    .findViewById(R.id.floor_list_item_extra_label);

            // The holder travels with the view as its tag, so recycled views skip the findViewById
            // lookups.
            view.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        mViewHolder.mRoomStatusIcon
                .setImageResource(mListItem.getMenuItemIconId());
        mViewHolder.mRoomDetailsTitle.setText(mListItem.getMenuItemLabel());

        TypefaceUtils.setTypeFace(mViewHolder.mRoomDetailsTitle, Typeface.NORMAL);

        mViewHolder.mRoomExtraDetailsTitle.setText(mListItem.getExtraItemLabel());
        TypefaceUtils.setTypeFace(mViewHolder.mRoomExtraDetailsTitle, Typeface.NORMAL);

        return view;
    }

    @Override
    public int getCount() {
        // After onDestroy nulls the list this reports zero rows, so the list view stops asking
        // getView for items.
        return (mListData != null ? mListData.size() : 0);
    }

    /**
     * This method is used to clean up all local objects
     */
    public void onDestroy() {
        // Both fields are dropped so the adapter no longer holds the item data; later getView
        // calls would fail on the null list.
        if (mListItem != null) {
            mListItem = null;
        }

        if (mListData != null) {
            mListData = null;
        }
    }

    /**
     * A ViewHolder class is used in this class.
     */
    static class ViewHolder {
        ImageView mRoomStatusIcon;
        TextView mRoomDetailsTitle, mRoomExtraDetailsTitle;
        int position;
    }

}
