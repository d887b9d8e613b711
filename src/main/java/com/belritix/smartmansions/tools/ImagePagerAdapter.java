/*
 * Pager adapter that builds one ImageDetailFragment per room, passing each page its room,
 * position, total, tour type, mansion name and neighbouring room numbers. Fragments the pager
 * instantiates are recorded by position until destroyed, so getCachedItem can reach a live page.
 */
package com.belritix.smartmansions.tools;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Taken once from the list in the constructor, so a null list yields zero pages and later
     * changes to the list do not alter the page count.
     */
    private final int mRoomCount;
    private int mTourType;
    private List<TMansionRoom> mRoomList;
    private SparseArray<ImageDetailFragment> mFragmentsHeld = new SparseArray<>();
    private String mMansionName;

    public ImagePagerAdapter(FragmentManager fm, List<TMansionRoom> roomList,
                             int tourType, String mansionName) {
        super(fm);
        this.mTourType = tourType;
        this.mRoomList = roomList;
        mMansionName = mansionName;
        if (mRoomList != null) {
            mRoomCount = mRoomList.size();
        } else {
            mRoomCount = 0;
        }
    }

    @Override
    public int getCount() {
        return mRoomCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof ImageDetailFragment) {
            // Recording here rather than in getItem also catches fragments that super returns from
            // its own store without calling getItem.
            mFragmentsHeld.append(position, (ImageDetailFragment) fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        String nextRoomNumber = "";
        String prevRoomNumber = "";
        // Ends get an empty string: with three rooms, page 0 gets no previous number and room 1's
        // number as next, and page 2 gets room 1's number as previous and no next.
        if (position > 0) {
            prevRoomNumber = mRoomList.get(position - 1).getRoomNumber();
        }
        if (position < mRoomCount - 1) {
            nextRoomNumber = mRoomList.get(position + 1).getRoomNumber();
        }

        return ImageDetailFragment.newInstance(mRoomList.get(position),
                position, mRoomCount, mTourType, nextRoomNumber, prevRoomNumber, mMansionName);
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Dropped so getCachedItem returns null once the pager destroys the page.
        mFragmentsHeld.delete(position);
        super.destroyItem(container, position, object);
    }

    public ImageDetailFragment getCachedItem(int position) {
        return mFragmentsHeld.get(position, null);
    }
}
