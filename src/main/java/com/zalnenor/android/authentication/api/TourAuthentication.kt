package com.zalnenor.android.authentication.api

/**
 * Logs in to a tour with its password.
 */
interface TourAuthentication {

    fun authenticateTour(url: String, appKey: String, password: String, authCallback: AuthCallback)

    fun logoutTour()
}
