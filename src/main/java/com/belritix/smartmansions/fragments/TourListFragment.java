/*
 * Shows the rooms of one tour as an expandable list grouped by floor, lets the hosting
 * TourMapActivity filter it by search, and answers taps by handing a result back to that activity.
 * onCreate reads the arguments, then onViewCreated loads the tour's rooms, builds listHeaderData
 * and listChildData through prepareListData, and gives both to the adapter. The search callback
 * and the back button rebuild those two collections and push them to the adapter again. Tapping a
 * room returns its tour position and finishes the activity. Tapping its icon opens the transcript
 * popup. On a demo tour (type 1), stops marked "No" open a buy prompt instead.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.tools.MapExpandableListAdapter;
import com.belritix.smartmansions.tools.OnChildIconClickListener;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tour List Fragment
 */
public class TourListFragment extends Fragment implements
        OnChildIconClickListener, TourMapActivity.SearchExecuted {

    private static final String TAG = "TourListFragment";

    /**
     * Tour name used to look the tour up, either in the user's rides or in the mansion's tours.
     */
    private String mTourName;

    private String mMansionId;

    /**
     * Index in the tour of the current stop; a child whose tour index equals it gets the
     * current-audio icon instead of the transcript icon.
     */
    private int mRoomPosition;

    private String mFloorName;

    /**
     * Floor headers in display order; the label of the header at a group position is the key into
     * listChildData for that group's children.
     */
    List<FloorListItem> listHeaderData;

    /**
     * Children per floor key, so a group position resolves to its child list through the header
     * label.
     */
    HashMap<String, List<FloorListItem>> listChildData;

    // 1 marks a demo tour whose unavailable stops are locked
    private int mTourType = 0;

    /**
     * Rooms of the tour in tour order; null when no tour was found, which leaves the list empty.
     */
    private ArrayList<TMansionRoom> roomArrayList;

    private Button mBackButton;

    /**
     * Set in onViewCreated; goToRoom skips its work while it is still null.
     */
    private Activity mContext;

    private LinearLayout mEmptyView;

    private ExpandableListView mExpListView;

    private MapExpandableListAdapter mListAdapter;

    /**
     * Gates transcript opening: showTranscript clears it before launching the popup, so further
     * icon taps are ignored until onResume sets it again.
     */
    private boolean visitTranscript;

    /**
     * Taken from the "nav_from_ride" argument; asks for the choose-stop message on resume and adds
     * the navigation flag to the room result.
     */
    private boolean showMessage;

    // Set once the navigation message has been posted, so later resumes do not show it again.
    private boolean messageShown;

    /**
     * Created with the fragment, so the delayed navigation message runs on that thread's looper.
     */
    private final Handler mActivityHandler = new Handler();

    public TourListFragment() {

    }

    public TourListFragment(String mansionId, String tourName,
            int roomPosition, String floorName, int tourType,
            boolean navFromRide) {
        // Kept in the arguments, so a fragment recreated by the system through the empty
        // constructor has them too.
        Bundle args = new Bundle();
        args.putString("mansion_id", mansionId);
        args.putString("tour_name", tourName);
        args.putInt("room_position", roomPosition);
        args.putString("floor_name", floorName);
        args.putInt("tour_type", tourType);
        args.putBoolean("nav_from_ride", navFromRide);
        setArguments(args);
        visitTranscript = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMansionId = getArguments().getString("mansion_id");
            mTourName = getArguments().getString("tour_name");
            mRoomPosition = getArguments().getInt("room_position");
            mFloorName = getArguments().getString("floor_name");
            mTourType = getArguments().getInt("tour_type");
            showMessage = getArguments().getBoolean("nav_from_ride");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.tour_map_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((SmartMansionApplication) getActivity().getApplication())
                    .getInstrumentation().visitScreen("TourListFragment");

            ((SmartMansionApplication) getActivity().getApplication())
                    .getInstrumentation().event("TourListFragment", mFloorName);
        }
        mContext = getActivity();

        // Proceeds when at least one of mansion id and tour name is set; only when both are empty
        // is the room list cleared.
        if (!(TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName))) {
            // With the ride feature on, the tour is searched among the user's rides by name and
            // the mansion id is not used.
            if (getResources().getBoolean(R.bool.enable_ride_feature)) {
                TRide tour =
                        ((SmartMansionApplication) getActivity()
                                .getApplication())
                                .getSmartMansionApp()
                                .getUser()
                                .findTourByName(
                                        mTourName);
                if (tour != null) {
                    roomArrayList = tour.getRoomList();
                }
            } else {
                TTour tour =
                        ((SmartMansionApplication) getActivity()
                                .getApplication()).getSmartMansionApp()
                                .getMansion(mMansionId).findTourByName(mTourName);
                if (tour != null) {
                    roomArrayList = tour.getRoomList();
                }
            }
        } else {
            roomArrayList = null;
        }
        ((TourMapActivity) getActivity()).setSearchExecutedListener(this);
        mExpListView =
                view.findViewById(R.id.map_floor_item_list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mBackButton = view.findViewById(R.id.button_back);
        // Back undoes a search: it rebuilds the full tour list, hides the empty view and hands the
        // fresh collections to the adapter.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prepareListData();
                showEmptyView(false);
                mListAdapter.setListDataHeader(listHeaderData);
                mListAdapter.setListDataChild(listChildData);
                mListAdapter.notifyDataSetChanged();
            }
        });
        // The list data has to exist before the adapter is built, because the adapter receives
        // these collections directly.
        prepareListData();
        mListAdapter = new MapExpandableListAdapter(
                getActivity(), listHeaderData,
                listChildData, this);

        // setting list adapter
        if (mExpListView != null) {
            mExpListView.setAdapter(mListAdapter);
            // Expand all floor groups by default
            if (getResources().getBoolean(
                    R.bool.enable_expand_list_view_by_default)) {
                if (listHeaderData != null && !listHeaderData.isEmpty()) {
                    for (int x = 0; x < listHeaderData.size(); x++) {
                        mExpListView.expandGroup(x);
                    }
                }
            }
            // listener for item click
            mExpListView
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(
                                final ExpandableListView parent,
                                final View v, final int groupPosition,
                                final int childPosition, final long id) {
                            onChildItemClick(groupPosition, childPosition);
                            // Returning true marks the click as handled.
                            return true;
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the transcript popup resumes the fragment, which re-enables icon taps.
        visitTranscript = true;
        // The message is posted at most once per fragment instance, 100 ms after resume, and only
        // when the fragment was opened from a ride.
        if (showMessage && !messageShown) {
            messageShown = true;
            mActivityHandler.postDelayed(showNavigationMessage, 100);
        }
    }

    private final Runnable showNavigationMessage = new Runnable() {
        @Override
        public void run() {
            FileLog.d(TAG, " showNavigationMessage.run()");
            showNavigationMessage();
        }
    };

    /**
     * Resolves the tapped child through its floor header, then either prompts to buy the tour or
     * returns the room's tour position. A locked stop needs a demo tour (type 1) and an
     * availability value equal to "No" in any case. Nothing happens while the lists or the room
     * list are missing.
     */
    public void onChildItemClick(final int groupPosition,
            final int childPosition) {
        FileLog.d(TAG, "onChildItemClick called for Child Position "
                + childPosition + "& Group Position " + groupPosition);
        if (listChildData != null && !listChildData.isEmpty() && listHeaderData != null && roomArrayList != null) {

            String key = listHeaderData.get(groupPosition).getMenuItemLabel();
            FloorListItem item = listChildData.get(key).get(childPosition);
            if (mTourType == 1
                    && item.getListItemAvailable() != null
                    && item.getListItemAvailable().equalsIgnoreCase("No")) {
                // send event tracking
                sendEventTracking("Demo Floor List Selection",
                        String.valueOf(childPosition));
                showBuyTourPopup();
            } else {
                // Allow user to visit stop
                goToRoom(item.getRoomPosition());
            }
        }
    }

    /**
     * Ends the activity with RESULT_OK and the room position as the extra "extra_room_position";
     * "extra_navigation_data" is added only when opened from a ride.
     */
    private void goToRoom(int roomPosition) {
        if (mContext != null) {
            Intent goToRoomIntent = new Intent();
            goToRoomIntent.putExtra("extra_room_position",
                    roomPosition);
            if (showMessage) {
                goToRoomIntent.putExtra("extra_navigation_data", true);
            }
            mContext.setResult(Activity.RESULT_OK, goToRoomIntent);
            mContext.finish();
        }
    }

    /**
     * Returns the instrumentation's answer for the event, or false when the fragment has no
     * context.
     */
    protected boolean sendEventTracking(String label, String action) {
        if (getContext() != null) {
            return ((SmartMansionApplication) mContext.getApplication())
                    .getInstrumentation().event(label, action);
        }
        return false;
    }

    /**
     * Prepares the floor headers and their room children for the list
     */
    private void prepareListData() {
        // Fresh collections on each call, so callers must hand them to the adapter again.
        listHeaderData = new ArrayList<FloorListItem>();
        listChildData = new HashMap<String, List<FloorListItem>>();

        // Without a tour the list stays empty, with no headers and no children.
        if (roomArrayList == null) {
            return;
        }
        String preFloor = "";
        // Adding data for headers
        for (TMansionRoom room : roomArrayList) {
            // A header starts whenever the floor differs from the previous room's floor. Example:
            // floors A, A, B give headers A and B. Floors A, B, A give three headers, and the
            // second A puts an equal full list back under the same key. An empty or null floor
            // name leaves preFloor empty, so the next room always starts a header.
            if (TextUtils.isEmpty(preFloor)
                    || !preFloor.equals(room.getFloorName())) {
                listHeaderData.add(new FloorListItem(room.getFloorName()));
                listChildData.put(room.getFloorName(),
                        prepareChildListData(room.getFloorName()));
            }
            preFloor = room.getFloorName();

        }

    }

    /**
     * Scans the whole tour for every header and keeps rooms whose floor matches, ignoring case.
     * The loop index roomPosition is the room's position in the tour, and it is passed on as
     * the room position.
     */
    private List<FloorListItem> prepareChildListData(final String floorTitle) {
        List<FloorListItem> list = new ArrayList<FloorListItem>();

        String roomTranscript;
        String roomTitle;
        String roomNumber;
        String stopText;
        for (int roomPosition = 0; roomPosition < roomArrayList.size(); roomPosition++) {
            TMansionRoom room = roomArrayList.get(roomPosition);

            roomTranscript = room.getTranscript();
            roomTitle = room.getRoomTitle();
            roomNumber = room.getRoomNumber();
            stopText = room.getRoomStopAvailableText();
            if (!TextUtils.isEmpty(floorTitle)
                    && floorTitle.equalsIgnoreCase(room.getFloorName())) {
                list.add(getRoomChildItem(roomNumber + " " + roomTitle, roomPosition,
                        room.getFloorName(), roomTranscript, stopText));
            }
        }
        return list;
    }

    /**
     * Builds one room row: the given title, the current-audio icon when roomPosition equals
     * mRoomPosition and the transcript icon otherwise, the floor, the transcript as extra data,
     * the tour position and the stop-availability text.
     */
    private FloorListItem getRoomChildItem(String title, int roomPosition,
            String floorName, String extra, String text) {
        boolean isCurrentStop = false;
        if (roomPosition == mRoomPosition) {
            isCurrentStop = true;
        }
        return new FloorListItem(title, isCurrentStop
                        ? R.drawable.icon_current_audio_tour
                        : R.drawable.icon_transcript,
                        floorName, extra, roomPosition, text);
    }

    @Override
    public void onChildIconClicked(final int groupPosition,
            final int childPosition) {
        // Ignored while a transcript popup is open, so one tap cannot open two popups.
        if (visitTranscript) {
            goToRoomTranscript(groupPosition, childPosition);
        }
    }

    /**
     * Mirrors onChildItemClick, but an unlocked stop opens its transcript, read from the item's
     * extra data, instead of returning a room.
     */
    private void goToRoomTranscript(int groupPosition,
            int childPosition) {
        FileLog.d(TAG, "goToRoomTranscript called for childPosition " + childPosition
                + " Group Position " + groupPosition);
        if (listChildData != null && !listChildData.isEmpty() && listHeaderData != null) {
            String key = listHeaderData.get(groupPosition).getMenuItemLabel();
            FloorListItem item = listChildData.get(key).get(childPosition);
            FileLog.d(TAG, "goToRoomTranscript for Room Number "
                    + item.getExtraData());
            if (mTourType == 1
                    && item.getListItemAvailable() != null
                    && item.getListItemAvailable().equalsIgnoreCase("No")) {
                // send event tracking
                sendEventTracking("Demo Floor List Selection",
                        String.valueOf(childPosition));
                // Icon taps stay enabled, because the buy prompt is not the popup that onResume
                // waits for.
                visitTranscript = true;
                showBuyTourPopup();
            } else {
                showTranscript(item.getExtraData());
            }
        }
    }

    /**
     * An empty transcript only logs. Otherwise icon taps are disabled, and the popup is started
     * for a result with request code 1001.
     */
    private void showTranscript(String data) {
        FileLog.d(TAG, "showTranscript with data : " + data);
        if (!TextUtils.isEmpty(data)) {
            visitTranscript = false;
            TranscriptPopupActivity.launchPopupForResult(mContext, data,
                    1001);
        } else {
            FileLog.d(TAG, "transcript is empty");
        }
    }

    /**
     * A non-empty query refills the existing header and child collections with the matching rooms
     * only, and shows the empty view when nothing matches. An empty query restores the whole tour.
     * Both paths end by handing the collections to the adapter and refreshing it.
     */
    @Override
    public void onSearchExecuted(String query) {
        FileLog.d(TAG, "onSearchExecuted with query : " + query);
        showEmptyView(false);
        if (!TextUtils.isEmpty(query)) {
            // Cleared in place; these are the collections the adapter currently holds.
            listHeaderData.clear();
            listChildData.clear();

            SparseArray<TMansionRoom> array = getSearchedRoom(query);
            if (array.size() <= 0) {
                showEmptyView(true);
            } else {
                String preFloor = "";
                // Adding data for headers
                for (int i = 0; i < array.size(); i++) {
                    int key = array.keyAt(i);
                    TMansionRoom room = array.get(key);
                    if (TextUtils.isEmpty(preFloor)
                            || !preFloor.equals(room.getFloorName())) {
                        listHeaderData.add(new FloorListItem(room
                                .getFloorName()));
                        listChildData.put(room.getFloorName(),
                                prepareSearchChildListData(room.getFloorName(),
                                        array));
                    }
                    preFloor = room.getFloorName();

                }
            }
        } else {
            prepareListData();
        }

        mListAdapter.setListDataHeader(listHeaderData);
        mListAdapter.setListDataChild(listChildData);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Matches rooms whose title, number, transcript or floor contains the query, ignoring case.
     * Keys are tour indices, so a room matching several fields is stored once. Example: "lib"
     * matches a room titled "Library" at index 4 and is stored under key 4.
     */
    private SparseArray<TMansionRoom> getSearchedRoom(final String query) {

        SparseArray<TMansionRoom> array = new SparseArray<TMansionRoom>();
        if (roomArrayList == null) {
            // With no tour loaded the result is empty, so the caller shows the empty view.
            return array;
        }

        String lowerCaseQuery = "";
        String roomTitle;
        String roomNumber;
        String roomTranscript;
        String roomFloor;

        if (!TextUtils.isEmpty(query)) {
            lowerCaseQuery = query.toLowerCase();
        }

        try {

            for (int i = 0; i < roomArrayList.size(); i++) {
                TMansionRoom room = roomArrayList.get(i);
                roomTitle = room.getRoomTitle();
                roomNumber = room.getRoomNumber();
                roomTranscript = room.getTranscript();
                roomFloor = room.getFloorName();
                if (!TextUtils.isEmpty(roomTitle)
                        && roomTitle.toLowerCase().contains(lowerCaseQuery)) {
                    array.put(i, room);
                }
                if (!TextUtils.isEmpty(roomNumber)
                        && roomNumber.toLowerCase().contains(lowerCaseQuery)) {
                    array.put(i, room);
                }
                if (!TextUtils.isEmpty(roomTranscript)
                        && roomTranscript.toLowerCase().contains(lowerCaseQuery)) {
                    array.put(i, room);
                }
                if (!TextUtils.isEmpty(roomFloor)
                        && roomFloor.toLowerCase().contains(lowerCaseQuery)) {
                    array.put(i, room);
                }
            }
        } catch (Exception e) {
            FileLog.d(TAG, "Something wend wrong while preparing search list"
                    + e);
        }
        return array;
    }

    /**
     * Same as prepareChildListData but limited to the search matches on the given floor.
     */
    private List<FloorListItem> prepareSearchChildListData(
            final String floorTitle, final SparseArray<TMansionRoom> array) {
        List<FloorListItem> list = new ArrayList<FloorListItem>();

        String roomTranscript;
        String roomTitle;
        String roomNumber;
        String stopText;

        for (int i = 0; i < array.size(); i++) {
            // The key is the room's tour index, so a tap on a search result returns the same
            // position as in the full list, and the current stop keeps its icon.
            int roomPosition = array.keyAt(i);
            TMansionRoom room = array.get(roomPosition);

            roomTranscript = room.getTranscript();
            roomTitle = room.getRoomTitle();
            roomNumber = room.getRoomNumber();
            stopText = room.getRoomStopAvailableText();
            if (!TextUtils.isEmpty(floorTitle)
                    && floorTitle.equalsIgnoreCase(room.getFloorName())) {
                list.add(getRoomChildItem(roomNumber + " " + roomTitle,
                        roomPosition, room.getFloorName(), roomTranscript,
                        stopText));
            }
        }
        return list;
    }

    /**
     * Shows either the empty view or the list, never both.
     */
    private void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        mExpListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Only while attached to an activity. Pressing OK finishes the activity with RESULT_OK and
     * "extra_tour_buy_command" set to true.
     */
    private void showBuyTourPopup() {
        if (this.isAdded() && getActivity() != null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.buy_tour_message));
            builder.setNeutralButton(getString(R.string.popup_button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            Intent buyTourIntent = new Intent();
                            buyTourIntent.putExtra("extra_tour_buy_command",
                                    true);
                            mContext.setResult(Activity.RESULT_OK, buyTourIntent);
                            mContext.finish();
                        }
                    });

            // Create and show alert dialog
            Log.d(TAG,
                    "Showing alert dialog: " + getString(R.string.buy_tour_message));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Informational prompt to pick a stop; OK only dismisses it. Nothing is shown once the
     * fragment is detached, which can happen during the 100 ms post delay.
     */
    private void showNavigationMessage() {
        if (this.isAdded() && getActivity() != null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.message_choose_stop));
            builder.setNeutralButton(getString(R.string.popup_button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });

            // Create and show alert dialog
            Log.d(TAG,
                    "Showing alert dialog: " + getString(R.string.message_choose_stop));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
