/*
 * Shows one floor-map image, loaded from a file path and sized to the whole display, with an
 * enlarge button that hands the same path to a hosting FloorMapActivity. The path travels through
 * the fragment arguments under "floor_map_path", is read back in onCreateView, and is cleared in
 * onDetach together with the image view.
 */
package com.belritix.smartmansions.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.displayingbitmaps.ui.TouchImageView;

public class FloorMapViewFragment extends Fragment {
    public static final String TAG = "FloorMapViewFragment -";
    private TouchImageView mMapView;
    private String mFloorMapPath;
    private ImageView mEnlargeButton;

    /**
     * Used when the system recreates the fragment; the path then comes from the arguments that
     * were saved with it.
     */
    public FloorMapViewFragment(){}

    /**
     * The path is kept in the arguments, so a fragment recreated by the system through the empty
     * constructor has it too.
     */
    public FloorMapViewFragment(String floorMapPath) {
        Bundle args = new Bundle();
        args.putString("floor_map_path", floorMapPath);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments mFloorMapPath stays null, and that null is what reaches both
        // createFromPath and the enlarge button.
        if (getArguments() != null) {
            mFloorMapPath = getArguments().getString("floor_map_path");
        }
        // Initialise the layout of this fragment
        final View v = inflater.inflate(R.layout.floor_map_fragment, container, false);

        // set the size of the layout to full screen
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics are in pixels, so a 1080 by 2340 display gives the map view params of exactly
        // 1080 by 2340, whatever size the container has.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Get object refs of the layout items
        mMapView = v.findViewById(R.id.floor_map_image);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The params are RelativeLayout's type, which the view's parent in floor_map_fragment
        // receives through setLayoutParams.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        mMapView.setLayoutParams(params);

        mMapView.setImageDrawable(Drawable.createFromPath(mFloorMapPath));

        mEnlargeButton = v.findViewById(R.id.enlarge_button);
        mEnlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isInstance is false for a null activity or any other host, so in those cases the
                // tap does nothing.
                if (FloorMapActivity.class.isInstance(getActivity())) {
                    ((FloorMapActivity) getActivity()).zoomImageFromThumb(view, mFloorMapPath);
                }
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the drawable and the references means the fragment no longer holds the loaded
        // image once it is detached.
        mMapView.setImageDrawable(null);
        mMapView = null;
        mFloorMapPath = null;
    }
}
