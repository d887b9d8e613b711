/*
 * Loads a fixed set of feature flags and one log file name from Android resources into a map when
 * it is constructed, then answers lookups by string key. Each typed accessor passes a hard-coded
 * key to isOn, and isOn goes through get to the map, so an accessor and the matching put in the
 * constructor must spell the same string. Nothing in the class writes to the map after the
 * constructor, so every answer reflects the Resources passed in at injection time.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;

import com.belritix.smartmansions.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Built by the injector through the annotated constructor, which supplies the Resources that every
 * stored value is read from.
 */
public class FeatureConfigurationImpl implements FeatureConfiguration {
    private static final String TAG = FeatureConfigurationImpl.class.getSimpleName();

    /**
     * Holds a Boolean for each flag key and a String for log_file_name. Any caller that casts the
     * result of get must know which type its key carries.
     */
    private Map<String, Object> values = new HashMap<>();

    /**
     * Reads every value once, eagerly, instead of on each lookup. If a resource cannot be
     * resolved, Resources throws NotFoundException and construction fails.
     */
    @Inject
    public FeatureConfigurationImpl(Resources resources) {
        // read from config/resources

        values.put("app_content_embedded", resources.getBoolean(R.bool.app_content_embedded));
        values.put("tour_auto_download_enabled", resources.getBoolean(R.bool.tour_auto_download_enabled));
        values.put("tour_auto_play_audio_enabled", resources.getBoolean(R.bool.tour_auto_play_audio_enabled));
        values.put("auto_navigate_to_tour_enabled", resources.getBoolean(R.bool.auto_navigate_to_tour_enabled));
        values.put("concat_copyright_to_transcript", resources.getBoolean(R.bool.concat_copyright_to_transcript));
        values.put("enable_local_debug", resources.getBoolean(R.bool.enable_local_debug));
        values.put("enable_file_debug", resources.getBoolean(R.bool.enable_file_debug));
        values.put("enable_tour_menu", resources.getBoolean(R.bool.enable_tour_menu));
        values.put("enable_download_menu", resources.getBoolean(R.bool.enable_download_menu));
        values.put("enable_share_menu", resources.getBoolean(R.bool.enable_share_menu));
        values.put("enable_feedback_menu", resources.getBoolean(R.bool.enable_feedback_menu));
        values.put("enable_explore_menu", resources.getBoolean(R.bool.enable_explore_menu));
        values.put("enable_events_menu", resources.getBoolean(R.bool.enable_events_menu));
        values.put("enable_about_us_menu", resources.getBoolean(R.bool.enable_about_us_menu));
        values.put("enable_getting_here_menu", resources.getBoolean(R.bool.enable_getting_here_menu));
        values.put("enable_joint_support_menu", resources.getBoolean(R.bool.enable_joint_support_menu));
        values.put("enable_donate_now_menu", resources.getBoolean(R.bool.enable_donate_now_menu));
        values.put("display_floor_map_first", resources.getBoolean(R.bool.display_floor_map_first));
        values.put("enable_maps_menu", resources.getBoolean(R.bool.enable_maps_menu));
        values.put("enable_chat_menu", resources.getBoolean(R.bool.enable_chat_menu));
        values.put("enable_call_menu", resources.getBoolean(R.bool.enable_call_menu));
        values.put("enable_logout_menu", resources.getBoolean(R.bool.enable_logout_menu));
        values.put("enable_city_guide_menu", resources.getBoolean(R.bool.enable_city_guide_menu));
        values.put("enable_extra_info_menu", resources.getBoolean(R.bool.enable_extra_info_menu));
        values.put("enable_decide_tour_menu", resources.getBoolean(R.bool.enable_decide_tour_menu));
        values.put("enable_restaurants_menu", resources.getBoolean(R.bool.enable_restaurants_menu));
        values.put("enable_disabled_resources_menu", resources.getBoolean(R.bool.enable_disabled_resources_menu));
        values.put("enable_senior_resources_menu", resources.getBoolean(R.bool.enable_senior_resources_menu));

        values.put("tour_auto_play_next_audio_enabled", resources.getBoolean(R.bool.tour_auto_play_next_audio_enabled));
        values.put("enable_lands_on_download_screen", resources.getBoolean(R.bool.enable_lands_on_download_screen));

        values.put("enable_directions_feature", resources.getBoolean(R.bool.enable_directions_feature));
        values.put("enable_kxml_directions_feature", resources.getBoolean(R.bool.enable_kxml_directions_feature));
        values.put("enable_ads_feature", resources.getBoolean(R.bool.enable_ads_feature));
        values.put("enable_redeem_feature", resources.getBoolean(R.bool.enable_redeem_feature));
        values.put("enable_maps_feature", resources.getBoolean(R.bool.enable_maps_feature));
        values.put("enable_password_feature", resources.getBoolean(R.bool.enable_password_feature));
        values.put("show_permission_needed_dialog", resources.getBoolean(R.bool.show_permission_needed_dialog));
        values.put("enable_sliding_menu", resources.getBoolean(R.bool.enable_sliding_menu));
        values.put("enable_set_feature", resources.getBoolean(R.bool.enable_set_feature));
        values.put("enable_office_menu", resources.getBoolean(R.bool.enable_office_menu));
        values.put("enable_rate_us", resources.getBoolean(R.bool.enable_rate_us));
        values.put("enable_tour_reference_menu", resources.getBoolean(R.bool.enable_tour_reference_menu));
        values.put("enable_newport_menu", resources.getBoolean(R.bool.enable_newport_menu));

        // This is the only non-Boolean entry. isOn must never be given this key, because casting
        // its String to Boolean throws ClassCastException.
        values.put("log_file_name", resources.getString(R.string.log_file_name));
    }

    /**
     * An absent key gives false rather than an exception: isOn("no_such_key") gets null from get
     * and returns false. A key whose stored value is not a Boolean fails the cast with
     * ClassCastException.
     */
    @Override
    public boolean isOn(String key) {
        Boolean value = (Boolean) get(key);
        return (value != null) ? value : false;
    }

    /**
     * The cast and the unboxing require the key to hold an Integer. An absent key yields null, and
     * unboxing null throws NullPointerException. A Boolean or String value throws
     * ClassCastException.
     */
    @Override
    public int getInt(String key) {
        return (Integer) get(key);
    }

    /**
     * Returns the raw stored object, or null when the constructor never put the key. The caller is
     * responsible for any cast.
     */
    @Override
    public Object get(String key) {
        return (values.containsKey(key)) ? values.get(key) : null;
    }

    /**
     * Each boolean accessor below is a single isOn call, so each returns false for any key the
     * constructor did not put.
     */
    @Override
    public boolean isAppContentEmbedded() {
        return isOn("app_content_embedded");
    }

    @Override
    public boolean shouldShowPermissionExplanationDialog() {
        return isOn("show_permission_needed_dialog");
    }

    @Override
    public boolean isAutoPlayAudioEnabled() {
        return isOn("tour_auto_play_audio_enabled");
    }

    @Override
    public boolean isAutoTourDownloadEnabled() {
        return isOn("tour_auto_download_enabled");
    }

    @Override
    public boolean isAutoTourNavigationEnabled() {
        return isOn("auto_navigate_to_tour_enabled");
    }

    /**
     * Reads the key concat_copyright_to_transcript, whose wording differs from the method name.
     * Renaming either side means updating the other so they stay matched.
     */
    @Override
    public boolean isCopyrightContactToTranscript() {
        return isOn("concat_copyright_to_transcript");
    }

    @Override
    public boolean isLocalDebugEnabled() {
        return isOn("enable_local_debug");
    }

    @Override
    public boolean isFileDebugEnabled() {
        return isOn("enable_file_debug");
    }

    /**
     * Returns null if the key is absent. The direct cast means this key must keep holding a
     * String.
     */
    @Override
    public String getLogFileName() {
        return (String) get("log_file_name");
    }

    @Override
    public boolean isTourMenuEnabled() {
        return isOn("enable_tour_menu");
    }

    @Override
    public boolean isAboutUsMenuEnabled() {
        return isOn("enable_about_us_menu");
    }

    /**
     * Backed by the key enable_joint_support_menu, which is not spelled like the method name.
     */
    @Override
    public boolean isJoinAndSupportMenuEnabled() {
        return isOn("enable_joint_support_menu");
    }

    @Override
    public boolean isDownloadMenuEnabled() {
        return isOn("enable_download_menu");
    }

    @Override
    public boolean isEventsMenuEnabled() {
        return isOn("enable_events_menu");
    }

    @Override
    public boolean isExploreMenuEnabled() {
        return isOn("enable_explore_menu");
    }

    @Override
    public boolean isChatMenuEnabled() {
        return isOn("enable_chat_menu");
    }

    @Override
    public boolean isLogoutMenuEnabled() {
        return isOn("enable_logout_menu");
    }

    @Override
    public boolean isCallMenuEnabled() {
        return isOn("enable_call_menu");
    }

    @Override
    public boolean isFeedbackMenuEnabled() {
        return isOn("enable_feedback_menu");
    }

    @Override
    public boolean isGettingHereMenuEnabled() {
        return isOn("enable_getting_here_menu");
    }

    @Override
    public boolean isShareMenuEnabled() {
        return isOn("enable_share_menu");
    }

    @Override
    public boolean isDonateNowMenuEnabled() {
        return isOn("enable_donate_now_menu");
    }

    @Override
    public boolean isDisplayFloorMapFirst() {
        return isOn("display_floor_map_first");
    }

    @Override
    public boolean isAutoPlayNextAudioEnabled() {
        return isOn("tour_auto_play_next_audio_enabled");
    }

    @Override
    public boolean isCityGuideMenuEnabled() {
        return isOn("enable_city_guide_menu");
    }

    @Override
    public boolean isDecideTourMenuEnabled() {
        return isOn("enable_decide_tour_menu");
    }

    @Override
    public boolean isDisabledResourcesMenuEnabled() {
        return isOn("enable_disabled_resources_menu");
    }

    @Override
    public boolean isExtraInfoMenuEnabled() {
        return isOn("enable_extra_info_menu");
    }

    @Override
    public boolean isMapMenuEnabled() {
        return isOn("enable_maps_menu");
    }

    @Override
    public boolean isRestaurantsMenuEnabled() {
        return isOn("enable_restaurants_menu");
    }

    @Override
    public boolean isSeniorResourcesMenuEnabled() {
        return isOn("enable_senior_resources_menu");
    }

    @Override
    public boolean isLandsOnDownloadScreenEnabled() {
        return isOn("enable_lands_on_download_screen");
    }

    /**
     * Backed by the key enable_kxml_directions_feature, not by enable_directions_feature.
     */
    @Override
    public boolean isKmlLineFeatureEnabled() {
        return isOn("enable_kxml_directions_feature");
    }

    @Override
    public boolean isAdsEnabled() {
        return isOn("enable_ads_feature");
    }

    @Override
    public boolean isRedeemTourEnabled() {
        return isOn("enable_redeem_feature");
    }

    @Override
    public boolean isSlidingMenuEnabled() {
        return isOn("enable_sliding_menu");
    }

    @Override
    public boolean isMapsFeatureEnabled() {
        return isOn("enable_maps_feature");
    }

    @Override
    public boolean isPasswordFeatureEnabled() {
        return isOn("enable_password_feature");
    }

    @Override
    public boolean isOfficeMenuEnabled() {
        return isOn("enable_office_menu");
    }

    /**
     * The key is enable_rate_us, without the _menu suffix that the other menu keys use.
     */
    @Override
    public boolean isRateUsMenuEnabled() {
        return isOn("enable_rate_us");
    }

    @Override
    public boolean isTourReferenceMenuEnabled() {
        return isOn("enable_tour_reference_menu");
    }

    @Override
    public boolean isNewportMenuEnabled() {
        return isOn("enable_newport_menu");
    }

}
