/*
 * Sends an app key and password to an authentication endpoint through Retrofit and reports the
 * outcome to an AuthCallback. authenticateTour builds the form fields, creates a client for the
 * given base URL and enqueues the call asynchronously. A request counts as successful only when
 * the HTTP call succeeds, a body is present and its status field is 200. Network errors and errors
 * thrown while setting up the request are reported through the same onFailure path.
 */
package com.zalnenor.android.authentication.aws

import android.util.Log
import com.zalnenor.android.authentication.api.AuthCallback
import com.zalnenor.android.authentication.api.TourAuthentication
import com.zalnenor.android.authentication.aws.model.AuthResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Class that implements  TourAuthentication interface to perform authentication
 */
class AwsTourAuthentication : TourAuthentication {

    companion object {
        private val LOG_TAG = AwsTourAuthentication::class.java.simpleName
    }

    override fun authenticateTour(url: String,
                                  appKey: String,
                                  password: String,
                                  authCallback: AuthCallback) {
        try {
            val requestFields = mutableMapOf<String, String>()
            requestFields["login_flag"] = "true"
            requestFields["app_key"] = appKey
            requestFields["password"] = password

            // A new Retrofit is built per request but shares RetrofitFactory's single
            // OkHttpClient; a malformed base URL makes Retrofit throw here, which the catch below
            // reports.
            val retrofit = RetrofitFactory.retrofit(url)
            val awsAuthApi = retrofit.create(AwsAuthApi::class.java)
            val call = awsAuthApi.authenticateTourPassword(requestFields)

            call.enqueue(object : Callback<AuthResponse> {
                override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                    Log.d(LOG_TAG, "onResponse  $response")

                    Log.d(LOG_TAG, "onResponse details ${response.body()}")
                    val authResponse = response.body()
                    // For example, an HTTP 200 whose body has status 401 still goes to onFailure,
                    // carrying the body's message.
                    if (response.isSuccessful && authResponse != null && authResponse.status == 200) {
                        authCallback.onSuccess(authResponse)
                    } else {
                        // No throwable is passed; when the body is missing, the HTTP reason phrase
                        // is used as the message.
                        authCallback.onFailure(null, authResponse?.message ?: response.message())
                    }
                }

                override fun onFailure(call: Call<AuthResponse>, throwable: Throwable) {
                    Log.d(LOG_TAG, "onFailure $throwable")
                    // A throwable without a message is reported by its class name.
                    authCallback.onFailure(throwable, throwable.message ?: throwable.toString())
                }
            })

        } catch (e: Exception) {
            // Only errors thrown before the call is enqueued reach this handler; later errors
            // arrive through the Retrofit onFailure above.
            Log.d(LOG_TAG, "Exception while encryption ${e.localizedMessage}")
            authCallback.onFailure(e, e.message ?: e.toString())
        }
    }


    override fun logoutTour() {
    }
}
