/*
 * Builds the card lists and the header text for the selection screen from the mansion data held by
 * the application. The int "fragment_type" in the arguments Bundle picks the screen: 1 for tours,
 * 2 for languages and 3 for mansions. The mansions reference is fetched once, in the constructor,
 * and each request reads from it. Language cards collapse consecutive tours with the same
 * language. Tour cards are filtered by language and by the licence state of each tour's main tour,
 * and each is filled in by createTourCardItem.
 */
package com.zalnenor.android.ui.selection.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.json.Mansions;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.zalnenor.android.ui.selection.SelectionConstants;

import java.util.ArrayList;
import java.util.List;

public class SelectionModelImpl implements SelectionModel, SelectionConstants {

    private static final String LOG_TAG = SelectionModelImpl.class.getSimpleName();

    private Context context;
    private Mansions mansions;
    private IconResourceHelper iconResourceHelper;

    /**
     * Constructor
     * @param context
     */
    public SelectionModelImpl(Context context) {
        this.context = context;
        iconResourceHelper = new IconResourceHelper(context.getResources(), context.getPackageName());
        // Goes through getApplicationContext before casting, so an Activity or any other context
        // from this app works here.
        mansions =
                ((SmartMansionApplication) context.getApplicationContext()).getSmartMansionApp()
                        .getMansions();
    }

    @Override
    public List<SelectionCardItem> getSelectionCardItems(Bundle args) {
        // Returns null, not an empty list, when there is no mansion data or no arguments. Callers
        // must handle null separately from the empty list the helper methods return.
        if(mansions == null || mansions.getMansionMap()==null
                || mansions.getMansionMap().size()==0 || args == null) {
            return null;
        }

        // getInt gives 0 when the key is missing. Zero or any value other than 1 to 3 matches no
        // case, so the method returns null.
        int fragmentType = args.getInt("fragment_type");
        List<SelectionCardItem> selectionCardItems = null;
        switch(fragmentType) {
            case 1:
                selectionCardItems = getTourCardItems(args);
                break;
            case 2:
                selectionCardItems = getLanguageCardItems(args);
                break;
            case 3:
                selectionCardItems = getMansionCardItems();
                break;
        }
        return selectionCardItems;
    }

    @Override
    public String getSelectionHeaderText(Bundle args) {
        if(args == null) {
            return null;
        }
        int fragmentType = args.getInt("fragment_type");
        String headerText = null;
        switch(fragmentType) {
            case 1:
                headerText = args.getString("mansion_name");
                if (TextUtils.isEmpty(headerText)) {
                    headerText = context.getResources().getString(R.string.select_tour);
                } else if (context.getResources().getBoolean(R.bool.enable_language_text_in_tour_screen_header)) {
                    String languageName = args.getString("language_name");
                    if (!TextUtils.isEmpty(languageName)) {
                        headerText = headerText.concat(" ").concat(languageName);
                    }
                }
                break;
            case 2:
                headerText = args.getString("mansion_name");
                if (TextUtils.isEmpty(headerText)) {
                    headerText = context.getResources().getString(R.string.select_language);
                }
                break;
            default:
                headerText = context.getResources().getString(R.string.select_mansion);
                break;
        }
        return headerText;
    }

    /**
     * Gets list of mansion card items to display on mansion selection screen
     * @return List of mansion card items
     */
    private List<SelectionCardItem> getMansionCardItems()
    {
        List<SelectionCardItem> selectionCardItems = new ArrayList<SelectionCardItem>();

        // Cards follow the iteration order of the mansion map's values, so the map type decides
        // the display order.
        for (TMansion mansion : mansions.getMansionMap().values()) {

            SelectionCardItem selectionCardItem = new SelectionCardItem();
            selectionCardItem.setMansionId(mansion.getMansionId());
            selectionCardItem.setCardTitle(mansion.getName());
            selectionCardItem.setCardDescription(mansion.getIntroduction());
            selectionCardItem.setCardImageResId(iconResourceHelper.getDrawableIdentifier(mansion.getImageId()));
            selectionCardItems.add(selectionCardItem);
        }

        return selectionCardItems;
    }

    /**
     * Gets list of language card items to display on language selection screen
     * @param args arguments containing all information passed to the activity
     * @return List of language card items
     */
    private List<SelectionCardItem> getLanguageCardItems(Bundle args)
    {
        List<SelectionCardItem> selectionCardItems = new ArrayList<SelectionCardItem>();
        TMansion mansion = null;
        // A missing key gives null, and TextUtils.isEmpty treats null the same as "", so both skip
        // the lookup.
        String mansionId = args.getString("mansion_id");
        if (!TextUtils.isEmpty(mansionId)) {
            mansion = mansions.find(mansionId);
        }
        if (mansion == null)
        {
            // An unknown or empty mansion id gives an empty list, which the screen receives as an
            // empty result rather than null.
            return selectionCardItems;
        }

        List<TTour> tourList = mansion.getTourList();

        // One card per run of tours sharing the same language
        String lastLanguage = "";
        for (TTour tour : tourList) {

            if (!TextUtils.equals(tour.getLanguage(), lastLanguage)) {
                SelectionCardItem selectionCardItem = new SelectionCardItem();
                selectionCardItem.setMansionId(tour.getMansionId());
                // The title is the language id, not its display name. The display name is stored
                // separately for the screen to use.
                selectionCardItem.setCardTitle(tour.getLanguage());
                selectionCardItem.setLanguageId(tour.getLanguage());
                selectionCardItem.setLanguageDisplayName(tour.getLanguageDisplayName());
                selectionCardItem.setLanguageDescription(tour.getLanguageDescription());
                selectionCardItem.setCardDescription(tour.getLanguageDescription());
                selectionCardItem.setCardImageResId(iconResourceHelper.getDrawableIdentifier(tour.getLanguageIconName()));
                selectionCardItems.add(selectionCardItem);

            }
            lastLanguage = tour.getLanguage();
        }

        return selectionCardItems;
    }

    /**
     * gets list of tour card items to be displayed on tour selection screen
     * @param args arguments containing all information passed to the activity
     * @return list of tour card items
     */
    private List<SelectionCardItem> getTourCardItems(Bundle args)
    {
        List<SelectionCardItem> selectionCardItems = new ArrayList<SelectionCardItem>();
        TMansion mansion = null;
        String mansionId = args.getString("mansion_id");
        // The language id may be null when the argument is missing. It is passed unchanged to
        // findToursByLanguage.
        String languageId = args.getString("language_id");
        if (!TextUtils.isEmpty(mansionId)) {
            mansion = mansions.find(mansionId);
        }
        if (mansion == null)
        {
            return selectionCardItems;
        }

        List<TTour> tourList = mansion.findToursByLanguage(languageId);

        for (TTour tour : tourList) {
            String mainTourName = tour.getMainTourName();
            if (TextUtils.isEmpty(mainTourName)) {
                // tours without a main tour are always listed
                selectionCardItems.add(createTourCardItem(tour));
            } else {
                // Besides the licence check, an add-on whose main tour name matches no tour in the
                // mansion is left out. For example, a tour whose main tour is "Main" appears only
                // while "Main" exists and is unlicensed.
                if ((mansion.getTourByName(mainTourName) != null) && !mansion.getTourByName(mainTourName).isLicenceAvailable()) {
                    // listed only while the main tour has no licence available
                    selectionCardItems.add(createTourCardItem(tour));
                }
            }
        }

        return selectionCardItems;
    }

    /**
     * Both the card description and the tour description hold the tour's introduction. The tour id
     * is the tour name, the same name getTourPasswordArray and executePurchaseForSku take.
     */
    private SelectionCardItem createTourCardItem(TTour tour) {
        SelectionCardItem selectionCardItem = new SelectionCardItem();
        selectionCardItem.setMansionId(tour.getMansionId());
        selectionCardItem.setCardTitle(tour.getName());
        selectionCardItem.setLanguageId(tour.getLanguage());
        selectionCardItem.setLanguageDescription(tour.getLanguageDescription());
        selectionCardItem.setTourDescription(tour.getIntroduction());
        selectionCardItem.setTourDisplayName(tour.getDisplayName());
        selectionCardItem.setTourId(tour.getName());
        // equalsIgnoreCase returns false for a null argument, so a tour with no type becomes 0,
        // the same as any non-demo type.
        selectionCardItem.setTourType("demo".equalsIgnoreCase(tour.getTourType()) ? 1 : 0);
        selectionCardItem.setLicenceAvailable(tour.isLicenceAvailable());
        selectionCardItem.setTourSkuName(tour.getTourSkuName());
        // The licence fee icon and the card image are both resolved from names to drawable ids
        // through IconResourceHelper.
        selectionCardItem.setLicenceFeeIcon(iconResourceHelper.getDrawableIdentifier(tour.getLicenseFeesIcon()));
        selectionCardItem.setCardDescription(tour.getIntroduction());
        selectionCardItem.setCardImageResId(iconResourceHelper.getDrawableIdentifier(tour.getIcon()));
        selectionCardItem.setContentPath(tour.getContentPath());
        selectionCardItem.setDownloadPath(tour.getDownloadPath());

        return selectionCardItem;
    }
}
