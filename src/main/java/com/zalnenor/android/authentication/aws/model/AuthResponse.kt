package com.zalnenor.android.authentication.aws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Class that contains Authentication data object fields
 */
data class AuthResponse(
    @field:Expose @field:SerializedName("status") val status: Int,
    @field:Expose @field:SerializedName("message") val message: String,
    @field:Expose @field:SerializedName("data") val data: List<TourResponse>?
)
