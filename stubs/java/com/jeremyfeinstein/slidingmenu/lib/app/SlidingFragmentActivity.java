package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's activity (com.jeremyfeinstein.slidingmenu, which no
 * registry here serves), on androidx's FragmentActivity. Its window content is a
 * {@link SlidingMenu}: what {@link #setContentView(int)} sets goes above, and what
 * {@link #setBehindContentView(int)} sets is the menu behind it. The menu goes into the window
 * with the first setContentView, so window features may still be requested before that.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Here no menu is needed; the library throws after onCreate without one.
        mSlidingMenu.setContent(layoutResID);
        if (mSlidingMenu.getParent() == null) {
            super.setContentView(mSlidingMenu);
        }
    }

    /**
     * Inflates the layout of the menu behind the content, replacing any menu set before.
     */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
