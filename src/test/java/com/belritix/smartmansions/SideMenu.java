package com.belritix.smartmansions;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of a screen, as a user sees and taps it.
 */
public final class SideMenu {
    private final ListView mList;

    public SideMenu(Activity screen) {
        // The menu is the ListFragment tagged "mainMenuFragment"; the screen must be a
        // FragmentActivity that holds it.
        ListFragment menu = (ListFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("mainMenuFragment");
        mList = menu.getListView();
    }

    /**
     * Opens the menu of a screen with its menu button, as a user does.
     */
    public static SideMenu open(Activity screen) {
        SideMenu menu = new SideMenu(screen);
        // On a menu already shown, open() clicks nothing.
        if (!menu.isShown()) {
            screen.findViewById(R.id.action_bar_menu_button).performClick();
        }
        return menu;
    }

    /**
     * @return true while the menu is on screen
     */
    public boolean isShown() {
        return mList.isShown();
    }

    /**
     * @return the labels of the rows, in order
     */
    public List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Rows come from the adapter, not the list's children, so rows scrolled out of view count
        // too.
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            labels.add(label(row(i)));
        }
        return labels;
    }

    /**
     * @return the row with this label
     */
    public View row(String label) {
        return row(labels().indexOf(label));
    }

    /**
     * Taps the row with this label.
     */
    public void tap(String label) {
        int position = labels().indexOf(label);
        if (position < 0) {
            throw new AssertionError("no row " + label + " in " + labels());
        }
        // performItemClick runs the list's item click listener, as a finger's tap would.
        mList.performItemClick(row(position), position, mList.getAdapter().getItemId(position));
    }

    private View row(int position) {
        ListAdapter adapter = mList.getAdapter();
        // With a null convertView the adapter builds a fresh row, not the one on screen.
        return adapter.getView(position, null, mList);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.menu_item_label)).getText().toString();
    }
}
