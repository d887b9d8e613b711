package com.zalnenor.android.authentication.aws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Data class to hold response values for tour name, start date, expiry date, distance, start page, link and default zoom detail
 */
data class Tour(
    @Expose @SerializedName("tour_name")  val tour_name: String,
    @Expose @SerializedName("tour_start_date")  val tour_start_date: String,
    @Expose @SerializedName("expiry_date")  val expiry_date: String,
    @Expose @SerializedName("distance")  val distance: String,
    @Expose @SerializedName("app_start_page")  val app_start_page: String,
    @Expose @SerializedName("tour_link")  val tour_link: String,
    @Expose @SerializedName("default_zoom_detail") val default_zoom_detail: String
)
