/*
 * Lists the mansions held by the application object as cards in a RecyclerView and passes a card
 * tap to MansionSelectionActivity to go on to language selection. onCreate reads the
 * "fragment_type" argument; onViewCreated finds the views, wires the back arrow and calls
 * initScreen, which builds the adapter. The fragment type decides whether the header is shown and
 * which parts of each card the view holder makes visible, and only FRAGMENT_TYPE_MANSIONS reacts
 * to taps. The inner adapter and view holder share the fragment's icon helper and call its
 * onCardItemSelected.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class MansionSelectionFragment extends Fragment {
    public static final String TAG = "MansionTourSelectionView";
    private Activity mContext;
    private RecyclerView recyclerView;
    private TextView mNavigationHeader;
    private ArrayList<TMansion> mansionList;
    private IconResourceHelper mIconResourceHelper;
    private ImageView mBackArrow;
    /**
     * Stays 0 when there are no arguments, since it is only assigned in onCreate.
     */
    private int mFragmentType;
    private FeatureConfiguration mFeatures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initialise the layout of this fragment
        return inflater.inflate(R.layout.mansion_selection_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent.
        if (getArguments() != null) {
            mFragmentType = getArguments().getInt("fragment_type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is first set here, so initScreen and the back arrow depend on onViewCreated
        // having run.
        mContext = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        mNavigationHeader = view.findViewById(R.id.screen_navigation_header);
        mBackArrow = view.findViewById(R.id.back_arrow);
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does the same as the system back key.
                mContext.onBackPressed();
            }
        });
        initScreen();
    }

    public void initScreen() {
        // Must be created before the adapter binds any card, because onBindViewHolder looks up
        // icons through this helper.
        mIconResourceHelper = new IconResourceHelper(getResources(), mContext.getPackageName());
        mFeatures = new FeatureConfigurationImpl(getResources());
        // mansionList and the adapter hold the same list reference, so a tapped position indexes
        // the same entry that was drawn on that card.
        mansionList = ((SmartMansionApplication) mContext.getApplicationContext())
                .getSmartMansionApp().getMansionArray();
        ContentAdapter adapter = new ContentAdapter(recyclerView.getContext(), mansionList, mFragmentType);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // For any other type the header keeps whatever visibility and text the layout gives it.
        if (mFragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
            mNavigationHeader.setText(R.string.mansion_select_header_text);
            mNavigationHeader.setVisibility(View.VISIBLE);
        }
    }

    // CardView onClick Listener
    public void onCardItemSelected(int position) {
        FileLog.d(TAG, "onCardItemSelected :" + position);
        // For other fragment types a tap is only logged.
        if (mFragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
            goToSelectLanguages(position);
        }
    }

    private void goToSelectLanguages(int position) {
        // Guards against the fragment being hosted by any other activity, and against mContext not
        // yet being set.
        if (mContext != null && MansionSelectionActivity.class.isInstance(mContext)) {
            ((MansionSelectionActivity) mContext)
                    .goToSelectLanguages(mansionList.get(position).getMansionId(), false);
        }
    }

    /**
     * Binds each TMansion to one card; list may be null, which the adapter treats as empty.
     */
    public class ContentAdapter extends RecyclerView.Adapter<TourCardViewHolder> {
        private Context mContext;
        public ArrayList<TMansion> list;
        private int fragmentType;

        private ContentAdapter(Context context, ArrayList<TMansion> list, int fragmentType) {
            mContext = context;
            this.list = list;
            this.fragmentType = fragmentType;
        }

        @Override
        public TourCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TourCardViewHolder(LayoutInflater.from(parent.getContext()), parent, fragmentType);
        }

        @Override
        public void onBindViewHolder(TourCardViewHolder holder, int position) {
            // Reads the holder's current adapter position rather than the position argument.
            int pos = holder.getAdapterPosition();
            // The title is hidden when the list is null, the entry is null, or the name is null or
            // empty, since TextUtils.isEmpty covers null.
            if (list != null && list.get(pos) != null && !TextUtils.isEmpty(list.get(pos).getName())) {
                holder.title.setText(list.get(pos).getName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // For any non-null entry the description is shown even if the introduction is empty,
            // and the card image is resolved from the entry's image id.
            if (list != null && list.get(pos) != null) {
                holder.description.setText(list.get(pos).getIntroduction());
                holder.description.setVisibility(View.VISIBLE);
                holder.image.setImageResource(
                        mIconResourceHelper.getDrawableIdentifier(list.get(pos).getImageId()));
            } else {
                holder.description.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and reads the position only at click time, so it
            // follows the holder if the item moved.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardItemSelected(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items, so nothing is bound.
            return (list != null) ? list.size() : 0;
        }

        public List<TMansion> getData() {
            return list;
        }
    }

    private class TourCardViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView description;
        private ImageView languageImage;
        private LinearLayout downloadProgress;
        private Button download;

        /**
         * fragmentType picks the visible parts: mansions show title and image, languages show the
         * language image, tours show the download button with progress hidden; any other value
         * leaves the layout defaults.
         */
        private TourCardViewHolder(LayoutInflater inflater, ViewGroup parent, int fragmentType) {
            super(inflater.inflate(R.layout.card_items, parent, false));
            title = itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(title, Typeface.NORMAL);
            description = itemView.findViewById(R.id.card_description);
            TypefaceUtils.setTypeFace(description, Typeface.NORMAL);
            image = itemView.findViewById(R.id.card_image);
            languageImage = itemView.findViewById(R.id.card_language_image);
            download = itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            downloadProgress = itemView.findViewById(R.id.item_downloading_progress);
            if (fragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
                title.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            } else if (TourSelectionFragment.FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                languageImage.setVisibility(View.VISIBLE);
            } else if (TourSelectionFragment.FRAGMENT_TYPE_TOURS == fragmentType) {
                download.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    }
}
