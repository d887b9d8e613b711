/*
 * Holds the key names that the mansion JSON is read from and written to, plus a few fixed values
 * such as the tour type strings. Any class that implements this interface shares them; Mansions
 * implements it and reads the top-level array stored under MANSIONS.
 */
package com.belritix.smartmansions.data.json;

public interface MansionConstants {

   /**
    * A single comma, the same delimiter that TUser splits its tour names and links on.
    */
   static final String SEPARATOR_CH = ",";

   static final String MANSIONS = "mansions";
   static final String MANSION_ID = "mansionId";
   static final String MANSION_NAME = "mansionName";
   static final String MANSION_IMAGE_NAME = "mansionImage";
   static final String MANSION_INTRODUCTION = "mansionIntroduction";
   static final String MANSION_LICENCE_FEES_ICON = "mansionLicenceFeeImage";

   static final String MANSION_TOURS = "tours";
   static final String MANSION_TOUR_TYPE = "tourType";
   static final String MANSION_TOUR_NAME = "tourName";
   static final String MANSION_TOUR_DESCRIPTION = "tourDescription";
   static final String MANSION_TOUR_ICON = "tourIcon";
   static final String MANSION_TOUR_DOWNLOAD_PATH = "path";
   static final String MANSION_TOUR_SKU_NAME = "tourSkuName";
   static final String MANSION_TOUR_PRICE_ICON = "tourLicenceFeeImage";
   static final String MANSION_TOUR_PASS_WORD = "tourPassword";
   static final String MANSION_LICENCE_STATUS = "mansionLicence";
   static final String MANSION_LICENCE_SKU_NAME = "mansionSkuName";
   static final String MANSION_TOUR_LANGUAGE_DISPLAY_NAME = "languageDisplayName";
   static final String MANSION_TOUR_LANGUAGE = "language";
   static final String MANSION_TOUR_LANGUAGE_ICON_NAME = "languageIcon";
   static final String MANSION_TOUR_LANGUAGE_DESCRIPTION = "languageDescription";
   static final String MANSION_TOUR_DATABASE_NAME = "database";
   /**
    * Unlike most entries here, this is a field value and not a key name.
    */
   static final String MANSION_LICENSE_REQUIRED = "Yes";
   static final String MANSION_TOUR_DISPLAY_NAME = "tourDisplayName";
   static final String MANSION_TOUR_KML_NAME = "kmlName";
   static final String MANSION_TOUR_MAIN_TOUR_NAME = "mainTourName";
   /**
    * This holds the same string as TOUR_TYPE_DEMO, so comparing against either gives the same
    * result.
    */
   static final String MANSION_TOUR_TYPE_DEMO = "demo";

   // Tour Types
   static final String TOUR_TYPE_FREE = "free";
   static final String TOUR_TYPE_DEMO = "demo";
   static final String TOUR_TYPE_PAID = "paid";
   static final String TOUR_RATE_AND_REVIEW_STOP = "RateAndReviewStop";

}
