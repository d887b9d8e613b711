package com.belritix.smartmansions.utils;

/**
 * One tour in the download list, with its download state.
 */
public class DownloadTourListItem {
    /**
     * The icon and names never change; the four flags change as downloads start and end.
     */
    private final int mListItemIconRes;
    private final String mListItemLabel;
    private final String mListItemDisplayLabel;
    /**
     * Nothing here keeps the flags consistent with one another; callers set them together.
     */
    private boolean mTourDownloaded;
    private boolean mTourDownloading;
    private boolean mTourDownloadingDisabled;
    private boolean mTourDisabled;

    /**
     * @param listItemIconRes the drawable shown before the name
     * @param listItemLabel the tour's name, which is its key
     * @param listItemDisplayLabel the name shown
     * @param tourDownloaded true when its content is on the device
     * @param tourDownloading true while it downloads
     * @param tourDownloadingDisabled true while another tour downloads, so this one cannot start
     * @param tourDisabled true while another tour downloads, so this downloaded one cannot open
     */
    public DownloadTourListItem(int listItemIconRes, String listItemLabel, String listItemDisplayLabel,
                                boolean tourDownloaded, boolean tourDownloading,
                                boolean tourDownloadingDisabled, boolean tourDisabled) {
        mListItemIconRes = listItemIconRes;
        mListItemLabel = listItemLabel;
        mListItemDisplayLabel = listItemDisplayLabel;
        mTourDownloaded = tourDownloaded;
        mTourDownloading = tourDownloading;
        mTourDownloadingDisabled = tourDownloadingDisabled;
        mTourDisabled = tourDisabled;
    }

    public int getListItemIconRes() {
        return mListItemIconRes;
    }

    public String getListItemLabel() {
        return mListItemLabel;
    }

    public String getListItemDisplayLabel() {
        return mListItemDisplayLabel;
    }

    public boolean isTourDownloaded() {
        return mTourDownloaded;
    }

    public void setTourDownloaded(boolean tourDownloaded) {
        mTourDownloaded = tourDownloaded;
    }

    public boolean isTourDownloading() {
        return mTourDownloading;
    }

    public void setTourDownloading(boolean tourDownloading) {
        mTourDownloading = tourDownloading;
    }

    public boolean isTourDownloadingDisabled() {
        return mTourDownloadingDisabled;
    }

    public void setTourDownloadingDisabled(boolean tourDownloadingDisabled) {
        mTourDownloadingDisabled = tourDownloadingDisabled;
    }

    public boolean isTourDisabled() {
        return mTourDisabled;
    }

    public void setTourDisabled(boolean tourDisabled) {
        mTourDisabled = tourDisabled;
    }
}
