/*
 * Lists the rooms of one floor and hands the chosen room back to the host activity as its result,
 * then finishes it. Between onStart and onStop the fragment listens to TourGeofenceTracker.
 * Reaching a room's geofence can pick that room automatically, and reaching a cross point can
 * raise the tour's ongoing set value. In a demo tour (type 1), rows marked unavailable show a buy
 * prompt instead. Tour state comes from a FloorMapActivity host.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.service.GeofenceTrackerListener;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.FloorMapListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;
import com.akexorcist.googledirection.model.Step;

import java.util.ArrayList;
import java.util.Locale;

public class FloorListFragment extends ListFragment implements GeofenceTrackerListener {

    private static final String TAG = "FloorMapListView";

    private FloorMapListAdapter mFloorListAdapter;

    private Activity mActivity;

    /**
     * Rows in adapter order; onListItemClick indexes this list by list position, so both must stay
     * in the same order.
     */
    private ArrayList<FloorListItem> mRoomDetails;

    /**
     * Row the list scrolls to when it starts.
     */
    private int mRoomPosition;

    private String mFloorName;

    /**
     * Only 1 changes behaviour: unavailable rows then open the buy prompt.
     */
    private int mTourType = 0; // 1- for Demo

    public FloorListFragment() {
        //default constructor
    }

    public FloorListFragment(ArrayList<FloorListItem> roomDetails, int roomPosition, String floorName) {
        mRoomDetails = roomDetails;
        mRoomPosition = roomPosition;
        mFloorName = floorName;
    }

    public FloorListFragment(ArrayList<FloorListItem> roomDetails, int roomPosition, String floorName, int tourType) {
        mRoomDetails = roomDetails;
        mRoomPosition = roomPosition;
        mFloorName = floorName;
        mTourType = tourType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.floor_map_list_fragment, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for onStart, goToRoom and the geofence callbacks, which check it for null or for
        // the FloorMapActivity type before using it.
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mActivity != null) {
            ((SmartMansionApplication) mActivity.getApplication()).getInstrumentation().visitScreen(TAG);
            ((SmartMansionApplication) mActivity.getApplication()).getInstrumentation().event(TAG, mFloorName);
            mFloorListAdapter = new FloorMapListAdapter(mActivity, R.layout.floor_map_room_list_item, mRoomDetails);
            setListAdapter(mFloorListAdapter);

            // Leaves up to two rows above the current room. Position 5 selects row 3 and position
            // 3 selects row 1, while positions 0 to 2 are selected as they are.
            if (mRoomPosition >= 3) {
                getListView().setSelection(mRoomPosition - 2);
            } else {
                getListView().setSelection(mRoomPosition);
            }

        }
        // Added in onStart and removed in onStop, so geofence callbacks only arrive while the
        // fragment is started.
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListener(this);
        }
    }


    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);
        final FloorListItem floorListItem = mRoomDetails.get(position);
        // Goes to the buy prompt only in a demo tour when the availability reads "No" in any
        // letter case. A null availability, or any other tour type, goes straight to the room.
        if(mTourType == 1 && floorListItem.getListItemAvailable() != null && floorListItem.getListItemAvailable().equalsIgnoreCase("No")){
            sendEventTracking("Demo Floor List Selection", String.valueOf(position));
            showBuyTourPopup();
        }else{
            sendEventTracking("Floor List Selection", String.valueOf(position));
            goToRoom(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mFloorListAdapter) {
            mFloorListAdapter.clear();
            mFloorListAdapter = null;
        }
    }

    /**
     * Picks a room reached by geofence only when all of these hold: the host is FloorMapActivity
     * with a tour, the position is inside the room list, and the room can play its stop. If the
     * set feature is on, the room's set value must also equal the tour's ongoing set value.
     */
    private void checkAndGoToRoom(int position) {
        if (mActivity instanceof FloorMapActivity) {
            TTour tour = ((FloorMapActivity) mActivity).getTour();
            if (tour != null) {
                TMansionRoom room = getRoom(position, tour);
                if (room != null) {
                    FileLog.v(TAG, " checkAndGoToRoom for position :" + position + " & Can Play Stop: " + room.canPlayStop() +
                            " & setValue: " + tour.getOngoingSetValue() + " room set value:" + room.getSetValue());
                    boolean visitOK = true;
                    // With enable_set_feature off, set values are ignored and visitOK stays true.
                    if (getResources().getBoolean(R.bool.enable_set_feature)) {
                        if (tour.getOngoingSetValue() == room.getSetValue()) {
                            visitOK = true;
                        } else {
                            visitOK = false;
                        }
                    }
                    if (room.canPlayStop() && visitOK) {
                        // The play count goes up before goToRoom finishes the activity, so it
                        // changes only for visits that are accepted.
                        room.setStopPlayCount(room.getStopPlayCount() + 1);
                        goToRoom(position);
                    }
                }
            }
        }
    }

    private void goToRoom(int position){
        if (mActivity != null) {
            // The result always carries extra_room_position. It adds extra_navigation_data = true
            // only when the FloorMapActivity host is choosing a stop.
            Intent intent = new Intent();
            intent.putExtra("extra_room_position", position);
            if (mActivity instanceof FloorMapActivity && ((FloorMapActivity) mActivity).isChoosingStop()) {
                intent.putExtra("extra_navigation_data", true);
            }
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * Calls getActivity() directly, so it needs the fragment to be attached.
     */
    protected boolean sendEventTracking(final String eventName, final String tag) {
        return ((SmartMansionApplication) getActivity().getApplicationContext()).getInstrumentation().event(eventName, tag);
    }

    protected boolean sendClickEventTracking(final String eventName, final String tag) {
        return ((SmartMansionApplication) getActivity().getApplicationContext()).getInstrumentation().buttonClick(eventName, tag);
    }

    private void showBuyTourPopup() {
        // Skips the dialog if the fragment is no longer attached to an activity.
        if (isAdded() && getActivity() != null) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(getString(R.string.buy_tour_message));
            dlgAlert.setNeutralButton(getString(R.string.popup_button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //send tour buy command
                    Intent intent = new Intent();
                    // This result carries only the buy command flag and no room position.
                    intent.putExtra("extra_tour_buy_command", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            AlertDialog alertDialog = dlgAlert.create();
            alertDialog.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onGeofenceReached(int position) {
        FileLog.d(TAG, "onGeofenceReached called for position " + position);
        // The position indexes the tour's room list, through getRoom inside checkAndGoToRoom.
        checkAndGoToRoom(position);
    }

    @Override
    public void onCrossPointReached(int position) {
        if (mActivity instanceof FloorMapActivity) {
            TTour tour = ((FloorMapActivity) mActivity).getTour();
            if (tour != null) {
                TCrossPoint crossPoint = getCrossPoint(position, tour);
                // Cross points without a toSet value are ignored.
                if (crossPoint != null && !TextUtils.isEmpty(crossPoint.getToSet())) {
                    try {
                        int toSet = Integer.parseInt(crossPoint.getToSet());
                        FileLog.d(TAG, "onCrossPointReached called with setValue :" + tour.getOngoingSetValue() + " &toSet: " + toSet);
                        // The set value only ever rises. At ongoing set 2, toSet 3 raises it to 3
                        // and shows a toast, while toSet 1 or 2 leaves it at 2. A toSet that is
                        // not a number is logged and skipped.
                        if (tour.getOngoingSetValue() < toSet) {
                            tour.setOngoingSetValue(toSet);
                            Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d", tour.getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onStepStarted(Step currentStep) {

    }

    /**
     * Returns null for a null tour, a null or empty room list, or a position at or past the list
     * size.
     */
    public TMansionRoom getRoom(int position, TTour tour) {
        if (tour != null) {
            ArrayList<TMansionRoom> roomList = tour.getRoomList();
            if (roomList != null && !roomList.isEmpty() && roomList.size() > position) {
                return roomList.get(position);
            }
        }
        return null;
    }

    /**
     * Same bounds rule as getRoom, applied to the tour's cross point list.
     */
    public TCrossPoint getCrossPoint(int position, TTour tour){
        if (tour != null) {
            ArrayList<TCrossPoint> crossPoints = tour.getCrossPointList();
            if (crossPoints != null && !crossPoints.isEmpty() && crossPoints.size() > position) {
                return crossPoints.get(position);
            }
        }
        return null;
    }
}
