/*
 * Expandable list adapter for floor map entries: group headers come from a list of items, and each
 * group's children are found in a map keyed by that header's label. Child rows show an icon whose
 * click is passed, with the group and child positions, to the OnChildIconClickListener given at
 * construction. Group rows can split a hyphenated label across up to three text views when the
 * enable_line_break_feature resource is true. Header and child data can be swapped through the
 * setters, which leave redrawing to the caller.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.List;
import java.util.Map;

public class MapExpandableListAdapter extends BaseExpandableListAdapter implements IConstants {

    /**
     * Tag for showing logs purpose
     */
    public static final String TAG = "MapExpandableListAdapter -";
    private Context mContext;
    private List<FloorListItem> mListDataHeader;
    /**
     * Keyed by header label, so two headers with equal labels share one child list, and a header
     * whose label has no entry has no children.
     */
    private Map<String, List<FloorListItem>> mListDataChild;
    private OnChildIconClickListener mChildIconClickListener;

    /**
     * constructor
     *
     * @param context
     * @param listDataHeader
     * @param listChildData
     * @param mapListener
     */
    public MapExpandableListAdapter(Context context,
                                    List<FloorListItem> listDataHeader,
                                    Map<String, List<FloorListItem>> listChildData,
                                    OnChildIconClickListener mapListener) {
        mContext = context;
        mListDataHeader = listDataHeader;
        mListDataChild = listChildData;
        mChildIconClickListener = mapListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the header's label first, then the child; getChildrenCount returns zero for a
        // label with no entry, so the list does not ask for children of such a group.
        return this.mListDataChild
                .get(this.mListDataHeader.get(groupPosition)
                        .getMenuItemLabel()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final SimpleListItem childItem = (SimpleListItem) getChild(groupPosition,
                childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.map_list_row, null);
        }

        ImageView transcriptIcon = convertView
                .findViewById(R.id.map_list_transcript);
        transcriptIcon.setImageResource(childItem.getMenuItemIconId());

        // A new listener is attached on every bind, so a recycled row reports the positions of the
        // child it now shows, not of the one it was inflated for.
        transcriptIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mChildIconClickListener.onChildIconClicked(groupPosition, childPosition);
            }
        });
        TextView roomName = convertView
                .findViewById(R.id.map_list_child_label);
        TypefaceUtils.setTypeFace(roomName, Typeface.NORMAL);
        roomName.setText(childItem.getMenuItemLabel());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<FloorListItem> list = mListDataChild.get(mListDataHeader.get(groupPosition)
                .getMenuItemLabel());
        return (list != null ? list.size() : 0);

    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String[] labelParts = null;

        SimpleListItem groupItem = (SimpleListItem) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.maps_list_item, null);
        }

        // With the flag off, labelParts stays null and the whole label goes into the heading.
        if (mContext.getResources().getBoolean(R.bool.enable_line_break_feature)) {
            if (!TextUtils.isEmpty(groupItem.getMenuItemLabel())) {
                // For example, "Ground-Hall-East" yields three parts; "Ground-" yields one, since
                // split drops trailing empty strings; and "-" yields none.
                labelParts = groupItem.getMenuItemLabel().split("-");
            }
        }


        TextView tvHeadingLabel = convertView
                .findViewById(R.id.map_heading_label);
        TypefaceUtils.setTypeFace(tvHeadingLabel, Typeface.BOLD);
        // The expand or collapse icon sits left of the heading and follows isExpanded on each
        // call.
        tvHeadingLabel.setCompoundDrawablesWithIntrinsicBounds((isExpanded ? R.drawable.icon_collapse : R.drawable.icon_expand), 0, 0, 0);


        TextView tvHeadingTitle = convertView.findViewById(R.id.map_heading_title);
        TypefaceUtils.setTypeFace(tvHeadingTitle, Typeface.NORMAL);


        TextView tvHeadingSubTitle = convertView.findViewById(R.id.map_heading_subtitle);
        TypefaceUtils.setTypeFace(tvHeadingSubTitle, Typeface.NORMAL);


        // Every branch sets both extra views' visibility, since a recycled row may still show them
        // from another group. Three parts fill label, title and subtitle, with any further parts
        // ignored; two hide the subtitle; one shows only the label; zero parts, as for "-", fall
        // back to the full label.
        if (labelParts != null) {
            if (labelParts.length >= 3) {
                tvHeadingLabel.setText(labelParts[0]);
                tvHeadingTitle.setVisibility(View.VISIBLE);
                tvHeadingTitle.setText(labelParts[1]);

                tvHeadingSubTitle.setVisibility(View.VISIBLE);
                tvHeadingSubTitle.setText(labelParts[2]);
            } else if (labelParts.length >= 2) {
                tvHeadingLabel.setText(labelParts[0]);
                tvHeadingTitle.setVisibility(View.VISIBLE);
                tvHeadingTitle.setText(labelParts[1]);
                tvHeadingSubTitle.setVisibility(View.GONE);
            } else if (labelParts.length >= 1) {
                tvHeadingLabel.setText(labelParts[0]);
                tvHeadingTitle.setVisibility(View.GONE);
                tvHeadingSubTitle.setVisibility(View.GONE);
            } else {
                tvHeadingLabel.setText(groupItem.getMenuItemLabel());
                tvHeadingTitle.setVisibility(View.GONE);
                tvHeadingSubTitle.setVisibility(View.GONE);
            }
        } else {
            tvHeadingLabel.setText(groupItem.getMenuItemLabel());
            tvHeadingTitle.setVisibility(View.GONE);
            tvHeadingSubTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
     */
    public void setListDataChild(Map<String, List<FloorListItem>> listDataChild) {
        this.mListDataChild = listDataChild;
    }

    /**
     * The caller must notify the list afterwards, and children are still found by the new headers'
     * labels in the current map.
     */
    public void setListDataHeader(List<FloorListItem> listDataHeader) {
        this.mListDataHeader = listDataHeader;
    }

}
