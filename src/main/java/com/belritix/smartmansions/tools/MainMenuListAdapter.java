/*
 * Menu list adapter that keeps every added item but shows only those whose visibility callback
 * currently allows them. Items are added with add, then refresh rebuilds the visible subset and
 * notifies the list; list positions, ids and enabled state all index into that subset. Each item
 * asks its SlidingMenuItemInterface about visibility and enabled state by item id, and an item
 * without one is always shown and enabled.
 */
package com.belritix.smartmansions.tools;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.Vector;

public class MainMenuListAdapter extends BaseAdapter {


    /***
     * Tag for showing logs purpose
     */
    public static final String TAG = "MainMenuListAdapter -";
    /**
     * Every item in insertion order, hidden ones included; getCount and getItem never read this
     * directly.
     */
    protected ArrayList<SlidingMenuItem> mItems = new ArrayList<>();
    /**
     * Visible subset rebuilt by refresh; list positions map onto this, not onto mItems.
     */
    protected Vector<SlidingMenuItem> mVisibleItems = new Vector<>();
    protected LayoutInflater mInflater;

    public MainMenuListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    /**
     * Visibility is sampled here, so an item whose callback changes its answer stays shown or
     * hidden until the next refresh. Must be called after add for new items to appear.
     */
    public void refresh() {
        mVisibleItems.clear();

        for (int i = 0; i < mItems.size(); i++) {
            SlidingMenuItem item = mItems.get(i);

            if (item.isVisible()) {
                mVisibleItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVisibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null rather than throwing; getItemId then reports -1 and
        // isEnabled treats the row as enabled.
        return position < getCount() ? mVisibleItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        SlidingMenuItem item = (SlidingMenuItem) getItem(position);
        return item != null ? item.getItemId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A recycled row without a tag is inflated anew, since the cast below needs a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();

            // Inflated without a parent, so the row root's layout parameters are not applied by
            // the list.
            convertView = mInflater.inflate(R.layout.main_menu_row, null);

            viewHolder.setIcon(convertView
                    .findViewById(R.id.menu_item_icon));
            viewHolder.setTitle(convertView
                    .findViewById(R.id.menu_item_label));

            // The typeface is set only when the row is created; recycled rows keep it.
            TypefaceUtils.setTypeFace(viewHolder.getTitle(), Typeface.NORMAL);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SlidingMenuItem item = (SlidingMenuItem) getItem(position);
        if (item != null) {

            viewHolder.getTitle().setText(item.getTitleText());
            viewHolder.getIcon().setImageResource(item.getIconId());
        }

        return convertView;
    }

    public void add(int itemId, String titleText, int iconId, SlidingMenuItemInterface itemVisibility) {
        add(new SlidingMenuItem(itemId, titleText, iconId, itemVisibility));
    }

    /**
     * Does not refresh or notify; the item stays off screen until refresh runs.
     */
    public void add(SlidingMenuItem item) {
        mItems.add(item);
    }

    @Override
    public boolean isEnabled(int position) {
        SlidingMenuItem item = (SlidingMenuItem) getItem(position);
        return item != null ? item.isEnabled() : true;
    }

    /**
     * Supplied per item and queried with that item's id on each refresh and on each isEnabled
     * call.
     */
    public interface SlidingMenuItemInterface {
        boolean isMenuItemVisible(int itemId);

        boolean isMenuItemEnabled(int itemId);
    }

    public class SlidingMenuItem {

        private String mText = "";
        private int mItemId;
        private int mIconId;
        protected SlidingMenuItemInterface mItemVisibility;

        public SlidingMenuItem(int itemId, String titleText, int iconId, SlidingMenuItemInterface itemVisibility) {
            setItemId(itemId);
            setTitleText(titleText);
            setIconId(iconId);

            mItemVisibility = itemVisibility;
        }

        protected int getItemId() {
            return mItemId;
        }

        protected void setItemId(int itemId) {
            mItemId = itemId;
        }

        public boolean isVisible() {
            return mItemVisibility != null ? mItemVisibility.isMenuItemVisible(getItemId()) : true;
        }

        public boolean isEnabled() {
            return mItemVisibility != null ? mItemVisibility.isMenuItemEnabled(getItemId()) : true;
        }

        public int getIconId() {
            return mIconId;
        }

        public void setIconId(int iconId) {
            mIconId = iconId;
        }

        public String getTitleText() {
            return mText;
        }

        public void setTitleText(String text) {
            mText = text;
        }


    }

    /**
     * A ViewHolder class for holding views objects on this class only.
     */
    public class ViewHolder {
        public ImageView mIcon;
        private TextView mTitle;

        public TextView getTitle() {
            return mTitle;
        }

        public void setTitle(TextView title) {
            mTitle = title;
        }

        public ImageView getIcon() {
            return mIcon;
        }

        public void setIcon(ImageView icon) {
            mIcon = icon;
        }
    }

}
