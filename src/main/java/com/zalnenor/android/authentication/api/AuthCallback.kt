package com.zalnenor.android.authentication.api

import com.zalnenor.android.authentication.aws.model.AuthResponse

/**
 * Receives the outcome of a tour password login.
 */
interface AuthCallback {

    fun onSuccess(authResponse: AuthResponse)

    /**
     * @param error what went wrong, or null when the server refused the password
     * @param message the text to show
     */
    fun onFailure(error: Throwable?, message: String)
}
