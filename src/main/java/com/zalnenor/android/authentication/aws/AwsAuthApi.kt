package com.zalnenor.android.authentication.aws

import com.zalnenor.android.authentication.aws.model.AuthResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The login endpoint: a form post to the base url itself.
 */
interface AwsAuthApi {

    @FormUrlEncoded
    @POST(".")
    fun authenticateTourPassword(@FieldMap fields: Map<String, String>): Call<AuthResponse>
}
