/*
 * Holds the data for one card on a selection screen: its title, description, image resource id,
 * content and download paths, and the mansion, tour and language it stands for, with licence
 * details. SelectionModelImpl builds each card with the no-argument constructor and the setters,
 * filling only the fields that matter for a mansion, language or tour card. Fields it does not set
 * keep their defaults (null, 0 or false). The full constructor has no tourSkuName parameter, so
 * that value can only arrive through setTourSkuName.
 */
package com.zalnenor.android.ui.selection.model;

public class SelectionCardItem {
    private String cardTitle;
    private String cardDescription;
    /**
     * Android drawable resource id. SelectionModelImpl resolves it from an icon name through
     * IconResourceHelper.getDrawableIdentifier, so it is not a raw file reference.
     */
    private int cardImageResId;
    private String contentPath;
    private String downloadPath;
    private String mansionId;
    /**
     * For tour cards this holds the tour's name (see createTourCardItem), not a separate numeric
     * key. Mansion and language cards leave it null.
     */
    private String tourId;
    private String tourDisplayName;
    private String tourSkuName;
    /**
     * createTourCardItem sets 1 when the tour's type equals "demo" ignoring case, for example
     * "Demo" gives 1. Any other type, including null, gives 0. Mansion and language cards keep the
     * default 0.
     */
    private int tourType;

    /**
     * Copied from the tour when a tour card is built. Cards built for mansions and languages leave
     * it false.
     */
    private boolean licenceAvailable;
    private String tourDescription;
    private String languageId;
    private String languageDisplayName;
    private String languageDescription;
    /**
     * Drawable resource id, resolved the same way as cardImageResId but from the tour's licence
     * fee icon name.
     */
    private int licenceFeeIcon;

    public SelectionCardItem(){}
    /**
     * Every field except tourSkuName is assigned here, in an order that differs from the parameter
     * list. Callers must pass the arguments in the parameter order shown.
     */
    public SelectionCardItem(String cardTitle, String cardDescription, int cardImageResId,
                             String contentPath, String downloadPath, String mansionId,
                             String tourId, String tourDisplayName, int tourType, boolean licenceAvailable, String tourDescription,
                             String languageId, String languageDisplayName, String languageDescription, int licenceFeeIcon) {
        this.cardTitle = cardTitle;
        this.cardDescription = cardDescription;
        this.cardImageResId = cardImageResId;
        this.contentPath = contentPath;
        this.downloadPath = downloadPath;
        this.mansionId = mansionId;
        this.tourId = tourId;
        this.tourDisplayName = tourDisplayName;
        this.tourType = tourType;
        this.licenceAvailable = licenceAvailable;
        this.licenceFeeIcon = licenceFeeIcon;
        this.tourDescription = tourDescription;
        this.languageId = languageId;
        this.languageDisplayName = languageDisplayName;
        this.languageDescription = languageDescription;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getCardDescription() {
        return cardDescription;
    }

    public void setCardDescription(String cardDescription) {
        this.cardDescription = cardDescription;
    }

    public int getCardImageResId() {
        return cardImageResId;
    }

    public void setCardImageResId(int cardImageResId) {
        this.cardImageResId = cardImageResId;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getMansionId() {
        return mansionId;
    }

    public void setMansionId(String mansionId) {
        this.mansionId = mansionId;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getTourDisplayName() {
        return tourDisplayName;
    }

    public void setTourDisplayName(String tourDisplayName) {
        this.tourDisplayName = tourDisplayName;
    }

    public String getTourDescription() {
        return tourDescription;
    }

    public void setTourDescription(String tourDescription) {
        this.tourDescription = tourDescription;
    }

    public String getLanguageDescription() {
        return languageDescription;
    }

    public void setLanguageDescription(String languageDescription) {
        this.languageDescription = languageDescription;
    }

    public String getLanguageDisplayName() {
        return languageDisplayName;
    }

    public void setLanguageDisplayName(String languageDisplayName) {
        this.languageDisplayName = languageDisplayName;
    }

    public int getTourType() {
        return tourType;
    }

    public void setTourType(int tourType) {
        this.tourType = tourType;
    }

    public boolean isLicenceAvailable() {
        return licenceAvailable;
    }

    public void setLicenceAvailable(boolean licenceAvailable) {
        this.licenceAvailable = licenceAvailable;
    }

    /**
     * The only way to set tourSkuName, because neither constructor takes it.
     */
    public void setTourSkuName(String tourSkuName) {
        this.tourSkuName = tourSkuName;
    }

    public String getTourSkuName() {
        return tourSkuName;
    }

    public void setLicenceFeeIcon(int licenceFeeIcon) {
        this.licenceFeeIcon = licenceFeeIcon;
    }

    /**
     * Reads the licenceFeeIcon field, even though its name differs from the matching setter
     * setLicenceFeeIcon.
     */
    public int getLicenceFeeIconId() {
        return licenceFeeIcon;
    }

    @Override
    public String toString() {
        return "SelectionCardItem{" +
                "cardTitle='" + cardTitle + '\'' +
                ", cardDescription='" + cardDescription + '\'' +
                ", cardImageResId=" + cardImageResId +
                ", contentPath='" + contentPath + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", mansionId='" + mansionId + '\'' +
                ", tourId='" + tourId + '\'' +
                ", tourDisplayName='" + tourDisplayName + '\'' +
                ", tourType=" + tourType +
                ", licenceFeeIcon=" + licenceFeeIcon +
                ", licenceAvailable=" + licenceAvailable +
                ", tourDescription='" + tourDescription + '\'' +
                ", languageId='" + languageId + '\'' +
                ", languageDisplayName='" + languageDisplayName + '\'' +
                ", languageDescription='" + languageDescription + '\'' +
                '}';
    }
}
