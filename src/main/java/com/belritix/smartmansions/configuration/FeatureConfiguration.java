package com.belritix.smartmansions.configuration;

/**
 * Read-only feature flags and settings of the build, chosen by resources. Each is*Enabled method
 * answers one flag; {@link #isOn(String)}, {@link #getInt(String)} and {@link #get(String)} read a
 * value by its key.
 */
public interface FeatureConfiguration {

    /**
     * @return the boolean flag stored under the key, false when there is none
     */
    boolean isOn(String key);

    /**
     * @return the int value stored under the key
     */
    int getInt(String key);

    /**
     * @return the value stored under the key, or null when there is none
     */
    Object get(String key);

    /**
     * Nothing here sets a value, so a flag changes only when the implementation's own source of
     * values changes.
     */
    boolean isAppContentEmbedded();

    boolean shouldShowPermissionExplanationDialog();

    boolean isAutoPlayAudioEnabled();

    boolean isAutoTourDownloadEnabled();

    boolean isAutoTourNavigationEnabled();

    boolean isCopyrightContactToTranscript();

    boolean isLocalDebugEnabled();

    boolean isFileDebugEnabled();

    /**
     * @return the name of the log file
     */
    String getLogFileName();

    /**
     * There is one method per menu flag. A new flag needs a method here and in every class that
     * implements this interface, because the interface declares no default methods.
     */
    boolean isTourMenuEnabled();

    boolean isAboutUsMenuEnabled();

    boolean isJoinAndSupportMenuEnabled();

    boolean isDownloadMenuEnabled();

    boolean isEventsMenuEnabled();

    boolean isExploreMenuEnabled();

    boolean isChatMenuEnabled();

    boolean isLogoutMenuEnabled();

    boolean isCallMenuEnabled();

    boolean isFeedbackMenuEnabled();

    boolean isGettingHereMenuEnabled();

    boolean isShareMenuEnabled();

    boolean isDonateNowMenuEnabled();

    boolean isDisplayFloorMapFirst();

    boolean isAutoPlayNextAudioEnabled();

    boolean isCityGuideMenuEnabled();

    boolean isDecideTourMenuEnabled();

    boolean isDisabledResourcesMenuEnabled();

    boolean isExtraInfoMenuEnabled();

    boolean isMapMenuEnabled();

    boolean isRestaurantsMenuEnabled();

    boolean isSeniorResourcesMenuEnabled();

    boolean isLandsOnDownloadScreenEnabled();

    boolean isKmlLineFeatureEnabled();

    boolean isAdsEnabled();

    boolean isRedeemTourEnabled();

    boolean isSlidingMenuEnabled();

    boolean isMapsFeatureEnabled();

    boolean isPasswordFeatureEnabled();

    boolean isOfficeMenuEnabled();

    boolean isRateUsMenuEnabled();

    boolean isTourReferenceMenuEnabled();

    boolean isNewportMenuEnabled();
}
